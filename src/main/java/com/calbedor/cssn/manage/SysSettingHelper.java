/*
 * Keeps app settings in the private SharedPreferences file wcmsettings, stored as strings except
 * the push sleep time, which is stored as a long. The server address and push sleep time getters
 * return fixed values instead of reading the file.
 */
package com.calbedor.cssn.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.util.StringHelper;

import java.io.File;

public class SysSettingHelper
{
	public static final String SETTING_FILE_NAME = "wcmsettings";

	public static final String WCMADDRESS = "wcmaddress";
	public static final String OFFLINE = "offline";
	public static final String AUTOPUSH = "autopush";
	public static final String PUSH_SLEEPTIME = "sleeptime";

	/**
	 * Stored text values for the offline setting: isOffline is true only when the saved text
	 * parses to 1.
	 */
	private static final int ONLINE_STATUS = 0;
	private static final int OFFLINE_STATUS = 1;

	//获取服务器地址（固定值，不读取已保存的设置）
	public static String getWCMAddress(Context _context)
	{
		String wcmAddress = "http://m.portal.example";
		// File.separator is "/" on Android, and the result is passed through
		// StringHelper.setStrEndWith with it.
		return StringHelper.setStrEndWith(wcmAddress, File.separator);
	}
	
	//保存本地服务器地址
	public static void saveWCMAddress(Context _context, String _wcmAddress)
	{
		SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(WCMADDRESS, _wcmAddress);
		// commit writes synchronously and blocks until the file is saved.
		editor.commit();
	}

	//判断是否离线浏览
	public static boolean isOffline(Context _context)
	{
		SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME, Context.MODE_PRIVATE);
		// With nothing saved the default "0" gives false; a saved value that is not an integer
		// makes parseInt throw NumberFormatException.
		String sOffLine = setting.getString(OFFLINE, String.valueOf(ONLINE_STATUS));
		return Integer.parseInt(sOffLine) == OFFLINE_STATUS;
	}
	
	//保存离线设置值
	public static void saveOffline(Context _context, String _offline)
	{
		SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(OFFLINE, _offline);
		editor.commit();
	}

	//判断是否自动推送
	public static boolean isAutoPush(Context _context)
	{
		SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME, Context.MODE_PRIVATE);
		String sAutoPush = setting.getString(AUTOPUSH, "1");
		// Defaults to "1", so auto push counts as on until another value is saved; the saved text
		// is compared with 1, the same constant used for offline.
		return Integer.parseInt(sAutoPush) == OFFLINE_STATUS;
	}
	
	//保存自动推送设置值
	public static void saveAutoPush(Context _context, String _autopush)
	{
		SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(AUTOPUSH, _autopush);
		editor.commit();
	}
	
	//获取推送时间
	public static Long getPushSleepTime(Context _context)
	{
		// Returns 10000 on every call; the value saved by setPushSleepTime is not read here.
		return 10000L;
	}
	
	//保存推送时间	
	public static void setPushSleepTime(Context _context, Long _pushSleepTime)
	{
		SharedPreferences setting = _context.getSharedPreferences(SETTING_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putLong(PUSH_SLEEPTIME, _pushSleepTime);
		editor.commit();
	}
}
