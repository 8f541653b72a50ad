/*
 * One image path with its time in milliseconds, or the camera cell when isCamera is set. getDate
 * renders that time as a day string.
 */
package com.alreto.zzzssafehelper.photo_picker.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一张图片（路径与修改时间）；isCamera为选图页第一格的拍照入口
 */
public class ImageItem {
	public String imagePath;
	public long time;
	public boolean isCamera;

	public String getImagePath() {
		return imagePath;
	}

	public String getDate() {
		// Formats in the device's default time zone.
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
	}

	// 同一路径即同一张图片
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageItem)) {
			return false;
		}
		String path = ((ImageItem) o).imagePath;
		return imagePath == null ? path == null : imagePath.equals(path);
	}

	/**
	 * Hashes the same path that equals compares, so two items with equal paths also have equal
	 * hash codes; two null paths both hash to 0.
	 */
	@Override
	public int hashCode() {
		return imagePath == null ? 0 : imagePath.hashCode();
	}
}
