/*
 * Builds every local path under external storage: the project folder calbedor, the root folder
 * cssn inside it, and one folder per channel id. Example: a URL ending in /news/101.xml for
 * channel 1 gives root/1/101.xml.
 */
package com.calbedor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** 本地文件路径 */
public class FilePathHelper {
	public static String getProjectFilePath() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "calbedor";
	}

	public static String getRootFilePath() {
		return getProjectFilePath() + File.separator + "cssn";
	}

	/** 文档、图片、附件在栏目目录下的本地路径：root/栏目id/文件名 */
	public static String getLocalPath(String _url, int _channelId, Context _context) {
		return getRootFilePath() + File.separator + _channelId + File.separator
				+ _url.substring(_url.lastIndexOf('/') + 1);
	}
}
