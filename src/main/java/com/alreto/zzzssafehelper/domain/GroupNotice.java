/*
 * Notice record: strings start empty, counters start at zero, and the reply list starts as an
 * empty ArrayList, so callers can append without a null check.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 电子班牌的班级通知
 */
public class GroupNotice implements Serializable {
	public String id = "", createtime = "", content = "", senderName = "", replies = "", imageUrl = "", msgId = "",
			oriimageUrl = "", senderId = "", senderImage = "", tagId = "", style = "", keyword = "", url = "",
			affType = "";
	public int isRead = 0, confirmNum = 0, isConfirm = 0;
	public String tagName = "";
	public List<Credentials> repliesList = new ArrayList<Credentials>();

}

// affType-0接受（已回执），1拒绝（回复），2发送（未回执），3最新（未回执）
