/*
 * Holds one parsed document detail: title, time, source, body content and appendix list. Values
 * are set only in the constructor, which DocumentService.getDetailDocument fills from a cached XML
 * file, and are read back through getters.
 */
package com.calbedor.persistent;

import java.util.List;

/** 文档详细信息 */
public class DetailDocument {
	private String title;
	private String time;
	private String source;
	private String content;
	private List<Appendix> appendix;

	public DetailDocument(String _title, String _time, String _source, String _content, List<Appendix> _appendix) {
		title = _title;
		time = _time;
		source = _source;
		content = _content;
		appendix = _appendix;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getSource() {
		return source;
	}

	public String getContent() {
		return content;
	}

	public List<Appendix> getAppendix() {
		return appendix;
	}
}
