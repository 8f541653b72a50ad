// Stand-in for the Baidu map SDK's MapStatusUpdate (the SDK can't be had here).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
