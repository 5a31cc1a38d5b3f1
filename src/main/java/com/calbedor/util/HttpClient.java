/*
 * Fetches a URL into a local file with a 10 s connect timeout and a 20 s read timeout. It returns
 * false on a non-200 status or any exception, which is logged. The body is fully buffered before
 * writing, so a failed read leaves the old file untouched.
 */
package com.calbedor.util;

import java.net.HttpURLConnection;
import java.net.URL;

/** 下载 */
public class HttpClient {
	/** 把url的内容保存到本地文件，成功返回true */
	public static boolean post(String _url, String _localPath) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			FileHelper.writeBytes(_localPath, FileHelper.readBytes(conn.getInputStream()));
			return true;
		} catch (Exception e) {
			CMyLog.i("HttpClient", _url + ": " + e);
			return false;
		}
	}
}
