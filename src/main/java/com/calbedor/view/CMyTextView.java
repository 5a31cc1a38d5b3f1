/*
 * Reads android:maxLength from the layout attributes (0 when absent) and offers a static
 * truncation helper. Example: filterString("abcdefg", 5) gives "abcd…", keeping the total at five
 * characters.
 */
package com.calbedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 按布局中的android:maxLength截断显示的文本 */
public class CMyTextView extends TextView {
	private int m_nMaxLength;

	public CMyTextView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		m_nMaxLength = _attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 0);
	}

	/** 布局设置的最大长度，0为不限 */
	public int getMaxLength() {
		return m_nMaxLength;
	}

	/** 超过_max个字符时截断并以…结尾 */
	public static String filterString(String _text, int _max) {
		if (_text == null || _max <= 0 || _text.length() <= _max) {
			return _text;
		}
		return _text.substring(0, _max - 1) + "…";
	}
}
