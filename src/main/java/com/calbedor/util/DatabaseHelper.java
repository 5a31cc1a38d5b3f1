/*
 * Opens cssn.db at schema version 1. On first creation it builds collections_tb and article_tb,
 * which have identical columns: document id, url, name and channel id. DocumentService reads
 * favourites from collections_tb.
 */
package com.calbedor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 收藏表collections_tb与浏览记录表article_tb */
public class DatabaseHelper extends SQLiteOpenHelper {
	public DatabaseHelper(Context _context) {
		super(_context, "cssn.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		_db.execSQL("CREATE TABLE collections_tb (document_id INTEGER, url TEXT, name TEXT, channel_id INTEGER)");
		_db.execSQL("CREATE TABLE article_tb (document_id INTEGER, url TEXT, name TEXT, channel_id INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int _old, int _new) {
	}
}
