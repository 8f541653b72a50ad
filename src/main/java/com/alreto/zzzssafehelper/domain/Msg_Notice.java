/*
 * List entry whose image follows its tag.
 */
package com.alreto.zzzssafehelper.domain;

import com.alreto.zzzssafehelper.R;

import java.io.Serializable;

public class Msg_Notice implements Serializable {
	public String id = "default_id", imgUrl = "", title = "", nextTitle = "", nextId = "", time = "";
	public int imgId = R.drawable.pic_default, unRead_native = 0, tag = 0;// 0-初始系统消息，1-其他系统消息,2-班牌,3-
																			// rectify 4-hx_apply

	public int getImgId() {
		// Tags 1 to 4 overwrite imgId with a fixed image. Any other tag, including the default 0,
		// returns imgId as it stands, which starts as the default picture.
		switch (tag) {
		case 1:// 消息页，系统消息
			imgId = R.drawable.msg_sys_notice;
			break;
		case 2:// 消息页，班牌
			imgId = R.drawable.class_group_avatar_default;
			break;
		case 3:// 消息页，整改通知
			imgId = R.drawable.msg_rectify;
			break;
		case 4:// 消息页，我的好友请求
			imgId = R.drawable.msg_hx_apply;
			break;
		}
		return imgId;
	}

}
