/*
 * Returns the hazard types whose parentId equals the given id. The raw JSON array is read once and
 * cached in a static field for all later calls.
 */
package com.alreto.zzzssafehelper.data;

import android.content.Context;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.domain.TypeRisk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 隐患类型，读自随应用发布的 res/raw/type_risk.json（parentId 为 "0" 的是一级类型）
 */
public class TypeRiskStore {
	private static JSONArray types;

	public static ArrayList<TypeRisk> getTypesByParent(Context context, String parentId) {
		ArrayList<TypeRisk> list = new ArrayList<TypeRisk>();
		try {
			// Any exception, such as an entry lacking parentId, id or name, stops the scan and
			// returns the types matched so far. A failed load leaves types null, so the next call
			// tries again.
			JSONArray all = load(context);
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				if (o.getString("parentId").equals(parentId)) {
					TypeRisk type = new TypeRisk();
					type.id = o.getString("id");
					type.name = o.getString("name");
					list.add(type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static synchronized JSONArray load(Context context) throws Exception {
		if (types == null) {
			InputStream in = context.getResources().openRawResource(R.raw.type_risk);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop. The bytes are decoded
			// as UTF-8 only after the whole resource is read, so multi-byte characters are never
			// split.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			types = new JSONArray(out.toString("UTF-8"));
		}
		return types;
	}
}
