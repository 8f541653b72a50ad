/*
 * Joins the recognized words of one speech result into a single string.
 */
package com.alreto.zzzssafehelper.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析讯飞听写(IAT)结果json
 */
public class SpeechJsonParser {

	/** 拼出ws中每个词的首选结果 */
	public static String parseIatResult(String json) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// Only the first candidate, cw[0], of each word is kept.
				sb.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
