/*
 * Maps list type names to activity class names read from the asset listtype.xml: the n attribute
 * of each type element maps to its c attribute. getActivityClass loads the map on first use and
 * resolves the class name with Class.forName.
 */
package com.calbedor.listtype;

import android.content.Context;

import com.calbedor.util.XMLHelper;

import org.w3c.dom.Element;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/** 栏目类型与列表页面的对应，见assets/listtype.xml */
public class ListTypeHelper {
	/**
	 * Static and shared process-wide; if several types share a name, the later entry overwrites
	 * the earlier one.
	 */
	private static Map<String, String> m_oListTypes = new HashMap<String, String>();

	public static void loadListTypeInfo(Context _context) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(_context.getAssets().open("listtype.xml")).getDocumentElement();
		for (Element e : XMLHelper.elements(root, "type")) {
			m_oListTypes.put(e.getAttribute("n"), e.getAttribute("c"));
		}
	}

	public static Class getActivityClass(Context _context, String _type) throws Exception {
		// Loading happens only while the map is empty, so a file with no type elements is read
		// again on every call.
		if (m_oListTypes.isEmpty()) {
			loadListTypeInfo(_context);
		}
		// An unknown type gives a null name, and Class.forName then throws NullPointerException.
		return Class.forName(m_oListTypes.get(_type));
	}
}
