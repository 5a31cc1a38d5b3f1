/*
 * Robolectric tests for the document screens, run against a local portal server that setUp starts.
 * setUp also loads the channel data and empties the static favourites list. The tests check which
 * activity openDocDetailPage picks for each URL ending, and its toasts for empty or non-http
 * links. They also check the HTML built for XML details along with the history row it writes,
 * direct URL loading for web and shtml pages, and the linked title on the file page. The last test
 * checks that collecting and uncollecting keep the database table, button image and list in step.
 */
package com.calbedor.cssn;

import static org.junit.Assert.*;
import static com.calbedor.Await.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.*;

import com.calbedor.persistent.Document;
import com.calbedor.service.ChannelService;
import com.calbedor.service.DocumentService;
import com.calbedor.stubs.PortalServer;
import com.calbedor.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;


/** Issue 6: collections list, detail page, web page, file page, collecting. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
	/**
	 * Base of every test document URL; doc appends a file name to it.
	 */
	private static final String NEWS = "http://m.portal.example/news/";
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		PortalServer.start();
		new ChannelService(ctx).loadChannelsInfo();
		// collectionsList is static, so it is emptied to keep favourites from one test out of the
		// next.
		DocumentService.collectionsList.clear();
	}

	private static Document doc(int id, String file) {
		// Builds a channel-1 document titled with its id. Example: doc(101, "101.xml") gives title
		// 标题101 and URL NEWS plus 101.xml.
		return new Document(id, "标题" + id, NEWS + file, "", "1");
	}

	private <T extends Activity> T start(Class<T> cls, Document d, String flag) { // flag: a true extra
		Intent i = new Intent(ctx, cls).putExtra("doc", d);
		if (flag != null) i.putExtra(flag, true);
		// setup drives the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(cls, i).setup().get();
	}


	private long rows(String table, int id) {
		// Counts rows for one document id; used to verify history and favourites writes.
		return DatabaseUtils.queryNumEntries(new DatabaseHelper(ctx).getReadableDatabase(), table,
				"document_id = ?", new String[] { String.valueOf(id) });
	}

	@Test
	public void openRuleBranches() {
		CollectionsListActivity a = Robolectric.buildActivity(CollectionsListActivity.class).setup().get();
		// Expected mapping: .xml, .shtml and .shtm open the detail page, .html opens the web page,
		// a bare folder URL with no file name also opens the web page, and .pdf opens the file
		// page.
		Object[][] cases = { { "101.xml", DocumentDetailActivity.class }, { "104.shtml", DocumentDetailActivity.class },
				{ "a.shtm", DocumentDetailActivity.class }, { "102.html", DocWebViewActivity.class },
				{ "", DocWebViewActivity.class }, { "103.pdf", FileDocActivity.class } };
		for (Object[] c : cases) {
			CollectionsListActivity.openDocDetailPage(a, doc(1, (String) c[0]));
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals((String) c[0], ((Class<?>) c[1]).getName(), next.getComponent().getClassName());
			// Only the detail page receives showotherinfo set to true.
			assertEquals(c[1] == DocumentDetailActivity.class, next.getBooleanExtra("showotherinfo", false));
		}
		// An empty URL and a non-http scheme must each show a toast and start nothing, which the
		// null check below confirms.
		CollectionsListActivity.openDocDetailPage(a, new Document(1, "t", "", "", "1"));
		assertEquals("打开失败，文档链接为空。", ShadowToast.getTextOfLatestToast());
		CollectionsListActivity.openDocDetailPage(a, new Document(1, "t", "ftp://h/a.xml", "", "1"));
		assertEquals("打开失败，文档链接不是http或https开头的。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void detailRendersXmlWithInfoAndLocalAppendixAndRecordsHistory() throws Exception {
		// Writes the appendix image where getLocalPath expects it, so the page must reference the
		// local file.
		String local = FilePathHelper.getLocalPath(NEWS + "101_1.jpg", 1, ctx);
		FileHelper.writeFile(local, "x", "utf-8");
		DocumentDetailActivity a = start(DocumentDetailActivity.class, doc(101, "101.xml"), "showotherinfo");
		ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webview));
		TextView name = a.findViewById(R.id.doc_detail_channel_name);
		// Loading runs in the background; waitFor idles the main looper until both the page data
		// and the channel name appear.
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null && "要闻".contentEquals(name.getText()));
		// The base URL is the root folder, so relative references such as the css and js files
		// resolve there.
		assertEquals("file://" + FilePathHelper.getRootFilePath() + "/", web.getLastLoadDataWithBaseURL().baseUrl);
		String html = web.getLastLoadDataWithBaseURL().data;
		for (String s : new String[] { "default.css", "default.js", "全市经济运行平稳", "2012-12-01 08:00", "示例日报",
				"<p>前三季度全市经济运行总体平稳。</p>", "<img src=\"file://" + local + "\"" })
			assertTrue(s, html.contains(s));
		// Opening a detail page records exactly one history row.
		assertEquals(1, rows("article_tb", 101));
	}

	@Test
	public void detailWithoutAppendixOrInfoAndShtmlLoadsAsIs() throws Exception {
		// Without the showotherinfo flag, the source text must be absent, and with no appendix no
		// image tag appears.
		DocumentDetailActivity a = start(DocumentDetailActivity.class, doc(105, "105.xml"), null);
		ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webview));
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		String html = web.getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<p>正文105。</p>"));
		assertFalse(html.contains("示例日报") || html.contains("<img"));
		// A .shtml document is loaded by URL instead of being rendered, yet it still records
		// history.
		a = start(DocumentDetailActivity.class, doc(104, "104.shtml"), "showotherinfo");
		assertEquals(NEWS + "104.shtml", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(1, rows("article_tb", 104));
	}

	@Test
	public void webPageLoadsUrlShowsPushTitleAndReturnsOne() {
		// The ispush flag makes the header show the push title. The return button must finish the
		// page with result code 1.
		DocWebViewActivity a = start(DocWebViewActivity.class, doc(102, "102.html"), "ispush");
		assertEquals(NEWS + "102.html", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("消息推送", ((TextView) a.findViewById(R.id.doc_detail_channel_name)).getText().toString());
		a.findViewById(R.id.doc_detail_return_btn).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void fileDocShowsTitleLinkedToFile() {
		FileDocActivity a = start(FileDocActivity.class, doc(103, "103.pdf"), null);
		TextView link = a.findViewById(R.id.filedoc);
		assertEquals("标题103", link.getText().toString());
		// The link span over the title must point at the file URL.
		assertEquals(NEWS + "103.pdf", ((Spanned) link.getText()).getSpans(0, 5, URLSpan.class)[0].getURL());
	}

	@Test
	public void collectThenUncollectKeepsTableImageAndListInStep() {
		CollectionsListActivity list = Robolectric.buildActivity(CollectionsListActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.collections_listview);
		CollectionsListActivity.openDocDetailPage(list, doc(102, "102.html"));
		// Keeps the exact intent the list started, so the results below can be matched to it.
		Intent open = shadowOf(list).getNextStartedActivity();
		DocWebViewActivity page = Robolectric.buildActivity(DocWebViewActivity.class, open).setup().get();
		ImageView btn = page.findViewById(R.id.collection_btn);
		// The first click stores a row and switches to the yellow icon.
		btn.performClick();
		assertEquals(1, rows("collections_tb", 102));
		assertEquals(R.drawable.collection_yellow, shadowOf(btn.getDrawable()).getCreatedFromResId());
		// Result code 1 makes the list reload, and it then shows the collected title.
		shadowOf(list).receiveResult(open, 1, null);
		assertEquals("标题102", ((TextView) listView.getAdapter().getView(0, null, listView)).getText().toString());
		listView.performItemClick(null, 0, 0); // a tap opens it again
		assertEquals(DocWebViewActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// A second click on the same page removes the row and restores the dark icon; the next
		// result leaves the list empty.
		btn.performClick();
		assertEquals(0, rows("collections_tb", 102));
		assertEquals(R.drawable.collection_dark, shadowOf(btn.getDrawable()).getCreatedFromResId());
		shadowOf(list).receiveResult(open, 1, null);
		assertEquals(0, listView.getAdapter().getCount());
	}
}
