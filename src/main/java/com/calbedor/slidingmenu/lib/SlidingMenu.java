/*
 * Lays the menu view under the content view and slides the content sideways by m_nOffset. The
 * offset is 0 when closed and plus or minus the menu width when open, depending on the mode.
 * Touches are tracked across onInterceptTouchEvent and onTouchEvent through a shared down
 * position, offset and drag flags. A down decides whether a drag may start, a move past the touch
 * slop starts dragging, and up or cancel snaps the menu open or closed. setContent and setMenu
 * must both run before the first measure, layout or toggle, since those use both views.
 */
package com.calbedor.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单：菜单在下层（mode 0 左侧，1 右侧），内容在上层，打开时内容移开菜单的宽度。
 * 横向滑动打开或关闭：关闭时从边缘（触摸模式 0）或任意处（1）开始，打开时在内容上开始；
 * 松手时过半即打开，否则关闭；打开时点一下内容即关闭。
 */
public class SlidingMenu extends ViewGroup {
	private View m_oBehind, m_oAbove;
	/**
	 * m_nMode 1 puts the menu on the right, any other value on the left. m_nTouchMode 1 lets a
	 * closed menu be dragged from anywhere; otherwise the drag must start within
	 * m_nMarginThreshold pixels of the menu's edge.
	 */
	private int m_nMode, m_nBehindWidth, m_nTouchMode, m_nMarginThreshold;
	/**
	 * Minimum movement in pixels before a move counts as a drag.
	 */
	private final int m_nTouchSlop;
	/** 内容的偏移：0 为关闭；m_nDownOffset 为按下时的偏移 */
	private int m_nOffset, m_nDownOffset;
	private float m_fDownX, m_fDownY;
	private boolean m_bCanDrag, m_bDragging;

	public SlidingMenu(Context context) {
		super(context);
		m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		m_oAbove = view;
		addView(view);
	}

	public void setMenu(View view) {
		m_oBehind = view;
		view.setVisibility(INVISIBLE);
		// The menu is hidden while closed and inserted at index 0, so it is drawn beneath the
		// content.
		addView(view, 0);
	}

	public void setMode(int mode) {
		m_nMode = mode;
	}

	public void setBehindWidthRes(int resId) {
		m_nBehindWidth = getResources().getDimensionPixelSize(resId);
		// The width feeds both measuring and layout, so a new layout pass is requested.
		requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		m_nTouchMode = mode;
	}

	public void setTouchmodeMarginThreshold(int px) {
		m_nMarginThreshold = px;
	}

	public void toggle() {
		setOffset(m_nOffset == 0 ? openOffset() : 0);
	}

	private int openOffset() {
		// A right-side menu opens by moving the content left, hence the negative width. With width
		// 300, mode 1 gives -300 and other modes give 300.
		return m_nMode == 1 ? -m_nBehindWidth : m_nBehindWidth;
	}

	private void setOffset(int offset) {
		m_nOffset = offset;
		m_oBehind.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
		// offsetLeftAndRight takes a delta, so the current left is subtracted to land at the
		// absolute offset without a layout pass.
		m_oAbove.offsetLeftAndRight(offset - m_oAbove.getLeft());
		invalidate();
	}

	/** 拖动后的偏移，限制在关闭与打开之间 */
	private int dragOffset(MotionEvent ev) {
		int offset = m_nDownOffset + (int) (ev.getX() - m_fDownX);
		// Clamps between 0 and openOffset, whichever sign it has. Example: left mode, width 300,
		// down offset 0; a finger move of +400 is clamped to 300, and a move of -50 is clamped to
		// 0.
		return Math.max(Math.min(offset, Math.max(0, openOffset())), Math.min(0, openOffset()));
	}

	/** 横向移动过了 touch slop，且朝可以移动的方向时开始拖动 */
	private boolean startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - m_fDownX);
		if (m_bCanDrag && !m_bDragging && dx > m_nTouchSlop && dx > Math.abs(ev.getY() - m_fDownY)) {
			// A move past the slop that cannot change the offset, such as dragging a closed left
			// menu further left, does not start a drag, so children keep the gesture.
			m_bDragging = dragOffset(ev) != m_nDownOffset;
		}
		return m_bDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownX = ev.getX();
			m_fDownY = ev.getY();
			m_nDownOffset = m_nOffset;
			m_bDragging = false;
			// x is measured from the content's current left edge.
			float x = m_fDownX - m_oAbove.getLeft();
			if (m_nOffset != 0) {
				// While open, a drag may only start from a touch inside the shifted content.
				m_bCanDrag = x >= 0 && x < m_oAbove.getWidth();
			} else {
				// While closed, touch mode 1 accepts any x. Otherwise a right menu needs x within
				// the threshold of the right edge and a left menu within the threshold of the left
				// edge. Example: width 1080, threshold 40, mode 1; x 1050 qualifies and x 1000
				// does not.
				m_bCanDrag = m_nTouchMode == 1 || (m_nMode == 1 ? x >= getWidth() - m_nMarginThreshold
						: x <= m_nMarginThreshold);
			}
			// 打开时按在内容上：由本视图处理（拖动或点击关闭）
			return m_nOffset != 0 && m_bCanDrag;
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		}
		return m_bDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claims the down only when a drag may follow; returning false lets the rest of the
			// gesture go elsewhere.
			return m_bCanDrag;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				setOffset(dragOffset(ev));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// An up without a drag, such as a tap on open content, closes the menu. After a drag,
			// more than half the width snaps fully open. Example with width 300: a release at 160
			// opens and a release at 150 closes.
			setOffset(m_bDragging && Math.abs(m_nOffset) > m_nBehindWidth / 2 ? openOffset() : 0);
			m_bDragging = false;
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		m_oAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		// The menu is measured at its fixed width and the content at the full width.
		m_oBehind.measure(MeasureSpec.makeMeasureSpec(m_nBehindWidth, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// In right mode the menu sits flush with the right edge.
		int left = m_nMode == 1 ? r - l - m_nBehindWidth : 0;
		m_oBehind.layout(left, 0, left + m_nBehindWidth, b - t);
		// The content is laid out at the current offset, so a relayout keeps an open menu open.
		m_oAbove.layout(m_nOffset, 0, m_nOffset + r - l, b - t);
	}
}
