/*
 * Exercises the channel and document services against portal files fetched over HTTP. It covers
 * the update-time rule, parsing of the config, channel and document files, subscription saving,
 * paging, and offline reads from the local copy. The fields are built with the Robolectric
 * application context. Before each test, setUp starts the server, then loads the server config and
 * then the channel info.
 */
package com.calbedor.service;

import android.content.Context;

import com.calbedor.cssn.manage.ServerConfigInfoHelper;
import com.calbedor.cssn.manage.UpdateTimeManage;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Document;
import com.calbedor.stubs.PortalServer;
import com.calbedor.util.FileHelper;
import com.calbedor.util.Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PortalDataTest {
	private Context ctx = RuntimeEnvironment.getApplication();
	private ChannelService channels = new ChannelService(ctx);
	private DocumentService documents = new DocumentService(ctx);

	@Before
	public void setUp() throws Exception {
		PortalServer.start();
		ServerConfigInfoHelper.loadConfigInfo(ctx);
		channels.loadChannelsInfo();
	}

	/**
	 * Joins the ids of the elements with single spaces and trims the result, so [channel 1,
	 * channel 2] gives "1 2" and an empty list gives "". Any element that is not a Channel is cast
	 * to Document.
	 */
	private static String ids(List<?> list) {
		StringBuilder s = new StringBuilder();
		for (Object o : list) {
			s.append(o instanceof Channel ? ((Channel) o).getId() : ((Document) o).getId()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void needUpdateWhenNoLocalTimeOrServerLater() {
		// A local time file that does not exist counts as needing an update.
		assertTrue(UpdateTimeManage.isNeedUpdate(UpdateTimeManage.getLocalUpdateTime("/no/lmt.txt"), "20121201080000"));
		// An update is needed only when the server timestamp is strictly later; equal or earlier
		// timestamps give false.
		assertTrue(UpdateTimeManage.isNeedUpdate("20121201080000", "20121202080000"));
		assertFalse(UpdateTimeManage.isNeedUpdate("20121201080000", "20121201080000"));
		assertFalse(UpdateTimeManage.isNeedUpdate("20121202080000", "20121201080000"));
	}

	@Test
	public void parsesEachPortalFile() throws Exception {
		assertEquals("示例门户", ServerConfigInfoHelper.getConfigInfo(ctx, "appname"));
		assertEquals("1 2 3 4", ids(channels.getFirstlevelChannels()));
		assertEquals("http://m.portal.example/news/guonei/", channels.getServerChannelPath(5));
		assertTrue(FileHelper.fileExists(channels.getChannelIconPath(channels.findById(2))));
		// Page 0 returns all seven documents of the channel, with no paging.
		List<Document> news = documents.queryDocuments(channels.findById(1), 0);
		assertEquals("101 102 103 104 105 106 107", ids(news));
		assertEquals("1", news.get(2).getChannelId());
	}

	@Test
	public void subscriptionIsFirstLevelUntilSaved() throws Exception {
		// Before anything is saved, the subscription list is the first-level channel list.
		assertEquals("1 2 3 4", ids(channels.getChannelList()));
		channels.saveSubscribe(Arrays.asList(channels.findById(4), channels.findById(1)));
		// Keeps the order in which the channels were saved, not their id order.
		assertEquals("4 1", ids(channels.getChannelList()));
	}

	@Test
	public void pagesHoldFiveDocuments() throws Exception {
		Channel news = channels.findById(1);
		// Seven documents at five per page: page 1 holds 101–105, page 2 holds 106–107, and page 3
		// is empty.
		assertEquals("101 102 103 104 105", ids(documents.queryDocuments(news, 1)));
		assertEquals("106 107", ids(documents.queryDocuments(news, 2)));
		assertEquals("", ids(documents.queryDocuments(news, 3)));
	}

	@Test
	public void offlineReadsTheLocalCopy() throws Exception {
		Channel news = channels.findById(1);
		// Runs an online query before switching to offline mode.
		documents.queryDocuments(news, 1);
		Tool.setOffline(ctx, true);
		String local = channels.getLocalChannelPath(1) + "/documents.xml";
		// Overwrites the channel's local documents.xml with a single document, so the result "9"
		// can come only from this file and not from the server.
		FileHelper.writeFile(local, "<documents><doc id=\"9\" t=\"本地\" u=\"\" i=\"\"/></documents>", "utf-8");
		assertEquals("9", ids(documents.queryDocuments(news, 1)));
	}
}
