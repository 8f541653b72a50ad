/*
 * Class group record held in public fields; strings start empty, the yes/no flags and the send
 * count start at "0", and the unread counter starts at zero.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

/**
 * 电子班牌的班级
 */
public class Group implements Serializable {
	public String groupNo = "", id = "", groupName = "", notRead = "", type = "", canFind = "", creator = "",
			avatar = "", shareAddr = "", isMine = "";
	public int unRead_native = 0;// 未读消息数
	public String eaGroupId = "";// 环信群组ID
	public String canChat = "0";// 是否可以聊天，0-可以，1-不可以（主要用于群被封）
	public String isBindSchool = "0";// 是否绑定学校，0-否，1-是
	public String bindSchoolName = "";// 绑定学校名称
	public String bindSchoolId = "";// 绑定学校ID
	public String sendCount = "0";// 授权发送通知数量

	/**
	 * Lists every field as name:value pairs joined by semicolons, so a fresh instance prints
	 * "groupNo:;id:;groupName:;" and so on. A new field appears here only if it is added by hand.
	 */
	@Override
	public String toString() {
		return "groupNo:" + groupNo + ";id:" + id + ";groupName:" + groupName + ";notRead:" + notRead + ";type:"
				+ type + ";canFind:" + canFind + ";creator:" + creator + ";avatar:" + avatar + ";shareAddr:"
				+ shareAddr + ";isMine:" + isMine + ";unRead_native:" + unRead_native + ";eaGroupId:" + eaGroupId
				+ ";canChat:" + canChat + ";isBindSchool:" + isBindSchool + ";bindSchoolName:" + bindSchoolName
				+ ";bindSchoolId:" + bindSchoolId + ";sendCount:" + sendCount;
	}
}
