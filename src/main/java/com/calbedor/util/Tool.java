/*
 * App-wide helpers for clearing and sizing the cache, reading the offline flag, checking
 * connectivity, and the about and exit actions. isOnline is the gate the other classes check
 * before downloading: it holds only when offline mode is off and the active network is connected.
 * clearCacheData deletes everything inside the project folder and the app cache folder but keeps
 * the folders themselves. It then broadcasts so the settings page can refresh the size it shows.
 */
package com.calbedor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbedor.cssn.AboutActivity;
import com.calbedor.cssn.ActivityManager;
import com.calbedor.cssn.SettingActivity;
import com.calbedor.cssn.manage.SysSettingHelper;

import java.io.File;

public class Tool {
	/** 清空项目目录与应用缓存，并通知设置页面更新缓存大小 */
	public static void clearCacheData(Context _context) {
		deleteChildren(new File(FilePathHelper.getProjectFilePath()));
		deleteChildren(_context.getCacheDir());
		_context.sendBroadcast(new Intent(SettingActivity.UPDATE_CACHE_SIZE_ACTION));
	}

	private static void deleteChildren(File _dir) {
		// A null argument, or a path that is not a directory, yields null here, which ends the
		// recursion.
		File[] files = _dir == null ? null : _dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteChildren(f);
				// Children are removed before their folder, so the folder is empty when it is
				// deleted; failed deletions are ignored.
				f.delete();
			}
		}
	}

	private static long size(File _f) {
		// For a file this is its length; for a folder it is replaced by the sum of its contents.
		long n = _f.length();
		File[] files = _f.listFiles();
		if (files != null) {
			n = 0;
			for (File f : files) {
				n += size(f);
			}
		}
		return n;
	}

	/** 项目目录大小，如 0b、512b、1.5K、2.3M */
	public static String getCacheSize() {
		long n = size(new File(FilePathHelper.getProjectFilePath()));
		if (n < 1024) {
			// Example: 1536 bytes gives 1.5K and 3145728 bytes gives 3.0M.
			return n + "b";
		}
		if (n < 1024 * 1024) {
			return String.format("%.1fK", n / 1024.0);
		}
		return String.format("%.1fM", n / 1024.0 / 1024.0);
	}

	public static boolean isOffline(Context _context) {
		return SysSettingHelper.isOffline(_context);
	}

	public static void setOffline(Context _context, boolean _offline) {
		// The flag is stored as the string "1" or "0".
		SysSettingHelper.saveOffline(_context, _offline ? "1" : "0");
	}

	/** 是否有可用网络 */
	public static boolean checkNetWork(Context _context) {
		ConnectivityManager cm = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network.
		return info != null && info.isConnected();
	}

	/** 下载的条件：不是离线模式且有网络 */
	public static boolean isOnline(Context _context) {
		return !isOffline(_context) && checkNetWork(_context);
	}

	public static void showAbout(Activity _activity) {
		_activity.startActivity(new Intent(_activity, AboutActivity.class));
	}

	/** 确认后关闭当前页面及ActivityManager中的所有页面 */
	public static void exit(final Activity _activity) {
		new AlertDialog.Builder(_activity).setTitle("退出").setMessage("确定退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes this activity first, then every activity tracked by
						// ActivityManager; cancel only dismisses the dialog.
						_activity.finish();
						ActivityManager.getInstance().finishAll();
					}
				}).setNegativeButton("取消", null).show();
	}
}
