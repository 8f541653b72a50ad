/*
 * Signs a parameter map as the lowercase hex MD5 of its entries joined in key order.
 */
package com.alreto.zzzssafehelper.util;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 参数签名：按key排序拼成 key=value&key=value，取MD5
 */
public class SignUtil {

	public static String sign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys in natural String order, so {b=2, a=1} is joined as a=1&b=2 before
		// hashing.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return DigestUtils.md5Hex(sb.toString());
	}
}
