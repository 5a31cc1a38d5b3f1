/*
 * Tests for the main screen: a channel tab strip kept in step with a ViewPager of list fragments,
 * the sliding menu, channel editing and the options menu. The class-level @Config swaps
 * Robolectric's TabHost shadows for empty ones, so the real TabHost code runs. setUp loads
 * channels and builds the activity. bind() caches the activity and its views, and must run again
 * after recreate, because the controller then holds a new instance. page() finds the current
 * fragment by the "android:switcher:<pager id>:<position>" tag that the support
 * FragmentPagerAdapter gives its fragments, and waits until that fragment's list adapter is set.
 */
package com.calbedor.cssn;

import static org.junit.Assert.*;
import static com.calbedor.Await.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.download.OfflineDownload;
import com.calbedor.service.ChannelService;
import com.calbedor.slidingmenu.lib.SlidingMenu;
import com.calbedor.stubs.PortalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;

/** Issue 4: the main screen (channel tabs and pages, sliding menu, channel editing, options menu). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WCMMainActivityTest.RealTabHost.class, WCMMainActivityTest.RealTabSpec.class })
public class WCMMainActivityTest {
	/** Robolectric's ShadowTabHost keeps its own tab list: these empty shadows run the real TabHost. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private final Context ctx = RuntimeEnvironment.getApplication();
	// The controller is kept so tests can pause, resume and recreate the activity.
	private ActivityController<WCMMainActivity> c;
	private WCMMainActivity a;
	private TabHost tabs;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		PortalServer.start();
		new ChannelService(ctx).loadChannelsInfo(); // as the splash does
		c = Robolectric.buildActivity(WCMMainActivity.class).setup();
		bind();
	}

	private void bind() {
		a = c.get();
		tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		pager = (ViewPager) a.findViewById(R.id.content_vp);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title(int tab) {
		// Each tab indicator is read as a TextView.
		return ((TextView) tabs.getTabWidget().getChildTabViewAt(tab)).getText().toString();
	}

	/** The current page once its documents are loaded. */
	private ListFragment page() throws Exception {
		waitFor(() -> page0() != null && page0().getListAdapter() != null);
		return page0();
	}

	private ListFragment page0() {
		return (ListFragment) a.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.content_vp + ":" + pager.getCurrentItem());
	}

	private String next() {
		// Consumes one started intent and returns its class name.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void channelTabsShowDocumentsThatOpen() throws Exception {
		// Four channel tabs. The first page lists five documents, and tapping one opens the detail
		// page.
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals("要闻", title(0));
		ListFragment f = page();
		assertEquals(5, f.getListAdapter().getCount());
		f.getListView().performItemClick(null, 0, 0);
		assertEquals(DocumentDetailActivity.class.getName(), next());
	}

	@Test
	@Config(qualifiers = "w120dp") // narrow: the channel bar must scroll
	public void tabAndPageStayInStepAcrossPauseAndRecreation() {
		// With the 120dp width, selecting tab 3 must move the pager to page 3 within a second of
		// looper time and scroll the channel bar right.
		tabs.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, pager.getCurrentItem());
		assertTrue(a.findViewById(R.id.channel_scrollview).getScrollX() > 0);
		// The opposite direction: moving the pager selects the matching tab.
		pager.setCurrentItem(1);
		assertEquals(1, tabs.getCurrentTab());
		// Position 1 must survive a pause and resume and then a full recreation.
		c.pause().resume();
		c.recreate();
		bind();
		assertEquals(1, tabs.getCurrentTab());
		assertEquals(1, pager.getCurrentItem());
	}

	/** A left swipe from x to the left border; true if the menu is open after it. */
	private static boolean swipeOpens(SlidingMenu m, int x) {
		// Sends DOWN at x, then MOVE every 20 px down to 0, then UP at 0. For example x 100 gives
		// DOWN 100, MOVE 80, 60, 40, 20, 0 and UP 0.
		long t = SystemClock.uptimeMillis();
		int y = m.getHeight() / 2, action = MotionEvent.ACTION_DOWN;
		for (; x >= 0; x -= 20, action = MotionEvent.ACTION_MOVE) {
			m.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
		m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
		// Child 1 is the content view. A negative left edge means it has slid aside to show the
		// menu.
		return m.getChildAt(1).getLeft() < 0;
	}

	@Test
	public void slidingMenuOpensByButtonOrLastPageSwipeAndActs() throws Exception {
		SlidingMenu m = a.getSlidingMenu();
		View content = m.getChildAt(1);
		a.findViewById(R.id.main_menu_iv).performClick();
		assertTrue(content.getLeft() < 0);
		ListView items = ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_fragment)).getListView();
		// The null entry is the menu item that starts the offline download instead of an activity.
		// This is why downloading is asserted after the loop.
		Class<?>[] pages = { SearchActivity.class, CollectionsListActivity.class, null, SettingActivity.class };
		for (int i = 0; i < 4; i++) {
			items.performItemClick(null, i, i);
			if (pages[i] != null) {
				assertEquals(pages[i].getName(), next());
			}
		}
		assertTrue(OfflineDownload.getInstance().isDownloading());
		// The download must finish before the test goes on.
		waitFor(() -> !OfflineDownload.getInstance().isDownloading());
		a.findViewById(R.id.main_menu_iv).performClick();
		assertEquals(0, content.getLeft());
		int w = m.getWidth();
		// On the first page, a swipe from mid-screen must not open the menu, but one from the
		// right edge (w - 1) must.
		assertFalse(swipeOpens(m, w / 2)); // first page: only from the edge
		assertTrue(swipeOpens(m, w - 1));
		a.toggle();
		pager.setCurrentItem(3);
		// On the last page, a mid-screen swipe opens the menu.
		assertTrue(swipeOpens(m, w / 2)); // last page: from anywhere
	}

	@Test
	public void editedChannelOrderIsSavedAndRebuildsTabs() throws Exception {
		assertEquals(5, page().getListAdapter().getCount());
		a.findViewById(R.id.main_add_channel_iv).performClick();
		// The editor is started for a result, and its intent is kept so the result can be sent
		// back to this request later.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		ChannelEditActivity e = Robolectric.buildActivity(ChannelEditActivity.class, i).setup().get();
		ListView mine = (ListView) e.findViewById(R.id.channel_mine_lv);
		ListView others = (ListView) e.findViewById(R.id.channel_other_lv);
		// Tapping the first of the user's channels moves it to the top of the other list. Tapping
		// it there moves it back to the end, so it is stored at index 3.
		mine.performItemClick(null, 0, 0);
		assertEquals("要闻", others.getItemAtPosition(0));
		others.performItemClick(null, 0, 0);
		e.findViewById(R.id.return_view).performClick(); // the back control
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertEquals("要闻", new ChannelService(ctx).getChannelList().get(3).getName());
		// Sending the result back must rebuild the tabs in the new order and reload page 0 with
		// the new first channel.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		assertEquals("图片", title(0));
		assertEquals("要闻", title(3));
		assertEquals(3, page().getListAdapter().getCount()); // the 图片 channel, not the old first page
	}

	@Test
	public void optionsMenuOpensAboutAndExitAsks() {
		shadowOf(a).clickMenuItem(R.id.about);
		assertEquals(AboutActivity.class.getName(), next());
		Activity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// A second activity is registered with ActivityManager, so confirming exit can be checked
		// to finish it too.
		ActivityManager.getInstance().addActivity(other);
		shadowOf(a).clickMenuItem(R.id.exit);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertTrue(other.isFinishing());
	}
}
