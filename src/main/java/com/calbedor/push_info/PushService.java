/*
 * Runs a background loop that downloads push.xml while the service lives and posts one
 * notification for each listed document whose id is above the highest id already notified.
 * onCreate starts the thread, which calls pushOnce and then sleeps for the interval from
 * SysSettingHelper. onDestroy clears the running flag and interrupts the thread, so a pending
 * sleep ends at once. The last notified id is kept in the push_info preferences, so documents are
 * not notified again after a restart. Each notification opens DocWebViewActivity with the document
 * and an ispush flag.
 */
package com.calbedor.push_info;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.calbedor.cssn.DocWebViewActivity;
import com.calbedor.cssn.SettingActivity;
import com.calbedor.cssn.manage.SysSettingHelper;
import com.calbedor.persistent.Document;
import com.calbedor.service.DocumentService;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.Tool;

import java.io.File;

/**
 * 消息推送：定时下载push.xml，为比上次通知更新的文档各显示一条通知
 */
public class PushService extends Service {
	private static final String LAST_ID = "last_id";//上次通知的最大文档id，存于push_info
	/**
	 * Read by the worker thread and cleared by onDestroy on the main thread; volatile makes the
	 * cleared value visible to the loop.
	 */
	private volatile boolean m_bRunning;
	private Thread m_oThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_bRunning = true;
		m_oThread = new Thread() {
			public void run() {
				while (m_bRunning) {
					pushOnce();
					try {
						// The interval is read again on every pass, so a changed setting takes
						// effect after the current sleep.
						Thread.sleep(SysSettingHelper.getPushSleepTime(PushService.this));
					} catch (InterruptedException e) {
						// onDestroy interrupts the sleep; returning here ends the thread without
						// waiting for the next flag check.
						return;
					}
				}
			}
		};
		m_oThread.start();
	}

	@Override
	public void onDestroy() {
		m_bRunning = false;
		m_oThread.interrupt();
		super.onDestroy();
	}

	/**
	 * 一次推送：开关打开且在线时下载push.xml并通知新文档
	 */
	void pushOnce() {
		// The user switch (true when never saved) and the system auto-push setting must both be
		// on, and Tool.isOnline must hold; otherwise this pass does nothing.
		boolean isPush = getSharedPreferences(SettingActivity.SWITCH_INFO_PUSH, MODE_PRIVATE).getBoolean(SettingActivity.IS_PUSH, true);
		if (!isPush || !SysSettingHelper.isAutoPush(this) || !Tool.isOnline(this)) {
			return;
		}
		String sPath = FilePathHelper.getRootFilePath() + File.separator + "push.xml";
		// If the download fails, the pass stops here, so an older push.xml left on disk is not
		// read again.
		if (!HttpClient.post(SysSettingHelper.getWCMAddress(this) + "push.xml", sPath)) {
			return;
		}
		try {
			SharedPreferences sp = getSharedPreferences("push_info", MODE_PRIVATE);
			// nMaxId starts at the stored id, so the saved value never goes down. Example: stored
			// 7 and ids 5, 9, 8 give notifications for 9 and 8, and 9 is stored.
			int nLastId = sp.getInt(LAST_ID, 0), nMaxId = nLastId;
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// A null channel id makes each Document take its own cid attribute.
			for (Document doc : DocumentService.parseDocuments(sPath, null)) {
				int id = doc.getId();
				if (id <= nLastId) {
					continue;
				}
				Intent intent = new Intent(this, DocWebViewActivity.class);
				intent.putExtra("doc", doc);
				intent.putExtra("ispush", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// 每个文档一个请求码，点击打开各自的文档
				PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, 0);
				Notification notification = new Notification(android.R.drawable.stat_notify_chat, doc.getTitle(), System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(this, "消息推送", doc.getTitle(), pendingIntent);
				// The tag "push" plus the document id identify the notification, so the same id
				// replaces an earlier notification rather than adding a second one.
				nm.notify("push", id, notification);
				nMaxId = Math.max(nMaxId, id);
			}
			// This runs once after the loop. If anything in the block throws first, the id is not
			// advanced and the next pass handles the same documents again.
			sp.edit().putInt(LAST_ID, nMaxId).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
