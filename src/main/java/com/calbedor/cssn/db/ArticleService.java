/*
 * Keeps browsing history in the article_tb table: insert adds a row with the document's id, URL,
 * title and channel id, and deleteAll empties the table. Each call opens its own writable database
 * and closes it before returning.
 */
package com.calbedor.cssn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.persistent.Document;
import com.calbedor.util.DatabaseHelper;

/**
 * 浏览记录（article_tb）
 */
public class ArticleService {

	/**
	 * 记录打开的文档
	 */
	public static void insert(Context _context, Document _doc) {
		SQLiteDatabase database = new DatabaseHelper(_context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("document_id", _doc.getId());
		values.put("url", _doc.getUrl());
		values.put("name", _doc.getTitle());
		values.put("channel_id", _doc.getChannelId());
		database.insert("article_tb", null, values);
		database.close();
	}

	/**
	 * 清空浏览记录
	 */
	public static void deleteAll(Context _context) {
		SQLiteDatabase database = new DatabaseHelper(_context).getWritableDatabase();
		// A null where clause deletes every row.
		database.delete("article_tb", null, null);
		database.close();
	}
}
