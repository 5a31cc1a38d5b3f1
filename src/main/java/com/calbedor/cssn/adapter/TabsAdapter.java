/*
 * Keeps a TabHost and a ViewPager in step. addTab stores a fragment class and arguments for each
 * tab and gives the tab a blank content view, and getItem creates the fragment for a position. A
 * tab change moves the pager and centres the tab in the scroll view, and a page selection moves
 * the tab. updateTouchMode sets the sliding menu's touch mode to 1 on the last tab and to 0
 * elsewhere. removeAllTabs detaches the pager, removes cached page fragments, clears everything,
 * and reattaches.
 */
package com.calbedor.cssn.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;

import com.calbedor.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道导航（TabHost）与频道页面（ViewPager）保持一致：选中的频道滚动到导航栏中间；
 * 最后一页上任意处横滑都可打开右侧菜单，其余页只在边缘。
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {
	private final FragmentActivity m_oActivity;
	private final TabHost m_oTabHost;
	private final ViewPager m_oViewPager;
	private final HorizontalScrollView m_oScrollView;
	private final SlidingMenu m_oSlidingMenu;
	/**
	 * m_oClasses and m_oArgs are parallel by position, and their size is the page count.
	 */
	private final List<Class<?>> m_oClasses = new ArrayList<Class<?>>();
	private final List<Bundle> m_oArgs = new ArrayList<Bundle>();

	public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager,
			HorizontalScrollView scrollView, SlidingMenu slidingMenu) {
		super(activity.getSupportFragmentManager());
		m_oActivity = activity;
		m_oTabHost = tabHost;
		m_oViewPager = pager;
		m_oScrollView = scrollView;
		m_oSlidingMenu = slidingMenu;
		// The constructor registers itself for tab and page events and attaches itself to the
		// pager at once.
		m_oTabHost.setOnTabChangedListener(this);
		m_oViewPager.setAdapter(this);
		m_oViewPager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec spec, Class<?> fragmentClass, Bundle args, View indicator) {
		// 页面内容由 ViewPager 显示，标签页只需一个空视图
		spec.setIndicator(indicator).setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(m_oActivity);
			}
		});
		m_oClasses.add(fragmentClass);
		m_oArgs.add(args);
		m_oTabHost.addTab(spec);
		// updateTouchMode runs after the count changes, because which tab is last depends on the
		// new count.
		notifyDataSetChanged();
		updateTouchMode();
	}

	public void removeAllTabs() {
		// The lists are still full at this point, so getCount in the loop below covers every old
		// position.
		m_oViewPager.setAdapter(null);
		// FragmentPagerAdapter 按位置（标签 android:switcher:页面id:位置）找回已建的页面：
		// 移除旧的，重建后每页才是自己频道的新页面
		FragmentManager fm = m_oActivity.getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		for (int i = 0; i < getCount(); i++) {
			// For example, a pager with id 5 has its page at position 2 tagged
			// android:switcher:5:2.
			Fragment f = fm.findFragmentByTag("android:switcher:" + m_oViewPager.getId() + ":" + i);
			if (f != null) {
				t.remove(f);
			}
		}
		// The removal is allowed even after state is saved, and executePendingTransactions applies
		// it now so that reattaching cannot find the old fragments.
		t.commitAllowingStateLoss();
		fm.executePendingTransactions();
		m_oClasses.clear();
		m_oArgs.clear();
		m_oTabHost.clearAllTabs();
		// After reattaching, the count is 0 until addTab is called again.
		m_oViewPager.setAdapter(this);
	}

	@Override
	public int getCount() {
		return m_oClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Each call creates a new fragment from the stored class name and that position's
		// arguments.
		return Fragment.instantiate(m_oActivity, m_oClasses.get(position).getName(), m_oArgs.get(position));
	}

	@Override
	public void onTabChanged(String tabId) {
		// The position comes from the TabHost itself, and tabId is not used.
		int position = m_oTabHost.getCurrentTab();
		m_oViewPager.setCurrentItem(position);
		updateTouchMode();
		final View tab = m_oTabHost.getTabWidget().getChildTabViewAt(position);
		// 布局之后再滚动，使选中的频道居中
		m_oScrollView.post(new Runnable() {
			@Override
			public void run() {
				// Centring example: a tab at left 400 with width 100 in a scroll view 300 wide
				// scrolls to 400 - (300 - 100) / 2 = 300. The post waits until layout has run so
				// the widths are measured.
				m_oScrollView.smoothScrollTo(tab.getLeft() - (m_oScrollView.getWidth() - tab.getWidth()) / 2, 0);
			}
		});
	}

	@Override
	public void onPageSelected(int position) {
		// Changing the tab fires onTabChanged, which sets the pager to this same position, so the
		// two listeners settle after one round.
		m_oTabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void updateTouchMode() {
		// For example, with 5 tabs and tab 4 selected the mode is 1; any other tab gives 0.
		m_oSlidingMenu.setTouchModeAbove(m_oTabHost.getCurrentTab() == getCount() - 1 ? 1 : 0);
	}
}
