/*
 * Displays a file document as a single tappable link and lets the user add it to or remove it from
 * favourites. onCreate reads the Document from the "doc" extra and seeds isCollected from
 * DocumentService; findViewsById then setViews wire the screen in that order. The channel name is
 * always looked up on the InitChannelName thread and posted to m_oHandler on the main thread. A
 * favourites toggle updates collections_tb and DocumentService together, and both return paths
 * report result code 1.
 */
package com.calbedor.cssn;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Document;
import com.calbedor.service.ChannelService;
import com.calbedor.service.DocumentService;
import com.calbedor.util.DatabaseHelper;
import com.calbedor.util.StringHelper;
import com.calbedor.view.CMyTextView;

public class FileDocActivity extends Activity {
	private ImageView mRefresh;
	private ImageView mCollection;
	private ImageView mReturn;
	private CMyTextView mChannelName;
	private TextView fileAddress;
	private Document document;
	private int channelId;
	private int docId;
	private String docUrl;
	private String docTitle;
	private boolean isCollected;
	private DatabaseHelper databaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filedoc_layout);
		databaseHelper = new DatabaseHelper(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// 获取当前的Document对象
		document = (Document) bundle.getSerializable("doc");
		// The channel id string must parse as an int, or parseInt throws NumberFormatException and
		// the activity fails to start.
		channelId = Integer.parseInt(document.getChannelId());
		docId = document.getId();
		docUrl = document.getUrl();
		docTitle = document.getTitle();
		// 根据DocumentService判断是否已收藏
		isCollected = DocumentService.isInCollections(docId);
		findViewsById();
		setViews();
	}

	/**
	 * 初始化页面控件
	 */
	private void findViewsById() {
		mRefresh = (ImageView) findViewById(R.id.refresh);
		mReturn = (ImageButton) findViewById(R.id.doc_detail_return_btn);
		mChannelName = (CMyTextView) findViewById(R.id.doc_detail_channel_name);
		fileAddress = (TextView) findViewById(R.id.filedoc);
		mCollection = (ImageView) findViewById(R.id.collection_btn);
		// 收藏按钮
		if (isCollected) {
			// Only the collected state changes the icon here; otherwise the layout's icon stays.
			mCollection.setImageResource(R.drawable.collection_yellow);
		}
	}

	/**
	 * 设置控件属性
	 */
	private void setViews() {
		findViewById(R.id.share_btn).setVisibility(View.GONE);
		// 异步加载栏目名称
		InitChannelName chnlName = new InitChannelName(channelId);
		chnlName.start();
		// 刷新
		mRefresh.setVisibility(View.GONE);
		// 返回
		mReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 reaches the caller's onActivityResult.
				setResult(1);
				finish();
			}
		});
		// 添加文件超链接
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		int end;
		if (StringHelper.isEmpty(docTitle)) {
			ssb.append(docUrl);
			end = docUrl.length();
		} else {
			ssb.append(docTitle);
			end = docTitle.length();
		}
		// The URLSpan always points at docUrl, whatever text is shown. INCLUSIVE_INCLUSIVE would
		// also stretch the span over any text added at its edges.
		ssb.setSpan(new URLSpan(docUrl), 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		fileAddress.setText(ssb);
		fileAddress.setVisibility(View.VISIBLE);
		// LinkMovementMethod makes a tap on the span open the URL; without it the link is drawn
		// but does not respond.
		fileAddress.setMovementMethod(LinkMovementMethod.getInstance());
		// 收藏/取消收藏，同步维护数据库
		mCollection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				// A writable database is opened on each click and closed in each branch after its
				// single statement.
				SQLiteDatabase database = databaseHelper.getWritableDatabase();
				if (isCollected) {// Collection->delete
					// This deletes every row whose document_id matches, not just one.
					database.delete("collections_tb",
							"document_id = ?",
							new String[] { String.valueOf(docId) });
					database.close();
					isCollected = false;
					// 同步更新DocumentService中的收藏列表
					DocumentService.unCollectionDoc(document);
					mCollection
							.setImageResource(R.drawable.collection_dark);
				} else {// Collection->insert
					ContentValues values = new ContentValues();
					// document_id,url,name,channel_id
					values.put("document_id", docId);
					values.put("name", docTitle);
					values.put("url", docUrl);
					values.put("channel_id", channelId);
					// The row's columns come from the fields captured in onCreate. The flag and
					// DocumentService are updated only after the write.
					database.insert("collections_tb", null, values);
					database.close();
					isCollected = true;
					// 同步更新DocumentService中的收藏列表
					DocumentService.collectionDoc(document);
					mCollection
							.setImageResource(R.drawable.collection_yellow);
				}
			}
		});
	}

	/**
	 * The Handler is built on the main thread during construction, so handleMessage can update
	 * mChannelName even though the background thread sends the message.
	 */
	private Handler m_oHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 carries the channel name, cut to the view's max length by
			// CMyTextView.filterString. Any other code is ignored.
			case 1:
				Object name = msg.obj;
				if (name != null) {
					int maxlength = mChannelName.getMaxLength();
					mChannelName.setText(CMyTextView.filterString(
							name.toString(), maxlength));
				}
				break;
			default:
				break;
			}
		}
	};

	class InitChannelName extends Thread {

		private int channelId;

		public InitChannelName(int id) {
			this.channelId = id;
		}

		@Override
		public void run() {
			ChannelService chnlSv = new ChannelService(
					getApplicationContext());
			try {
				// This runs off the main thread. A missing channel, an empty name or any exception
				// sends no message, and the title keeps the text the layout gave it.
				Channel channel = chnlSv.findById(channelId);
				String channelName = null;
				if (channel != null) {
					channelName = channel.getName();
				}
				if (!StringHelper.isEmpty(channelName)) {
					Message msg = Message.obtain(m_oHandler);
					msg.what = 1;
					msg.obj = channelName;
					m_oHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// This mirrors the return button, so the caller sees result code 1 either way.
		setResult(1);
		super.onBackPressed();
	}
}
