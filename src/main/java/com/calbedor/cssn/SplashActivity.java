/*
 * Runs the launch screen: it starts the push service, marks the first launch, and loads list
 * types, channels with server config, stored documents, and web CSS/JS on four worker threads.
 * Each worker reports to one shared handler with its own message code, and a delayed message adds
 * a fifth signal. Once all five have arrived, the handler opens the main screen, or, when the
 * config names an advert image, caches that image and waits for a load-success broadcast before
 * opening the cover screen.
 */
package com.calbedor.cssn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calbedor.cssn.asyncimage.AsyncImageLoader;
import com.calbedor.cssn.manage.ServerConfigInfoHelper;
import com.calbedor.cssn.manage.SysSettingHelper;
import com.calbedor.cssn.manage.UpdateTimeManage;
import com.calbedor.listtype.BaseListTypeHandler;
import com.calbedor.listtype.ListTypeHelper;
import com.calbedor.push_info.PushService;
import com.calbedor.service.ChannelService;
import com.calbedor.service.DocumentService;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;

import java.io.File;

/**
 * Splash界面 负责加载数据加载、判断数据加载完毕后，跳转至MainActivity
 */
public class SplashActivity extends BaseActivity {
	private final String TAG = this.getClass().getSimpleName();
	private Context m_oContext = null;
	private StartCoverActivityReceiver mStartCoverActivityReceiver;
	private String mAdvImageUrl; // 封面广告图片
	private Intent mIntent;

