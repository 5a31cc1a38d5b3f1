/*
 * Makes a FragmentActivity whose whole window is a SlidingMenu. onCreate installs it as the real
 * content view, and the overridden setContentView and setBehindContentView inflate layouts into
 * its content and menu slots. Those calls therefore have to come after super.onCreate.
 */
package com.calbedor.slidingmenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calbedor.slidingmenu.lib.SlidingMenu;

/** 带侧滑菜单的页面：setContentView 的内容与 setBehindContentView 的菜单都放在 SlidingMenu 中 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu m_oSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_oSlidingMenu = new SlidingMenu(this);
		super.setContentView(m_oSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		m_oSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, m_oSlidingMenu, false));
	}

	public void setBehindContentView(int layoutResID) {
		m_oSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, m_oSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return m_oSlidingMenu;
	}

	/** 打开或关闭菜单 */
	public void toggle() {
		m_oSlidingMenu.toggle();
	}
}
