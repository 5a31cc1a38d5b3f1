/*
 * Reads document lists and document details from XML files cached in each channel's local folder,
 * fetching fresh copies first when Tool.isOnline allows. It also keeps the favourites in memory.
 * collectionsList is static and shared by every instance and caller. queryDocumentsFromDB reloads
 * it from collections_tb, while collectionDoc and unCollectionDoc change only memory, so callers
 * write the database themselves. parseDocuments is also used by PushService to read push.xml.
 * Pages of a channel list are cut from one full parse of documents.xml.
 */
package com.calbedor.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.cssn.manage.SysSettingHelper;
import com.calbedor.persistent.Appendix;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.DetailDocument;
import com.calbedor.persistent.Document;
import com.calbedor.util.DatabaseHelper;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.Tool;
import com.calbedor.util.XMLHelper;

import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 文档列表、文档详细信息与收藏 */
public class DocumentService {
	/**
	 * Number of documents per page in queryDocuments.
	 */
	public static final int PAGE_SIZE = 5;
	/** 收藏的文档，页面与数据库同步维护 */
	public static List<Document> collectionsList = new ArrayList<Document>();
	private Context m_oContext;

	public DocumentService(Context _context) {
		m_oContext = _context;
	}

	/**
	 * Linear scan comparing ids only.
	 */
	public static boolean isInCollections(int _docId) {
		for (Document doc : collectionsList) {
			if (doc.getId() == _docId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * No duplicate check is made, so an id can appear twice; unCollectionDoc removes every copy.
	 */
	public static void collectionDoc(Document _doc) {
		collectionsList.add(_doc);
	}

	public static void unCollectionDoc(Document _doc) {
		// Walks backwards so that removing index i does not shift entries still to be visited;
		// every entry with a matching id is removed.
		for (int i = collectionsList.size() - 1; i >= 0; i--) {
			if (collectionsList.get(i).getId() == _doc.getId()) {
				collectionsList.remove(i);
			}
		}
	}

	/** 从数据库读取收藏 */
	public void queryDocumentsFromDB() {
		SQLiteDatabase db = new DatabaseHelper(m_oContext).getReadableDatabase();
		Cursor c = db.query("collections_tb", new String[] { "document_id", "name", "url", "channel_id" },
				null, null, null, null, null);
		// Cleared only after the query returns, then refilled in table order.
		collectionsList.clear();
		while (c.moveToNext()) {
			// Indexes follow the projection above: 0 is the id, 1 the name used as title, 2 the
			// url and 3 the channel_id read as text. No icon is stored, so it is set to an empty
			// string.
			collectionsList.add(new Document(c.getInt(0), c.getString(1), c.getString(2), "", c.getString(3)));
		}
		c.close();
		db.close();
	}

	/** 解析文档列表文件；_channelId为null时取每个文档的cid */
	public static List<Document> parseDocuments(String _path, String _channelId) throws Exception {
		List<Document> list = new ArrayList<Document>();
		for (Element e : XMLHelper.elements(XMLHelper.parse(_path), "doc")) {
			// Each doc element becomes a Document from attributes id, t, u and i. A missing or
			// non-numeric id throws and aborts the whole list.
			list.add(new Document(Integer.parseInt(e.getAttribute("id")), e.getAttribute("t"), e.getAttribute("u"),
					e.getAttribute("i"), _channelId == null ? e.getAttribute("cid") : _channelId));
		}
		return list;
	}

	/** 栏目的文档：第0页为全部，第n页为第n个PAGE_SIZE条；第0、1页在线时先下载documents.xml */
	public List<Document> queryDocuments(Channel _channel, int _page) throws Exception {
		String sLocal = new ChannelService(m_oContext).getLocalChannelPath(_channel.getId()) + File.separator
				+ "documents.xml";
		// Only pages 0 and 1 trigger a download, so later pages reuse the file fetched for the
		// first page.
		if (_page <= 1 && Tool.isOnline(m_oContext)) {
			HttpClient.post(SysSettingHelper.getWCMAddress(m_oContext) + _channel.getPath() + "documents.xml", sLocal);
		}
		List<Document> list = parseDocuments(sLocal, String.valueOf(_channel.getId()));
		if (_page == 0) {
			return list;
		}
		// Example with 12 documents: page 1 holds items 0 to 4, page 3 holds items 10 and 11, and
		// page 4 has from = 12 and returns an empty list.
		int from = Math.min((_page - 1) * PAGE_SIZE, list.size());
		// The page is copied into a new list, so the result is not a view backed by the full
		// parse.
		return new ArrayList<Document>(list.subList(from, Math.min(from + PAGE_SIZE, list.size())));
	}

	/** 文档详细信息，缓存在栏目目录下；没有缓存或要求刷新时在线下载 */
	public DetailDocument getDetailDocument(int _channelId, int _docId, String _url, boolean _refresh)
			throws Exception {
		// The cache file is named after the last path segment of the URL and sits in the channel
		// folder.
		String sLocal = FilePathHelper.getLocalPath(_url, _channelId, m_oContext);
		// Downloads only when online and either forced or not cached yet. When offline with no
		// cache, the parse below throws because the file is missing.
		if ((_refresh || !FileHelper.fileExists(sLocal)) && Tool.isOnline(m_oContext)) {
			HttpClient.post(_url, sLocal);
		}
		Element root = XMLHelper.parse(sLocal);
		List<Appendix> appendix = new ArrayList<Appendix>();
		// Takes appendix elements from anywhere below the root, keeping only their u attribute.
		for (Element e : XMLHelper.elements(root, "appendix")) {
			appendix.add(new Appendix(e.getAttribute("u")));
		}
		// Only the first content element is used, and with none the body is an empty string.
		// Title, time and source come from the root attributes t, time and src.
		List<Element> content = XMLHelper.elements(root, "content");
		return new DetailDocument(root.getAttribute("t"), root.getAttribute("time"), root.getAttribute("src"),
				content.isEmpty() ? "" : content.get(0).getTextContent(), appendix);
	}
}
