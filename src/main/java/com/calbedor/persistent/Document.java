/*
 * Holds one entry of a document list: id, title, URL, icon and channel id, set only by the
 * constructor. It is Serializable so it can travel as an Intent extra, as PushService and the
 * tests do under the "doc" key.
 */
package com.calbedor.persistent;

import java.io.Serializable;

/** 文档 */
public class Document implements Serializable {
	private int id;
	private String title;
	private String url;
	private String icon;
	private String channelId;

	public Document(int _id, String _title, String _url, String _icon, String _channelId) {
		id = _id;
		title = _title;
		url = _url;
		icon = _icon;
		channelId = _channelId;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public String getChannelId() {
		return channelId;
	}
}
