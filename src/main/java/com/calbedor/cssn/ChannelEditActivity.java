/*
 * Edits channel subscriptions. onCreate fills the subscribed list from ChannelService and adds
 * each first-level channel that is not already subscribed to the other list. Two ListViews show
 * the channel names through adapters that stay parallel to these lists. Tapping a row moves that
 * channel to the end of the opposite list, and finish saves the subscribed list in its current
 * order and returns RESULT_OK.
 */
package com.calbedor.cssn;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calbedor.persistent.Channel;
import com.calbedor.service.ChannelService;
import com.calbedor.util.CMyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道编辑：我的频道与其他频道（未订阅的一级频道），点击把频道移到另一栏的末尾；
 * 离开时保存我的频道的顺序并返回 RESULT_OK。
 */
public class ChannelEditActivity extends BaseActivity {
	private final String TAG = getClass().getName();

	private ChannelService channelService;

	/**
	 * Each list stays index-aligned with its adapter's names, and move depends on that alignment
	 * when it removes by position.
	 */
	private final List<Channel> m_oMine = new ArrayList<Channel>();
	private final List<Channel> m_oOthers = new ArrayList<Channel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_edit_layout);
		channelService = new ChannelService(getApplicationContext());
		m_oMine.addAll(channelService.getChannelList());
		// If reading the first-level channels fails, the error is logged and the other list stays
		// empty or partly filled, while the subscribed list can still be edited.
		try {
			for (Channel channel : channelService.getFirstlevelChannels()) {
				// Channels are matched by id, so a first-level channel that is already subscribed
				// does not appear in both lists.
				if (indexOf(m_oMine, channel.getId()) < 0) {
					m_oOthers.add(channel);
				}
			}
		} catch (Exception e) {
			CMyLog.i(TAG, "read channels failed: " + e);
		}
		ListView mineView = (ListView) findViewById(R.id.channel_mine_lv);
		ListView othersView = (ListView) findViewById(R.id.channel_other_lv);
		final ArrayAdapter<String> mineAdapter = namesAdapter(m_oMine);
		final ArrayAdapter<String> othersAdapter = namesAdapter(m_oOthers);
		mineView.setAdapter(mineAdapter);
		othersView.setAdapter(othersAdapter);
		mineView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				move(m_oMine, mineAdapter, m_oOthers, othersAdapter, position);
			}
		});
		othersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				move(m_oOthers, othersAdapter, m_oMine, mineAdapter, position);
			}
		});
		findViewById(R.id.return_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Returns the index of the first channel with this id, found by a linear scan, or -1 if there
	 * is none; for ids [3, 7] and id 7 the result is 1.
	 */
	private static int indexOf(List<Channel> channels, int id) {
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	private ArrayAdapter<String> namesAdapter(List<Channel> channels) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (Channel channel : channels) {
			adapter.add(channel.getName());
		}
		return adapter;
	}

	/**
	 * Moves one entry between both model lists and their adapters; for example, tapping row 2 of
	 * mine [A, B, C] leaves mine as [A, B] and puts C at the end of others.
	 */
	private void move(List<Channel> from, ArrayAdapter<String> fromAdapter, List<Channel> to,
			ArrayAdapter<String> toAdapter, int position) {
		Channel channel = from.remove(position);
		// The name is read at the same position before it is removed, so the view drops the row
		// that was tapped.
		fromAdapter.remove(fromAdapter.getItem(position));
		to.add(channel);
		toAdapter.add(channel.getName());
	}

	/** 返回键与返回按钮：保存顺序，通知首页重建频道 */
	@Override
	public void finish() {
		// The list is saved on every exit, even if nothing moved, so the saved order always
		// matches what was shown.
		channelService.saveSubscribe(m_oMine);
		// The result is set before super.finish so that the calling page receives it.
		setResult(RESULT_OK);
		super.finish();
	}
}
