/*
 * Shows one channel page. onActivityCreated reads the ChannelId argument and loads page 1 of that
 * channel on a background thread. It then posts the result through a Handler created on the
 * calling thread, which shows the titles with CollectionsListAdapter. Taps open the detail page of
 * the document at that position.
 */
package com.calbedor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.calbedor.cssn.CollectionsListActivity;
import com.calbedor.cssn.adapter.CollectionsListAdapter;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Document;
import com.calbedor.service.ChannelService;
import com.calbedor.service.DocumentService;
import com.calbedor.util.CMyLog;

import java.util.ArrayList;
import java.util.List;

/** 首页的一个频道页面：参数 ChannelId（ChannelType、ChannelName）频道的第一页文档，点击打开文档 */
public class ListBaseFragment extends ListFragment {
	private final String TAG = getClass().getName();

	private List<Document> m_oDocuments = new ArrayList<Document>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 视图重建时 ListFragment 仍持有已加载的列表
		if (getListAdapter() != null) {
			return;
		}
		final Context context = getActivity().getApplicationContext();
		final int nChannelId = getArguments().getInt("ChannelId");
		// Created on the thread running onActivityCreated, so the posted Runnable runs on that
		// thread.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				// The list starts empty, so a failure or an unknown channel shows an empty list
				// rather than no adapter.
				List<Document> documents = new ArrayList<Document>();
				try {
					Channel channel = new ChannelService(context).findById(nChannelId);
					if (channel != null) {
						documents = new DocumentService(context).queryDocuments(channel, 1);
					}
				} catch (Exception e) {
					CMyLog.i(TAG, "load channel " + nChannelId + " failed: " + e);
				}
				final List<Document> result = documents;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 页面已被移除（频道重建）时不再显示
						if (getActivity() != null) {
							// The list is swapped together with the adapter, so click positions
							// always index the rows being shown.
							m_oDocuments = result;
							setListAdapter(new CollectionsListAdapter(getActivity(), result));
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CollectionsListActivity.openDocDetailPage(getActivity(), m_oDocuments.get(position));
	}
}
