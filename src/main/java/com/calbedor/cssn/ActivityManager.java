/*
 * Keeps one process-wide list of activities. Callers register each opened activity with
 * addActivity, and finishAll finishes every registered activity in the order it was added and then
 * forgets them all.
 */
package com.calbedor.cssn;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 记录打开的页面，退出时一并关闭 */
public class ActivityManager {
	private static final ActivityManager INSTANCE = new ActivityManager();
	/**
	 * Holds each activity until finishAll clears the list; the class offers no way to remove a
	 * single entry.
	 */
	private final List<Activity> m_oActivities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return INSTANCE;
	}

	public void addActivity(Activity _activity) {
		m_oActivities.add(_activity);
	}

	public void finishAll() {
		for (Activity a : m_oActivities) {
			a.finish();
		}
		m_oActivities.clear();
	}
}
