/*
 * Opens a document URL inside a WebView and lets the user add it to or remove it from favourites.
 * onCreate reads the Document from the "doc" extra and the "ispush" flag and seeds isCollected
 * from DocumentService. It then calls findViewsById before setViews, because setViews uses the
 * views found first. The channel title is either a fixed push label or a name fetched by the
 * InitChannelName thread and delivered through m_oHandler. A favourites toggle writes
 * collections_tb and DocumentService's list together, and both exit paths report result code 1.
 */
package com.calbedor.cssn;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Document;
import com.calbedor.service.ChannelService;
import com.calbedor.service.DocumentService;
import com.calbedor.util.CMyLog;
import com.calbedor.util.DatabaseHelper;
import com.calbedor.util.StringHelper;
import com.calbedor.view.CMyTextView;

/**
 * 网页文档，用WebView打开
 */
public class DocWebViewActivity extends Activity {
	private String TAG = "DocWebViewActivity";
	private WebView webView;
	private Document document;
	private int channelId;
	private int docId;
	private String docUrl;
	private String docTitle;
	private boolean isPush;
	private boolean isCollected;
	private ImageView mRefresh;
	private ImageView mCollection;
	private ImageView mReturn;
	private CMyTextView mChannelName;
	private DatabaseHelper databaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CMyLog.i(TAG, TAG + "is starting.");
		setContentView(R.layout.docwebview_layout);
		databaseHelper = new DatabaseHelper(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// 获取当前的Document对象
		document = (Document) bundle.getSerializable("doc");
		// The document's channel id string must parse as an int. If it does not, parseInt throws
		// NumberFormatException and the activity fails to start.
		channelId = Integer.parseInt(document.getChannelId());
		docId = document.getId();
		docUrl = document.getUrl();
		docTitle = document.getTitle();
		// When "ispush" is absent from the extras, getBoolean returns false, so documents opened
		// from openDocDetailPage take the channel-lookup path.
		isPush = bundle.getBoolean("ispush");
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
		mCollection = (ImageView) findViewById(R.id.collection_btn);
		// 收藏按钮
		if (isCollected) {
			// Only the collected state changes the icon here; when not collected, the icon stays
			// as the layout defines it.
			mCollection.setImageResource(R.drawable.collection_yellow);
		}
	}

	/**
	 * 设置控件属性
	 */
	private void setViews() {
		findViewById(R.id.share_btn).setVisibility(View.GONE);
		// 推送文档显示固定标题，否则异步加载栏目名称
		if (isPush) {
			mChannelName.setText("消息推送");
		} else {
			InitChannelName chnlName = new InitChannelName(channelId);
			chnlName.start();
		}
		// 刷新
		mRefresh.setVisibility(View.GONE);
		// 返回
		mReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 is what the caller receives in onActivityResult, and the back key
				// sets the same code.
				setResult(1);
				finish();
			}
		});
		initWebView(docUrl);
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
					values.put("url", docUrl);
					values.put("name", docTitle);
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
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch mChannelName even though InitChannelName sends from a
	 * background thread.
	 */
	private Handler m_oHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 carries the channel name. It is cut by CMyTextView.filterString to the view's
			// max length before display. Any other code is ignored.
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
				// sends no message, so the title keeps the text the layout gave it.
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

	/**
	 * 初始化WebView组件
	 */
	protected void initWebView(String url) {
		webView = (WebView) findViewById(R.id.webview);
		// 清除WebView缓存
		webView.clearCache(true);
		// WebView设置支持缩放
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// 网页中的链接在当前WebView中打开，不跳转到浏览器
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		// 获取触屏焦点
		webView.requestFocus();
	}

	@Override
	public void onBackPressed() {
		// This mirrors the return button, so the caller sees result code 1 either way.
		setResult(1);
		super.onBackPressed();
	}

}
