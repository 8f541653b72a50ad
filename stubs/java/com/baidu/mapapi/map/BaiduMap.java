// Stand-in for the Baidu map SDK's BaiduMap (the SDK can't be had here): keeps the map type, status, overlays and marker listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Object> overlays = new ArrayList<Object>();
	private OnMarkerClickListener markerClickListener;
	private int mapType = MAP_TYPE_NORMAL;
	private MapStatus mapStatus;

	public void setMapType(int type) {
		mapType = type;
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		mapStatus = update.status;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return markerClickListener;
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		overlays.add(marker);
		return marker;
	}

	public void addOverlay(TextOptions options) {
		overlays.add(options);
	}

	// Markers and text overlays in the order added.
	public List<Object> getOverlays() {
		return overlays;
	}
}
