/*
 * Checks the push pass against documents served by the local portal server. One pass posts a
 * notification for each new document, and each notification opens the document page marked as a
 * push. A second pass posts nothing for documents it has already notified. Turning the push switch
 * off in preferences blocks every notification. Each test builds the service without starting it,
 * so pushOnce drives a single pass on the test thread.
 */
package com.calbedor.push_info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.calbedor.cssn.DocWebViewActivity;
import com.calbedor.cssn.R;
import com.calbedor.cssn.SettingActivity;
import com.calbedor.persistent.Document;
import com.calbedor.stubs.PortalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private PushService service;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		// Runs once per JVM and points the HTTP proxy at a server that maps request paths to files
		// under stubs/portal.
		PortalServer.start();
		service = Robolectric.buildService(PushService.class).get();// 不启动线程，直接驱动一次推送
		nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void notifiesEachNewDocumentOnce() {
		service.pushOnce();
		assertEquals(2, shadowOf(nm).size());
		// Looks up the notification by tag "push" and id 602, then reads the intent its
		// PendingIntent wraps.
		Intent intent = shadowOf(shadowOf(nm).getNotification("push", 602).contentIntent).getSavedIntent();
		assertTrue(intent.getBooleanExtra("ispush", false));
		Document doc = (Document) intent.getSerializableExtra("doc");
		assertEquals("交通管制通知", doc.getTitle());
		assertEquals("4", doc.getChannelId());
		// Opens the page with that same intent to check the channel label that a pushed document
		// shows.
		DocWebViewActivity page = Robolectric.buildActivity(DocWebViewActivity.class, intent).setup().get();
		assertEquals("消息推送", ((TextView) page.findViewById(R.id.doc_detail_channel_name)).getText().toString());

		// After the notifications are cleared, the same documents must not be notified again, so
		// the count stays 0 rather than 2.
		nm.cancelAll();
		service.pushOnce();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void pushOffNotifiesNothing() {
		// commit writes synchronously, so the switch is already off when pushOnce reads it.
		service.getSharedPreferences(SettingActivity.SWITCH_INFO_PUSH, Context.MODE_PRIVATE).edit()
				.putBoolean(SettingActivity.IS_PUSH, false).commit();
		service.pushOnce();
		assertEquals(0, shadowOf(nm).size());
	}
}
