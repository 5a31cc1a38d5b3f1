package com.calbedor.util;

import java.io.File;
import java.io.FileOutputStream;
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
			byte[] data = FileHelper.readBytes(conn.getInputStream());
			File f = new File(_localPath);
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			CMyLog.i("HttpClient", _url + ": " + e);
			return false;
		}
	}
}
