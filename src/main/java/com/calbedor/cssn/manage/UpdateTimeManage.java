/*
 * Finds update times and decides whether an update is needed. Each getter turns any failure into
 * "". isNeedUpdate then compares the local and server times as plain strings.
 */
package com.calbedor.cssn.manage;

import android.content.Context;

import com.calbedor.persistent.Channel;
import com.calbedor.service.ChannelService;
import com.calbedor.util.FileHelper;
import com.calbedor.util.StringHelper;

/** 更新时间（yyyyMMddHHmmss）的比较 */
public class UpdateTimeManage {
	/** 网站的更新时间，取配置项updatetime */
	public static String getWebSiteServerUpdateTime(Context _context) {
		try {
			String time = ServerConfigInfoHelper.getConfigInfo(_context, "updatetime");
			return time == null ? "" : time;
		} catch (Exception e) {
			return "";
		}
	}

	/** 栏目的更新时间，取栏目的lmt */
	public static String getChannelServerUpdateTime(Context _context, int _channelId) {
		try {
			Channel channel = new ChannelService(_context).findById(_channelId);
			// An unknown channel gives "", which isNeedUpdate never treats as newer than a local
			// time.
			return channel == null ? "" : channel.getLmt();
		} catch (Exception e) {
			return "";
		}
	}

	/** 本地记录的更新时间，没有时为"" */
	public static String getLocalUpdateTime(String _path) {
		try {
			// trim drops surrounding whitespace such as a trailing newline, so the stored time
			// compares cleanly.
			return FileHelper.fileExists(_path) ? FileHelper.readFile(_path, "utf-8").trim() : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** 本地没有记录，或服务器的时间更晚时需要更新 */
	public static boolean isNeedUpdate(String _local, String _server) {
		// Times of the same fixed width sort as strings in time order, so a later server time
		// wins. An empty local time always needs an update, and an empty server time never beats a
		// non-empty local one.
		return StringHelper.isEmpty(_local) || (_server != null && _server.compareTo(_local) > 0);
	}
}
