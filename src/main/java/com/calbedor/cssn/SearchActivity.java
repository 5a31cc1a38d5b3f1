/*
 * Searches document titles. A button tap trims the keyword and shows a toast if it is empty;
 * otherwise search runs on a background thread. That thread reads page 0 of each first-level
 * channel and collects documents whose title contains the keyword. The results replace the shown
 * list on the UI thread, and tapping a result opens its detail page.
 */
package com.calbedor.cssn;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.calbedor.cssn.adapter.CollectionsListAdapter;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Document;
import com.calbedor.service.ChannelService;
import com.calbedor.service.DocumentService;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索：在一级栏目的文档中查找标题含关键字的文档
 */
public class SearchActivity extends BaseActivity {
	/**
	 * Shared by the adapter and the click listener; it is changed only on the UI thread, so
	 * positions always match the rows shown.
	 */
	private List<Document> m_aResult = new ArrayList<Document>();
	private CollectionsListAdapter m_oAdapter;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.search_layout);
		final EditText oKeyword = (EditText) findViewById(R.id.search_keyword);
		ListView oList = (ListView) findViewById(R.id.search_list);
		m_oAdapter = new CollectionsListAdapter(this, m_aResult);
		oList.setAdapter(m_oAdapter);
		oList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CollectionsListActivity.openDocDetailPage(SearchActivity.this, m_aResult.get(position));
			}
		});
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a keyword of only spaces count as empty.
				String sKey = oKeyword.getText().toString().trim();
				if (sKey.length() == 0) {
					Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
				} else {
					search(sKey);
				}
			}
		});
	}

	private void search(final String _key) {
		new Thread() {
			@Override
			public void run() {
				final List<Document> aFound = new ArrayList<Document>();
				try {
					DocumentService oDocService = new DocumentService(getApplicationContext());
					for (Channel oChannel : new ChannelService(getApplicationContext()).getFirstlevelChannels()) {
						// Each channel has its own try block, so a channel that fails to list is
						// skipped and the other channels still contribute matches.
						try {
							for (Document doc : oDocService.queryDocuments(oChannel, 0)) {
								// contains matches an exact, case-sensitive substring, so "news"
								// does not match a title containing "News".
								if (doc.getTitle().contains(_key)) {
									aFound.add(doc);
								}
							}
						} catch (Exception e) {
							// 没有文档列表的栏目（如地图）跳过
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs even after a failure, so earlier results are replaced by whatever was
				// found, possibly nothing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_aResult.clear();
						m_aResult.addAll(aFound);
						m_oAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
}
