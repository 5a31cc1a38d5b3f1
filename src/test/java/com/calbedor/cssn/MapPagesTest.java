/*
 * Tests for the map channel (id 3), whose page turns map entries into tabs that hold web maps. The
 * entries come either from the PortalServer or from a map.xml in the channel's local folder, which
 * local() writes while switching the app offline. setUp loads channels, clears the static
 * MapInfoHelper.m_oMapInfo cache and works out the channel folder. open() builds the page as its
 * host tab would, then waits for a named tab or a toast. A test that opens the page more than once
 * clears the static cache before each later opening, so the next load starts fresh.
 */
package com.calbedor.cssn;

import static org.junit.Assert.*;
import static com.calbedor.Await.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.*;
import android.webkit.WebView;

import com.calbedor.cssn.manage.MapInfoHelper;
import com.calbedor.service.ChannelService;
import com.calbedor.stubs.PortalServer;
import com.calbedor.util.FileHelper;
import com.calbedor.util.Tool;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: map channel tabs and the Baidu map page. */
@RunWith(RobolectricTestRunner.class)
public class MapPagesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private String dir;

	@Before
	public void setUp() throws Exception {
		PortalServer.start();
		new ChannelService(ctx).loadChannelsInfo();
		// m_oMapInfo is static and outlives any one activity, so a map list loaded by an earlier
		// test would otherwise be reused.
		MapInfoHelper.m_oMapInfo.clear();
		// The trailing slash is needed because file names are appended to dir directly.
		dir = new ChannelService(ctx).getLocalChannelPath(3) + "/";
	}

	/** Offline, with a local map.xml of points "name=position". */
	private void local(String... points) throws Exception {
		Tool.setOffline(ctx, true);
		StringBuilder sb = new StringBuilder("<maps><map n=\"baidu\">");
		for (String p : points) {
			// Each "name=position" argument is split at "=" into the n and p attributes. For
			// example "a=1,2" writes <m n="a" p="1,2" t="t"/>.
			sb.append("<m n=\"" + p.split("=")[0] + "\" p=\"" + p.split("=")[1] + "\" t=\"t\"/>");
		}
		FileHelper.writeFile(dir + "map.xml", sb + "</map></maps>", "utf-8");
	}

	/** Opens the map channel as its WCMAppActivity tab does and waits for tab 'first' or the toast. */
	private WCMMapActivity open(String first) throws Exception {
		Intent i = new Intent(ctx, WCMMapActivity.class).putExtra("ChannelId", 3).putExtra("HostPage", true);
		WCMMapActivity a = Robolectric.buildActivity(WCMMapActivity.class, i).setup().get();
		// Either condition ends the wait. open("") never finds a tab, so it returns only once a
		// toast has been shown.
		waitFor(() -> has(a, first) || ShadowToast.getLatestToast() != null);
		return a;
	}

	private boolean has(WCMMapActivity a, String tag) {
		return shadowOf(a.getTabHost()).getSpecByTag(tag) != null;
	}

	@Test
	public void portalMapsBecomeTabsShowingBaiduMap() throws Exception {
		WCMMapActivity a = open("总部");
		assertTrue(has(a, "分部"));
		Intent tab = shadowOf(shadowOf(a.getTabHost()).getSpecByTag("总部")).getContentAsIntent();
		BaiduMapsActivity map = Robolectric.buildActivity(BaiduMapsActivity.class, tab).setup().get();
		// The map name is URL-encoded and used as both title and content. The stored position
		// "39.915,116.404" becomes the location parameter.
		String t = Uri.encode("示例门户总部");
		assertEquals("http://api.map.baidu.com/marker?location=39.915,116.404&title=" + t + "&content=" + t + "&output=html",
				shadowOf((WebView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void lmtDecidesDownload() throws Exception {
		// A local map exists, but the app is online. The lmt.txt timestamp then decides the
		// outcome: with 20121201080000 the local tab is kept, while after the cache is cleared,
		// the older 20110101000000 leads to the portal's maps being used.
		local("本地=1,2");
		Tool.setOffline(ctx, false);
		FileHelper.writeFile(dir + "lmt.txt", "20121201080000", "utf-8");
		assertTrue(has(open("本地"), "本地"));
		MapInfoHelper.m_oMapInfo.clear();
		FileHelper.writeFile(dir + "lmt.txt", "20110101000000", "utf-8");
		assertTrue(has(open("总部"), "总部"));
	}

	@Test
	public void mapCountDecidesTabs() throws Exception {
		// With no points, the page shows the no-maps toast instead of tabs.
		local();
		open("");
		assertEquals("没有得到任何地图信息", ShadowToast.getTextOfLatestToast());
		MapInfoHelper.m_oMapInfo.clear();
		local("a=1,2");
		// A single map hides the tab bar.
		assertEquals(View.GONE, open("a").findViewById(android.R.id.tabs).getVisibility());
		MapInfoHelper.m_oMapInfo.clear();
		// Four maps produce tabs for only the first three, and the tab bar is visible.
		local("a=1,2", "b=1,2", "c=1,2", "d=1,2");
		WCMMapActivity a = open("a");
		assertTrue(has(a, "c") && !has(a, "d"));
		assertEquals(View.VISIBLE, a.findViewById(android.R.id.tabs).getVisibility());
	}

	@Test
	public void malformedPositionKeepsEarlierTabs() throws Exception {
		// The bad position "bad" stops tab building there: "a" exists, since open waited for it,
		// while "b" and the valid "c" after it are absent.
		local("a=1,2", "b=bad", "c=1,2");
		WCMMapActivity a = open("a");
		assertFalse(has(a, "b") || has(a, "c"));
	}
}
