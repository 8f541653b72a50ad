/*
 * Rectification notice record: every string field starts empty, and the int field starts at zero.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

/**
 * 监管端——整改通知
 */
public class RectifyNotice implements Serializable {
	public String filesyncsts = "", fileoldname = "", sendunitname = "", recunitname = "", level = "", date = "",
			isreplay = "", note = "", fileid = "", status = "", title = "";
	public int id = 0;
}
