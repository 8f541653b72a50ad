// Stand-in for the Baidu map SDK's TextOptions (the SDK can't be had here): a text overlay at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions {
	LatLng position;
	String text;
	int fontSize;

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}
}
