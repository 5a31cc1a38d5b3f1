/*
 * Holds one app-wide constant: how many channels the bottom navigation shows.
 */
package com.calbedor.util;

public class AppConstants {
	/** 底部导航最多显示的栏目数 */
	public static final int CHANNEL_NAV_SHOW_NUM = 4;
}
