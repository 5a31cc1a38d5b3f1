/*
 * Tests for the OfflineDownload singleton, which fetches the subscribed channels' document lists,
 * documents and appendices from the PortalServer into per-channel folders under the root path.
 * setUp loads channels and calls initDownloadArgs. Tests that change subscriptions save them and
 * then call it again, so the download sees the new list. downloadAll() starts a download and waits
 * until isDownloading turns false. Progress and completion are read from the notification with id
 * 101.
 */
package com.calbedor.download;

import static org.junit.Assert.*;
import static com.calbedor.Await.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.calbedor.cssn.R;
import com.calbedor.persistent.Channel;
import com.calbedor.service.ChannelService;
import com.calbedor.service.DocumentService;
import com.calbedor.stubs.PortalServer;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.Tool;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
	private Application ctx;
	private ShadowNotificationManager nm;
	private String ch1;

	@Before
	public void setUp() throws Exception {
		PortalServer.start();
		ctx = RuntimeEnvironment.getApplication();
		nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		// Channel 1's local folder, with a trailing slash because file names are appended
		// directly.
		ch1 = FilePathHelper.getRootFilePath() + "/1/";
		new ChannelService(ctx).loadChannelsInfo();
		OfflineDownload.getInstance().initDownloadArgs(ctx);
	}


	private void downloadAll() throws Exception {
		final OfflineDownload d = OfflineDownload.getInstance();
		d.download();
		waitFor(() -> !d.isDownloading());
	}

	@Test
	public void downloadStoresChannelsThenReadsOffline() throws Exception {
		OfflineDownload d = OfflineDownload.getInstance();
		d.download();
		// A second download() while one is running must only show the already-downloading toast.
		d.download();
		assertEquals(ctx.getString(R.string.offline_downloading), ShadowToast.getTextOfLatestToast());
		waitFor(() -> !d.isDownloading());
		assertEquals("下载完毕", nm.getNotification(101).tickerText);
		assertTrue(FileHelper.fileExists(ch1 + "documents.xml"));
		assertTrue(FileHelper.fileExists(ch1 + "101_1.jpg"));
		assertTrue(FileHelper.fileExists(FilePathHelper.getRootFilePath() + "/4/documents.xml"));

		// Once offline, document 101 must be read from the stored files with its title intact.
		Tool.setOffline(ctx, true);
		assertEquals("全市经济运行平稳", new DocumentService(ctx).getDetailDocument(1, 101, "http://m.portal.example/news/101.xml", false).getTitle());
	}

	@Test
	public void cancelMidwayRemovesNotification() throws Exception {
		// 第一篇文档处理完时（记录进度日志）暂停下载线程
		final CountDownLatch reached = new CountDownLatch(1), go = new CountDownLatch(1);
		// This replacement log stream drops every line except the "process:" lines. The first such
		// line signals reached and blocks the logging thread until go is released; later ones pass
		// straight through.
		ShadowLog.stream = new PrintStream(System.out) {
			public void println(String s) {
				if (s.contains("process:")) {
					reached.countDown();
					try { go.await(); } catch (InterruptedException e) { }
				}
			}
		};
		// 只订阅一个栏目：取消发生在最后一个栏目中
		new ChannelService(ctx).saveSubscribe(new ChannelService(ctx).getFirstlevelChannels().subList(0, 1));
		OfflineDownload d = OfflineDownload.getInstance();
		// Re-initialised after saving the single subscription, so the download covers only that
		// channel.
		d.initDownloadArgs(ctx);
		d.download();
		assertTrue(reached.await(10, TimeUnit.SECONDS));
		// Log lines after this point are no longer routed through the blocking stream.
		ShadowLog.stream = null;
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(nm.getNotification(101));
		// Cancelling while the download thread is held, then releasing it, must remove the
		// notification. After a further 200 ms and a looper drain, none may remain.
		d.cancel();
		go.countDown();
		waitFor(() -> nm.getNotification(101) == null);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, nm.size());
	}

	@Test
	public void noChannelsFinishes() throws Exception {
		new ChannelService(ctx).saveSubscribe(new ArrayList<Channel>());
		OfflineDownload.getInstance().initDownloadArgs(ctx);
		// With no subscribed channels, the download must still end, or the wait in downloadAll
		// never finishes.
		downloadAll();
	}

	@Test
	public void storedAppendixIsSkipped() throws Exception {
		// 详细文件已在本地：第一个附件已存，第二个附件（102.html）照常下载
		FileHelper.writeFile(ch1 + "101.xml", "<doc t=\"t\" time=\"\" src=\"\"><content>c</content>"
				+ "<appendix u=\"http://m.portal.example/news/101_1.jpg\"/><appendix u=\"http://m.portal.example/news/102.html\"/></doc>", "utf-8");
		// The file content "old" marks the stored appendix. It must be unchanged afterwards, while
		// 102.html is still fetched.
		FileHelper.writeFile(ch1 + "101_1.jpg", "old", "utf-8");
		downloadAll();
		assertEquals("old", FileHelper.readFile(ch1 + "101_1.jpg", "utf-8"));
		assertTrue(FileHelper.fileExists(ch1 + "102.html"));
	}
}
