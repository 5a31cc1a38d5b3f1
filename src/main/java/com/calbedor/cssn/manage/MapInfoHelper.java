/*
 * Reads a map configuration XML file once into a shared static list of MapInfo entries and hands
 * that list to callers. getMapInfo calls loadMapInfo only while the list is empty. loadMapInfo
 * parses the file and asks getBAIDUMapNode for the root child whose n attribute is baidu. It
 * passes each child of that node that passes XMLHelper.validate to analyzeMapNode, which appends
 * one entry per child.
 */
package com.calbedor.cssn.manage;

import android.content.Context;

import com.calbedor.persistent.MapInfo;
import com.calbedor.util.XMLHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MapInfoHelper
{
	/**
	 * Shared by every caller and never cleared here; getMapInfo returns this same list object, so
	 * changes made through it are seen by later callers.
	 */
	public static List<MapInfo> m_oMapInfo = new ArrayList<MapInfo>();

	/**
	 * 返回地图信息，首次调用时加载
	 * 
	 * @param _context
	 * @param _filePath 地图配置文件路径
	 */
	public static List<MapInfo> getMapInfo(Context _context, String _filePath) throws Exception
	{
		// An empty list stands for not loaded yet, so a file that yields no map entries is parsed
		// again on every call.
		if (m_oMapInfo.size() == 0)
		{
			loadMapInfo(_context, _filePath);
		}
		return m_oMapInfo;
	}

	/**
	 * 加载地图信息
	 * @param _context
	 * @param _filePath 地图配置文件路径
	 */
	public static void loadMapInfo(Context _context, String _filePath) throws Exception
	{
		// Entries are appended to the existing list, so calling this directly after a load adds
		// every entry a second time.
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(new File(_filePath));
			Element root = doc.getDocumentElement();

			Node baiduMapNode = getBAIDUMapNode(root);
			if (baiduMapNode != null)
			{
				NodeList mapNodes = baiduMapNode.getChildNodes();
				for (int i = 0; i < mapNodes.getLength(); i++)
				{
					Node node = mapNodes.item(i);
					if (XMLHelper.validate(node))
					{
						analyzeMapNode(node);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any parse, IO or runtime failure is rethrown with this message and the original as
			// its cause; entries appended before the failure stay in the list.
			throw new Exception("加载地图配置信息出现异常!", ex);
		}
	}
	
	/**
	 * 查找属性 n 为 baidu 的百度地图配置节点
	 * @param root
	 */
	private static Node getBAIDUMapNode(Element root)
	{
		NodeList mapNodes = root.getChildNodes();
		for (int i = 0; i < mapNodes.getLength(); i++)
		{
			Node node = mapNodes.item(i);
			if (XMLHelper.validate(node))
			{
				NamedNodeMap typeNodes = node.getAttributes();
				for (int k = 0; k < typeNodes.getLength(); k++)
				{
					Node typeAttrNode = typeNodes.item(k);
					if (typeAttrNode != null)
					{
						String sNodeName = typeAttrNode.getNodeName();
						String sNodeValue = typeAttrNode.getNodeValue();
						// Both name and value are matched ignoring case, so N="Baidu" also
						// matches; the first matching child in document order is returned.
						if ("n".equalsIgnoreCase(sNodeName))
						{
							if ("baidu".equalsIgnoreCase(sNodeValue))
								return node;
						}
					}
				}
			}
		}
		return null;
	}
	
	//读取节点的 n/p/t 属性并加入地图信息列表
	private static void analyzeMapNode(Node _mapNode)
	{
		  NamedNodeMap attriNodes = _mapNode.getAttributes();
          // Absent attributes leave their field as an empty string, never null, e.g. a node with
          // n="a" and t="b" gives name a, position empty, title b.
          String sName = "";
          String sPosition = "";
          String sTitle = "";
 
          for (int j = 0; j < attriNodes.getLength(); j++) 
          {
              Node attriNode = attriNodes.item(j);
              if (attriNode != null) 
              { 
                  String sNodeName = attriNode.getNodeName();
                  String sNodeValue = attriNode.getNodeValue();
                  if ("n".equalsIgnoreCase(sNodeName)) 
                  {
                      sName = sNodeValue;
                  }
                  if ("p".equalsIgnoreCase(sNodeName)) 
                  {
                	  sPosition = sNodeValue;
                  }
                  if ("t".equalsIgnoreCase(sNodeName)) 
                  {
                	  sTitle = sNodeValue;
                  }
              }
          }
          MapInfo mapInfo = new MapInfo();
          mapInfo.setMapName(sName);
          mapInfo.setMapPosition(sPosition);
          mapInfo.setTitle(sTitle);
          
          m_oMapInfo.add(mapInfo);
	}

}
