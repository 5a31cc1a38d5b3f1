/*
 * Robolectric tests for the portal's tab host, its channel list pages, the picture grid and
 * search, all run against the local PortalServer. Before each test, setUp starts the server and
 * then loads server config, channels and list types, so the activities built later find channel
 * data. tabs() builds the tab activity, waits until its tabs exist and returns a lookup from tab
 * tag to the intent that tab would launch. start() builds a page from such an intent, and opened()
 * reads the Document handed to the next started activity. Page loading runs asynchronously, so
 * tests wait with waitFor until list or grid counts reach the expected values.
 */
package com.calbedor.cssn;

import static org.junit.Assert.*;
import static com.calbedor.Await.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.view.*;
import android.widget.*;

import com.calbedor.cssn.manage.ServerConfigInfoHelper;
import com.calbedor.listtype.ListTypeHelper;
import com.calbedor.persistent.Document;
import com.calbedor.service.ChannelService;
import com.calbedor.stubs.PortalServer;
import com.calbedor.util.FilePathHelper;
import com.calbedor.view.CMyTextView;
import com.calbedor.widget.CMyRefreshListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.function.Function;

/** Issue 5: tab entry, channel list pages, search. */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {
	/**
	 * Application context shared by setUp and every test.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception { // as the splash does
		// The server is started before the three loaders run, and the loaders run in the same
		// order a splash would use.
		PortalServer.start();
		ServerConfigInfoHelper.loadConfigInfo(ctx);
		new ChannelService(ctx).loadChannelsInfo();
		ListTypeHelper.loadListTypeInfo(ctx);
	}


	/** The content intents of WCMAppActivity's tabs, by tag. */
	private Function<String, Intent> tabs() throws Exception {
		// Each call builds a fresh tab activity. Tab specs appear asynchronously, so the code
		// waits for the "-2" tag before reading any spec.
		WCMAppActivity a = Robolectric.buildActivity(WCMAppActivity.class).setup().get();
		waitFor(() -> shadowOf(a.getTabHost()).getSpecByTag("-2") != null);
		// Each use of tabs() also checks the portal name shown in the header.
		assertEquals("示例门户", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		// The spec is looked up on each call of the function, so the caller gets the intent, with
		// its extras, exactly as that tab would launch it.
		return tag -> shadowOf(shadowOf(a.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	private <T extends Activity> T start(Class<T> cls, String tag) throws Exception {
		// The page is built from the tab's own intent, so it gets the same ChannelId and HostPage
		// extras the tab would pass.
		return Robolectric.buildActivity(cls, tabs().apply(tag)).setup().get();
	}

	private static Document opened(Activity a) {
		// This consumes one started intent. If no item click started an activity,
		// getNextStartedActivity returns null and this line throws a NullPointerException.
		return (Document) shadowOf(a).getNextStartedActivity().getSerializableExtra("doc");
	}

	@Test
	public void appTabsHoldChannelsSearchAndMore() throws Exception {
		Function<String, Intent> tab = tabs();
		// Tag "3" is the map channel: it must launch the map page with ChannelId 3 and HostPage
		// true. Tag "-2" launches the config page.
		Intent map = tab.apply("3");
		assertEquals(WCMMapActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getIntExtra("ChannelId", 0) == 3 && map.getBooleanExtra("HostPage", false));
		assertEquals(ConfigActivity.class.getName(), tab.apply("-2").getComponent().getClassName());
	}

	@Test
	public void unknownChannelLeavesTitleEmpty() throws Exception {
		// Both page kinds get ChannelId 99, which the channel list does not hold; each page must
		// still build and leave its header title empty.
		for (Class<? extends Activity> c : new Class[] { SingleListActivity.class, WCMMapActivity.class }) {
			Activity a = Robolectric.buildActivity(c, new Intent(ctx, c).putExtra("ChannelId", 99)).setup().get();
			assertEquals("", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		}
	}

	@Test
	public void newsPageShowsFirstPageAndTopHeadAndOpensDocument() throws Exception {
		SingleListActivity a = start(SingleListActivity.class, "1");
		ListView list = ((CMyRefreshListView) a.findViewById(R.id.pulllistview)).getListView();
		// Seven rows means a top head row, five documents and a load-more footer.
		waitFor(() -> list.getCount() == 7); // head + 5 + 加载更多
		// For a list channel opened as a tab, both the page header and the picture grid stay
		// hidden.
		assertEquals(View.GONE, a.findViewById(R.id.header).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.gridview).getVisibility());
		assertEquals("全市经济运行平稳", ((TextView) a.findViewById(R.id.top_head).findViewById(R.id.item_title)).getText());
		// Row 0 is the head, so position 2 is the second document, and the test expects document
		// id 102 to open.
		list.performItemClick(null, 2, 0);
		assertEquals(102, opened(a).getId());
	}

	@Test
	public void moreAppendsNextPageAndPullReloadsFirstPage() throws Exception {
		SingleListActivity a = start(SingleListActivity.class, "1");
		CMyRefreshListView pull = a.findViewById(R.id.pulllistview);
		ListView list = pull.getListView();
		waitFor(() -> list.getCount() == 7);
		// Position 6 is the load-more footer. Clicking its view appends the next page, so two more
		// rows arrive (7 to 9) and the first new document sits at position 7.
		list.getAdapter().getView(6, null, list).performClick();
		waitFor(() -> list.getCount() == 9);
		assertEquals("城市马拉松报名开始", ((Document) list.getItemAtPosition(7)).getTitle());
		// Action codes 0, 2, 2 and 1 are MotionEvent DOWN, MOVE, MOVE and UP. Dragging from y 10
		// to 600 is a 590-pixel pull, which must reload only the first page, so the count drops
		// back to 7.
		int[] ys = { 10, 100, 600, 600 }, acts = { 0, 2, 2, 1 }; // down, move, move, up
		for (int i = 0; i < 4; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, acts[i], 10, ys[i], 0));
		}
		waitFor(() -> list.getCount() == 7);
		// The page records its refresh time under "news" in the "refresh_time" preferences. The
		// default "?" makes the label check fail if the time was never stored.
		String time = ctx.getSharedPreferences("refresh_time", 0).getString("news", "?");
		assertEquals("上次更新：" + time, ((TextView) a.findViewById(R.id.refresh_time)).getText().toString());
	}

	@Test
	public void picChannelShowsGridWithImages() throws Exception {
		// A 4x4 PNG is written where the first picture's URL maps locally for channel 2, so the
		// first grid cell has an image file to show.
		File img = new File(FilePathHelper.getLocalPath("http://m.portal.example/pic/201.png", 2, ctx));
		img.getParentFile().mkdirs();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(img));
		SingleListActivity a = start(SingleListActivity.class, "2");
		GridView grid = a.findViewById(R.id.gridview);
		// Channel 2 is a picture channel: three grid cells, with the pull list and the grid's
		// loading view hidden.
		waitFor(() -> grid.getCount() == 3);
		assertEquals(View.GONE, a.findViewById(R.id.pulllistview).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.gridview_loading).getVisibility());
		assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_image)).getDrawable());
	}

	@Test
	public void searchFindsTitlesInFirstLevelChannels() throws Exception {
		SearchActivity a = start(SearchActivity.class, "-1");
		// Pressing search with an empty keyword only shows the enter-a-keyword toast.
		a.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.search_keyword)).setText("开");
		a.findViewById(R.id.search_btn).performClick();
		ListView list = a.findViewById(R.id.search_list);
		// Keyword "开" must match three titles across the first-level channels, and clicking
		// position 2 opens document 107.
		waitFor(() -> list.getCount() == 3);
		list.performItemClick(null, 2, 0);
		assertEquals(107, opened(a).getId());
	}

	@Test
	public void filterStringCutsToMaxLength() {
		// With a limit of 4, a longer string keeps three characters plus an ellipsis. A string of
		// exactly 4 characters comes back unchanged.
		assertEquals("示例门…", CMyTextView.filterString("示例门户网站", 4));
		assertEquals("示例门户", CMyTextView.filterString("示例门户", 4));
	}
}
