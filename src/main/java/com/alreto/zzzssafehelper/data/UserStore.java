/*
 * Stores the current user as one JSON string under "user" in the private "user_store" file;
 * saveUser commits synchronously.
 */
package com.alreto.zzzssafehelper.data;

import android.content.Context;

import com.alreto.zzzssafehelper.domain.User;
import com.google.gson.Gson;

/**
 * 当前用户信息的存取（Gson 序列化后存入 SharedPreferences）
 */
public class UserStore {
	private static final String PREFS = "user_store";
	private static final String KEY = "user";

	/** 读取保存的用户，没有时返回新的 User */
	public static User getUser(Context context) {
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
		User user = json == null ? null : new Gson().fromJson(json, User.class);
		// Never returns null: a missing key and a stored JSON null both yield a new User. Each
		// call returns a fresh object, so edits persist only through saveUser.
		return user == null ? new User() : user;
	}

	public static void saveUser(Context context, User user) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
			.putString(KEY, new Gson().toJson(user)).commit();
	}
}
