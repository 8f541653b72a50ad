// Stand-in for the Baidu map SDK's Marker (the SDK can't be had here): an added marker with its position, title, period and icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final LatLng position;
	private final String title;
	private final int period;
	private BitmapDescriptor icon;

	Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		period = options.period;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public int getPeriod() {
		return period;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
