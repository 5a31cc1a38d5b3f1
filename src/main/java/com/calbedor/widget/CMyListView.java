/*
 * Plain ListView subclass that CMyRefreshListView creates in code as its scrolling list.
 */
package com.calbedor.widget;

import android.content.Context;
import android.widget.ListView;

/** CMyRefreshListView中的列表 */
public class CMyListView extends ListView {
	public CMyListView(Context _context) {
		super(_context);
	}
}
