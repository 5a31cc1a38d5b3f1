/*
 * Shows one channel's item list, opened with a ChannelId and optional HostPage flag in the intent
 * extras. onCreate wires a pull-to-refresh list with a fixed head view, a grid view and loading
 * panels, and routes item clicks from both lists through the shared listener. It then looks up the
 * channel to learn its list type, builds the title bar and loads the first page of data. The
 * HostPage flag decides both whether the title bar shows and whether the back key closes this
 * screen directly.
 */
package com.calbedor.cssn;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calbedor.persistent.Channel;
import com.calbedor.service.ChannelService;
import com.calbedor.view.CMyTextView;
import com.calbedor.widget.CMyListView;
import com.calbedor.widget.CMyRefreshListView;

public class SingleListActivity extends ListBaseActivity {
	private Channel m_oChannel = null;
	private boolean m_bShowTitle = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup goes through the base class's activityCreate rather than super.onCreate.
		super.activityCreate(savedInstanceState);
		setContentView(R.layout.singlelistpage_layout);
		m_oPullRefreshListView = (CMyRefreshListView)findViewById(R.id.pulllistview);
		m_oItemlist = m_oPullRefreshListView.getListView();
		m_oPullRefreshListView.setRefreshView(R.layout.pull_to_refresh_header);
		m_oPullRefreshListView.setOnRefreshListener("news",this);

		// The head layout is added as a non-selectable header, so it scrolls with the items but
		// takes no item clicks.
		m_oTopHeadLayout = getLayoutInflater().inflate(R.layout.top_head_layout, null);
		((CMyListView)m_oItemlist).addHeaderView(m_oTopHeadLayout,null,false);
		
		initBottomMoreLayout();
		
		m_oGridViewlist = (GridView)findViewById(R.id.gridview);
		
		// 列表加载中控件
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		m_oGridViewLoading = (RelativeLayout) findViewById(R.id.gridview_loading);
		
		setOnListItemClickListener(m_oItemlist);
		setOnListItemClickListener(m_oGridViewlist);
		
		Intent oIntent = getIntent();
		Bundle bundle = oIntent.getExtras();
		// Expects extras carrying ChannelId; getBoolean gives false when HostPage is absent, so
		// the title bar is shown unless the caller marks this as a host page.
		m_nCurrChannelID = bundle.getInt("ChannelId");
		m_bShowTitle = (!bundle.getBoolean("HostPage"));
		ChannelService channelService = new ChannelService(getApplicationContext());
		// If the lookup throws, the error is only printed, m_oChannel may stay null and the list
		// type keeps its previous value; initHead copes with a null channel by showing an empty
		// title.
		try {
			m_oChannel = channelService.findById(m_nCurrChannelID);
			m_sCurrChnlListType = m_oChannel.getType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initHandler();
		// initHead runs after the lookup because it reads the channel's name.
		initHead();
		setData(1);
		ActivityManager.getInstance().addActivity(this);
	}
	
	private void initHead() {
		RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.header);
		if (!m_bShowTitle) {
			headerLayout.setVisibility(View.GONE);
		}else{
			CMyTextView headText = (CMyTextView) findViewById(R.id.header_title);
			String sName = m_oChannel == null ? "" : m_oChannel.getName();
			int maxlength = headText.getMaxLength();
			headText.setText(CMyTextView.filterString(sName,maxlength));
			
			ImageView logoview = (ImageView) findViewById(R.id.logo);	
			logoview.setImageResource(R.drawable.return_ic);
			logoview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRtn = false;
		// Only the first back press (repeat count 0) of a titled page finishes it; on a host page
		// the key goes to the base class.
		if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && m_bShowTitle) {
			finish();
			bRtn = true;
		}else{
			bRtn = super.onKeyDown(keyCode, event);
		}
		return bRtn;
	}
}
