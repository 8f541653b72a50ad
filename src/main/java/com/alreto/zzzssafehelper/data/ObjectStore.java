/*
 * Persists one object per class in the private "object_store" file, keyed by the fully qualified
 * class name, so saving another object of the same class replaces the previous one.
 */
package com.alreto.zzzssafehelper.data;

import android.content.Context;

import com.google.gson.Gson;

/**
 * 按类名存取对象（Gson 序列化后存入 SharedPreferences）
 */
public class ObjectStore {
	private static final String PREFS = "object_store";

	static void save(Context context, Object obj) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
			.putString(obj.getClass().getName(), new Gson().toJson(obj)).commit();
	}

	/** 读取与 template 同类的已保存对象，没有时返回 template */
	public static Object read(Context context, Object template) {
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
			.getString(template.getClass().getName(), null);
		// On a hit Gson builds a new object of the template's runtime class. The template must be
		// non-null, since its class supplies the key.
		return json == null ? template : new Gson().fromJson(json, template.getClass());
	}
}
