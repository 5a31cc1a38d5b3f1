/*
 * Holds one attachment's URL, set in the constructor and read through getURL.
 */
package com.calbedor.persistent;

/** 文档附件 */
public class Appendix {
	private String url;

	public Appendix(String _url) {
		url = _url;
	}

	public String getURL() {
		return url;
	}
}
