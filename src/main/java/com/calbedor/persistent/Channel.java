/*
 * Channel record whose seven values are set only by the constructor and read only through getters,
 * so they do not change after construction.
 */
package com.calbedor.persistent;

/** 栏目 */
public class Channel {
	private int id;
	private String name;
	private String type;
	private int parent;
	private String path;
	private String icon;
	/**
	 * lmt is the channel's update time that UpdateTimeManage returns for comparison with the local
	 * record.
	 */
	private String lmt;

	public Channel(int _id, String _name, String _type, int _parent, String _path, String _icon, String _lmt) {
		id = _id;
		name = _name;
		type = _type;
		parent = _parent;
		path = _path;
		icon = _icon;
		lmt = _lmt;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getParent() {
		return parent;
	}

	public String getPath() {
		return path;
	}

	public String getIcon() {
		return icon;
	}

	public String getLmt() {
		return lmt;
	}
}
