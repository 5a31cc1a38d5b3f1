/*
 * A custom view that draws one grey dashed vertical stroke. onDraw builds a fresh Paint and Path
 * on every call and strokes from (0,0) to (0,50) with a DashPathEffect.
 */
package com.calbedor.cssn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义虚线
 */

public class DashLine extends View {
	public DashLine(Context _context) {
		super(_context);
	}

	public DashLine(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}

	@Override
	protected void onDraw(Canvas _canvas) {
		// 定义画笔
		Paint paint = new Paint();
		// 设置画笔的类型为STROKE
		paint.setStyle(Paint.Style.STROKE);
		// 设置画笔颜色(灰色)
		paint.setColor(Color.GRAY);

		// 新建一条路径
		Path path = new Path();
		// 设置路径的起点
		path.moveTo(0, 0);
		// 连接到一个点
		path.lineTo(0, 50);

		// 虚线效果：线段长5，空白长2，相位偏移1
		PathEffect effect = new DashPathEffect(new float[] { 5, 2 }, 1);

		// The stroke is fixed at 50 units down the left edge whatever the view's measured size, so
		// a taller view leaves the rest blank.
		paint.setPathEffect(effect);
		_canvas.drawPath(path, paint);
	}
}
