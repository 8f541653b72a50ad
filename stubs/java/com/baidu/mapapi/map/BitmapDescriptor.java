// Stand-in for the Baidu map SDK's BitmapDescriptor (the SDK can't be had here): names the drawable of a marker icon.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
