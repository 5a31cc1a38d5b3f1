/*
 * Reads server settings from config.xml in the local root folder. loadConfigInfo downloads a fresh
 * copy when online, then parses the local file so that an unreadable file throws. getConfigInfo
 * parses the local file on every call and returns the v attribute of the first item whose n
 * attribute matches.
 */
package com.calbedor.cssn.manage;

import android.content.Context;

import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.Tool;
import com.calbedor.util.XMLHelper;

import org.w3c.dom.Element;

import java.io.File;

/** 服务器配置 config.xml：&lt;item n="名称" v="值"/&gt; */
public class ServerConfigInfoHelper {
	private static String getConfigPath() {
		return FilePathHelper.getRootFilePath() + File.separator + "config.xml";
	}

	/** 在线时下载config.xml，并检查其可解析 */
	public static void loadConfigInfo(Context _context) throws Exception {
		if (Tool.isOnline(_context)) {
			// The download result is ignored; the parse below checks whatever local copy exists,
			// so offline with an earlier copy still succeeds.
			HttpClient.post(SysSettingHelper.getWCMAddress(_context) + "config.xml", getConfigPath());
		}
		XMLHelper.parse(getConfigPath());
	}

	/** 读取本地配置项，没有时为null */
	public static String getConfigInfo(Context _context, String _key) throws Exception {
		// The file is parsed again on each lookup; if several items share a name, the first one
		// wins.
		for (Element item : XMLHelper.elements(XMLHelper.parse(getConfigPath()), "item")) {
			if (_key.equals(item.getAttribute("n"))) {
				return item.getAttribute("v");
			}
		}
		return null;
	}
}
