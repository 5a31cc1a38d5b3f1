/*
 * Stacks a zero-height header above its own list. A downward drag started while the list is at the
 * top grows the header by half the finger distance. Releasing at or beyond a 60 dp threshold holds
 * the header at the threshold, marks refreshing and calls the listener; onRefreshComplete must
 * then be called to store the time and collapse the header. While refreshing, or before a listener
 * is set, touches are left to the list. setRefreshView must run before setOnRefreshListener,
 * because showing the time reads the header.
 */
package com.calbedor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.cssn.R;

/**
 * 下拉刷新列表：列表在顶部时下拉超过阈值后松开即刷新，上次刷新时间按key保存并显示在头部
 */
public class CMyRefreshListView extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private CMyListView m_oListView;
	private View m_oHeader;
	private OnRefreshListener m_oListener;
	private SharedPreferences m_oPrefs;
	private String m_sKey;
	private float m_fDownY;
	private boolean m_bRefreshing = false;
	/**
	 * 60 dp in pixels. Example: density 2 gives 120 px, which a 240 px drag reaches because the
	 * pull is halved.
	 */
	private final int m_nThreshold = (int) (60 * getResources().getDisplayMetrics().density);

	public CMyRefreshListView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		setOrientation(VERTICAL);
		m_oPrefs = _context.getSharedPreferences("refresh_time", Context.MODE_PRIVATE);
		m_oListView = new CMyListView(_context);
		addView(m_oListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return m_oListView;
	}

	/** 设置头部布局（含refresh_tip、refresh_time），初始高度为0 */
	public void setRefreshView(int _layout) {
		m_oHeader = LayoutInflater.from(getContext()).inflate(_layout, this, false);
		// Index 0 puts the header above the list, and height 0 keeps it hidden until a pull.
		addView(m_oHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnRefreshListener(String _key, OnRefreshListener _listener) {
		m_sKey = _key;
		m_oListener = _listener;
		showTime();
	}

	/** 结束刷新：记录时间并收起头部 */
	public void onRefreshComplete() {
		// Ignored unless a refresh was started here, so a stray call records no time.
		if (!m_bRefreshing) {
			return;
		}
		m_bRefreshing = false;
		m_oPrefs.edit().putString(m_sKey, DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis()).toString()).commit();
		showTime();
		setHeaderHeight(0, "下拉刷新");
	}

	private void showTime() {
		((TextView) m_oHeader.findViewById(R.id.refresh_time)).setText("上次更新：" + m_oPrefs.getString(m_sKey, "无"));
	}

	private void setHeaderHeight(int _height, String _tip) {
		// A pull above the down point is negative and is clamped to height 0.
		m_oHeader.getLayoutParams().height = Math.max(_height, 0);
		m_oHeader.requestLayout();
		((TextView) m_oHeader.findViewById(R.id.refresh_tip)).setText(_tip);
	}

	private boolean isListAtTop() {
		// The list counts as at the top when the first item is visible and its top is not scrolled
		// above the list edge; an empty list also counts.
		return m_oListView.getFirstVisiblePosition() == 0
				&& (m_oListView.getChildCount() == 0 || m_oListView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent _event) {
		if (_event.getAction() == MotionEvent.ACTION_DOWN) {
			// A down is never intercepted, so the list still scrolls and clicks; only the start y
			// is kept for the move test.
			m_fDownY = _event.getY();
		}
		// 列表在顶部向下拖动时由本控件接管
		return _event.getAction() == MotionEvent.ACTION_MOVE && m_oListener != null && !m_bRefreshing
				&& _event.getY() - m_fDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && isListAtTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent _event) {
		if (m_oListener == null || m_bRefreshing) {
			return false;
		}
		// Half of the finger travel since the down. Example: down at 100 and now at 400 gives 150.
		int nPull = (int) (_event.getY() - m_fDownY) / 2;
		switch (_event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(nPull, nPull >= m_nThreshold ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			if (nPull >= m_nThreshold) {
				m_bRefreshing = true;
				setHeaderHeight(m_nThreshold, "正在刷新…");
				// The header stays at the threshold height until onRefreshComplete is called.
				m_oListener.onRefresh();
				break;
			}
			// 未超过阈值：与取消相同，收起头部
		case MotionEvent.ACTION_CANCEL:
			setHeaderHeight(0, "下拉刷新");
			break;
		}
		return true;
	}
}
