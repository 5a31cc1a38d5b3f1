/*
 * Thin DOM wrapper used by both service classes. parse reads a whole file with a default
 * DocumentBuilderFactory and returns the root element. elements collects every descendant with a
 * given tag name, in document order, into a list for for-each loops.
 */
package com.calbedor.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLHelper {
	/** 是否元素节点 */
	public static boolean validate(Node _node) {
		return _node != null && _node.getNodeType() == Node.ELEMENT_NODE;
	}

	/** 解析文件，返回根元素 */
	public static Element parse(String _path) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(_path))
				.getDocumentElement();
	}

	/** 名为_name的子孙元素 */
	public static List<Element> elements(Element _root, String _name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = _root.getElementsByTagName(_name);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}
}
