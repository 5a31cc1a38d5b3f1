/*
 * Side menu with four fixed entries. onListItemClick acts by row position: 0 opens search, 1 opens
 * collections, 2 starts offline download without leaving the page, and any other row opens
 * settings.
 */
package com.calbedor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calbedor.cssn.CollectionsListActivity;
import com.calbedor.cssn.SearchActivity;
import com.calbedor.cssn.SettingActivity;
import com.calbedor.download.OfflineDownload;

/** 首页右侧的侧滑菜单 */
public class MenuFragment extends ListFragment {
	/**
	 * The order of these labels must match the cases in onListItemClick; reordering them changes
	 * which action a row runs.
	 */
	private static final String[] ITEMS = { "搜索", "收藏", "离线下载", "设置" };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, ITEMS));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switch (position) {
		case 0:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case 1:
			startActivity(new Intent(getActivity(), CollectionsListActivity.class));
			break;
		case 2:
			// Download arguments are set up with the application context before download is called
			// on the same shared instance.
			OfflineDownload.getInstance().initDownloadArgs(getActivity().getApplicationContext());
			OfflineDownload.getInstance().download();
			break;
		default:
			startActivity(new Intent(getActivity(), SettingActivity.class));
		}
	}
}