	protected ServerConfigInfoHelper m_serverconfiginfohelper;
	protected DocumentService m_documentService = new DocumentService(this);
	protected BaseListTypeHandler m_oListTypeHandler = null;
	private ChannelService channelService = new ChannelService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash); // 程序启动界面显示
		m_oContext = getApplicationContext();
		// Start PushService
		Intent intent = new Intent(SplashActivity.this, PushService.class);
		startService(intent);
		// 首次启动程序，为其创建首先启动的标记
		SharedPreferences preferences = getSharedPreferences(
				"load_subscribe", MODE_PRIVATE);
		// The flag is written only on the first launch; later launches leave whatever value other
		// code has stored.
		if (!preferences.contains("is_first_start")) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("is_first_start", true);
			editor.commit();
		}
		// 创建.nomedia文件
		initNomediaFile();

		// 加载栏目类型信息
		Thread thread = new Thread(new LoadListTypeThread());
		thread.start();
		// 加载栏目信息
		Thread thread1 = new Thread(new LoadDataThread());
		thread1.start();
		// 加载首先查看中的数据
		Thread thread2 = new Thread(new LoadCollections());
		thread2.start();

		// 加载web新闻资源，主要是css和js
		Thread thread3 = new Thread(new LoadCssJs());
		thread3.start();
		// Message 3 after 2000 ms is the fifth signal the handler waits for, so the splash stays
		// up at least two seconds even when loading finishes sooner.
		handler.sendEmptyMessageDelayed(3, 2000);

	}

	/**
	 * 跳转至主界面
	 */
	private void startMainActivity() {
		Intent intent = new Intent(SplashActivity.this, WCMMainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Only prepares the cover intent and starts caching the advert image; the cover screen is
	 * opened by StartCoverActivityReceiver when the load-success broadcast arrives.
	 */
	private void startCoverActivity() {
		mIntent = new Intent(SplashActivity.this,
				CoverActivity.class);
		mIntent.putExtra("image_url", mAdvImageUrl);
		
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(getApplicationContext());
		asyncImageLoader.cacheImage(mAdvImageUrl, 9999);
	}
	
	@Override
	protected void onStart() {
		// Registered in onStart and removed in onStop, so the broadcast is acted on only while
		// this activity is started.
		mStartCoverActivityReceiver = new StartCoverActivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calbedor.cssn.asyncimage.LoadSuccessActoin");
		registerReceiver(mStartCoverActivityReceiver, intentFilter);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		unregisterReceiver(mStartCoverActivityReceiver);
		super.onStop();
	}

	private class StartCoverActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Relies on mIntent having been built by startCoverActivity; finishing drops the
			// splash from the back stack.
			startActivity(mIntent);
			finish();
		}
	}
	
	/**
	 * 创建.nomedia文件
	 */
	private void initNomediaFile() {
		// A .nomedia file makes the Android media scanner skip this folder; the media-mounted
		// broadcast asks it to rescan the path.
		String sNoMediaFilePath = FilePathHelper.getProjectFilePath()
				+ File.separator + ".nomedia";
		File f = new File(sNoMediaFilePath);
		if (!f.exists()) { // 即在没有nomedia文件时才创建
			try {
				FileHelper.writeFile(sNoMediaFilePath, "", "UTF-8");
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + sNoMediaFilePath)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 加载栏目类型信息的线程
	class LoadListTypeThread implements Runnable {
		public void run() {
			try {
				ListTypeHelper.loadListTypeInfo(m_oContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	}

	class LoadDataThread implements Runnable {
		public void run() {
			try {
				ServerConfigInfoHelper.loadConfigInfo(SplashActivity.this);
				channelService.loadChannelsInfo();
				String advValue = ServerConfigInfoHelper.getConfigInfo(
						getApplicationContext(), "advertisement");
				// The advertisement value is split on ';' and its second field is the image URL,
				// e.g. "a;img.jpg" gives "img.jpg"; a value without a second field throws, is
				// caught, and leaves mAdvImageUrl null so the main screen opens.
				String[] advAttr = advValue.split(";");
				mAdvImageUrl = advAttr[1];
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "加载栏目信息出错");
			}
			handler.sendEmptyMessage(1);
		}
	}

	// 加载首先查看中的数据
	class LoadCollections implements Runnable {
		public void run() {
			m_documentService.queryDocumentsFromDB();
			handler.sendEmptyMessage(2);
		}
	}

	// 加载css和js
	class LoadCssJs implements Runnable {
		public void run() {

			// 获得服务器上更新的最新时间
			String sServerUpdateTime = UpdateTimeManage
					.getWebSiteServerUpdateTime(getApplicationContext());
			String sLocalTimePath = FilePathHelper.getRootFilePath()
					+ File.separator + "lmt.txt";
			// 获得本地更新的时间
			String sLocalTime = UpdateTimeManage
					.getLocalUpdateTime(sLocalTimePath);
			// The download runs only when isNeedUpdate judges the time stored in lmt.txt stale
			// against the server's.
			boolean bDownLoadCssJs = UpdateTimeManage.isNeedUpdate(sLocalTime,
					sServerUpdateTime);
			if (bDownLoadCssJs) {
				// 网页本地的路径
				String sCSSLocal = FilePathHelper.getRootFilePath()
						+ File.separator + "default.css"; // 存在本地的css文件路径
				String sJsLocal = FilePathHelper.getRootFilePath()
						+ File.separator + "default.js";

				// 获取web的路径
				String sWCMChannelsFilePath = SysSettingHelper
						.getWCMAddress(m_oContext);
				// 网页文档的url
				String sCSSURL = sWCMChannelsFilePath + "images/default.css";
				// The WCM address is used as a plain prefix, so it must end with a path separator
				// for these URLs to land under images/.
				String sJsURL = sWCMChannelsFilePath + "images/default.js";
				// 下载css和js文件
				try {
					HttpClient.post(sCSSURL, sCSSLocal);
					HttpClient.post(sJsURL, sJsLocal);
					// 网页内容替换
					String sJsValue = FileHelper.readFile(sJsLocal,
							"utf-8");
					// Points the script's {#rootpath} placeholder at the app's bundled assets.
					sJsValue = sJsValue.replace("{#rootpath}",
							"file:///android_asset");
					FileHelper.writeFile(sJsLocal, sJsValue, "utf-8");
					// The server time is saved last, so a failure in either download or the
					// rewrite skips it and the update is tried again on the next launch.
					FileHelper.writeFile(sLocalTimePath, sServerUpdateTime,
							"utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(4);
		}
	}

	Handler handler = new Handler() {
		// count is changed only in handleMessage, on the thread that created the handler, so the
		// worker threads never touch it directly.
		int count = 0;

		@Override
		public void handleMessage(Message _msg) {
			switch (_msg.what) {
			case 0:
				count++;
				break;
			case 1:
				count++;
				break;
			case 2:
				count++;
				break;
			case 3:
				count++;
				break;
			case 4:
				count++;
				break;
			default:
				break;
			}
			// Fires once: the fifth message makes count 5 and any later one pushes it past 5. E.g.
			// messages 3, 0, 1, 4, 2 arriving in that order trigger navigation on message 2.
			if(count == 5){
				if (StringHelper.isEmpty(mAdvImageUrl)) {
					startMainActivity();
				}else{
					startCoverActivity();
				}
			}
		}
	};
}
