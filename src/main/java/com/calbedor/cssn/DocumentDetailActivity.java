/*
 * Shows one news document. initWebView records the document in browsing history, then passes
 * non-xml URLs to the parent loader. For .xml URLs it fetches the detail on a background thread,
 * builds the HTML with toHtml, and loads it on the UI thread with the local root folder as base
 * URL. Relative resources such as default.css and default.js then load from that folder.
 */
package com.calbedor.cssn;

import android.os.Bundle;
import android.webkit.WebView;

import com.calbedor.cssn.db.ArticleService;
import com.calbedor.persistent.Appendix;
import com.calbedor.persistent.DetailDocument;
import com.calbedor.persistent.Document;
import com.calbedor.service.DocumentService;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;

/**
 * 新闻文档详细页面：xml文档取详细信息后生成页面显示，shtml/shtm直接加载；标题栏和收藏继承自DocWebViewActivity
 */
public class DocumentDetailActivity extends DocWebViewActivity {

	@Override
	protected void initWebView(final String url) {
		Bundle bundle = getIntent().getExtras();
		final Document doc = (Document) bundle.getSerializable("doc");
		final boolean showOtherInfo = bundle.getBoolean("showotherinfo");
		// The channel id arrives as a string, and a non-numeric value throws here before anything
		// is recorded.
		final int channelId = Integer.parseInt(doc.getChannelId());
		// 记录浏览历史
		ArticleService.insert(this, doc);
		// History has already been recorded at this point, so shtml, shtm and xml pages all count
		// as viewed.
		if (!url.endsWith(".xml")) {
			super.initWebView(url);
			return;
		}
		final WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 下载（或读取本地缓存）详细信息在线程中进行，页面在主线程中加载
		new Thread() {
			@Override
			public void run() {
				try {
					// Any failure in fetching or building the page is only printed, and the
					// WebView is left empty.
					DetailDocument detail = new DocumentService(getApplicationContext())
							.getDetailDocument(channelId, doc.getId(), url, false);
					final String html = toHtml(detail, channelId, showOtherInfo);
					// WebView calls must run on the UI thread, so the finished HTML is handed back
					// through runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadDataWithBaseURL("file://" + FilePathHelper.getRootFilePath() + "/",
									html, "text/html", "utf-8", null);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 生成页面：标题、时间和来源（showOtherInfo时）、正文、附件图片（有本地副本时用本地副本）
	 */
	private String toHtml(DetailDocument _detail, int _channelId, boolean _showOtherInfo) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"/>"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\"default.css\"/>"
				+ "<script type=\"text/javascript\" src=\"default.js\"></script></head><body>");
		sb.append("<h1>").append(_detail.getTitle()).append("</h1>");
		if (_showOtherInfo) {
			sb.append("<div class=\"info\">").append(_detail.getTime()).append("&nbsp;&nbsp;")
					.append(_detail.getSource()).append("</div>");
		}
		sb.append("<div class=\"content\">").append(_detail.getContent()).append("</div>");
		// Adds one image paragraph per appendix. For each one, the local copy under this channel's
		// folder is used when that file exists; otherwise the remote URL is used as given.
		for (Appendix appendix : _detail.getAppendix()) {
			String src = appendix.getURL();
			String path = FilePathHelper.getLocalPath(src, _channelId, this);
			if (FileHelper.fileExists(path)) {
				src = "file://" + path;
			}
			sb.append("<p class=\"appendix\"><img src=\"").append(src).append("\"/></p>");
		}
		return sb.append("</body></html>").toString();
	}
}
