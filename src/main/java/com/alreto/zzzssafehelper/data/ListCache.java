/*
 * Keeps lists as JSON strings in the private "list_cache" preferences file, one key per list. save
 * overwrites and commits synchronously.
 */
package com.alreto.zzzssafehelper.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表缓存（草稿等），Gson 序列化后存入 SharedPreferences
 */
public class ListCache<T> {
	public static final String NAME = "list_cache";

	private final SharedPreferences prefs;

	public ListCache(Context context) {
		prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void save(String key, List<T> list) {
		prefs.edit().putString(key, new Gson().toJson(list)).commit();
	}

	/** template 给出元素的类型；没有缓存时返回空列表 */
	public List<T> load(String key, T template) {
		String json = prefs.getString(key, null);
		if (json == null) {
			return new ArrayList<T>();
		}
		// Generics are erased, so the element class comes from the template at run time. The
		// template must not be null, and its exact class is what Gson builds. A stored JSON null
		// makes Gson return null, hence the fallback below.
		List<T> list = new Gson().fromJson(json, TypeToken.getParameterized(List.class, template.getClass()).getType());
		return list == null ? new ArrayList<T>() : list;
	}
}
