/*
 * Shows a titled point on a web map. onCreate makes a WebView with JavaScript enabled the whole
 * page, then loads a marker page URL built from the title, latitude and longitude extras.
 */
package com.calbedor.cssn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在百度网页地图上标出一个点及其标题（extras: title、latitude、longitude）。
 * 地图服务本身不在此重建：这是它的替身，只打开它的网页地图。
 */
public class BaiduMapsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		WebView oWebView = new WebView(this);
		oWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		oWebView.setWebViewClient(new WebViewClient());
		setContentView(oWebView);
		Intent oIntent = getIntent();
		// The title is URL-encoded once here and the same value is used for both the title and
		// content parameters.
		String sTitle = Uri.encode(oIntent.getStringExtra("title"));
		// Missing coordinate extras fall back to 0, which gives location=0.0,0.0.
		oWebView.loadUrl("http://api.map.baidu.com/marker?location=" + oIntent.getDoubleExtra("latitude", 0) + ","
				+ oIntent.getDoubleExtra("longitude", 0) + "&title=" + sTitle + "&content=" + sTitle + "&output=html");
	}
}
