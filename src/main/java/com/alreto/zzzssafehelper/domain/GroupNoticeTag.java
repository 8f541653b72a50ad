/*
 * Notice tag with id, tag id, name and style, each starting empty.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

/**
 * 电子班牌班级通知的标签
 */
public class GroupNoticeTag implements Serializable {
	public String id = "", tagId = "", tagName = "", style = "";
}
