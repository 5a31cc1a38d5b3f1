/*
 * Mutable bean for a map annotation, holding a map name, a position string and a title. Each has a
 * getter and a setter, and no value is checked.
 */
package com.calbedor.persistent;

/** 地图标注 */
public class MapInfo {
	private String mapName;
	private String mapPosition;
	private String title;

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String _mapName) {
		mapName = _mapName;
	}

	public String getMapPosition() {
		return mapPosition;
	}

	public void setMapPosition(String _mapPosition) {
		mapPosition = _mapPosition;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		title = _title;
	}
}
