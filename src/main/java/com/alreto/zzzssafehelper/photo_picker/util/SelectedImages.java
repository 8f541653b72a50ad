/*
 * Shared static state holding the picked images and the limit used by the picker and the gallery.
 */
package com.alreto.zzzssafehelper.photo_picker.util;

import java.util.ArrayList;

/**
 * 各表单共用的已选图片
 */
public class SelectedImages {
	/**
	 * Checked by PhotoPickerActivity before each addition. Because it is a mutable static, a
	 * change affects every picker opened afterwards.
	 */
	public static int maxCount = 9;
	public static ArrayList<ImageItem> images = new ArrayList<ImageItem>();
	// 已选图片与images是同一个列表，表单删除图片后也随之减少
	public static ArrayList<ImageItem> selected = images;
}
