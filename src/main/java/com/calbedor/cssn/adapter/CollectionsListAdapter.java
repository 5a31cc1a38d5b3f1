/*
 * Adapter that shows each document's title as one simple_list_item_1 row. It reads the caller's
 * list directly, so the caller must call notifyDataSetChanged after changing that list.
 */
package com.calbedor.cssn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.persistent.Document;

import java.util.List;

/**
 * 收藏列表：显示文档标题
 */
public class CollectionsListAdapter extends BaseAdapter {
	private Context m_oContext;
	/**
	 * The list passed in is kept as is and shared with the caller, so changes the caller makes
	 * show up on the next refresh.
	 */
	private List<Document> m_oDocuments;

	public CollectionsListAdapter(Context _context, List<Document> _documents) {
		m_oContext = _context;
		m_oDocuments = _documents;
	}

	@Override
	public int getCount() {
		return m_oDocuments.size();
	}

	@Override
	public Object getItem(int _position) {
		return m_oDocuments.get(_position);
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		// A recycled view is cast straight back to TextView; this works because simple_list_item_1
		// has a TextView as its root.
		TextView view = (TextView) _convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(m_oContext).inflate(
					android.R.layout.simple_list_item_1, _parent, false);
		}
		view.setText(m_oDocuments.get(_position).getTitle());
		return view;
	}
}
