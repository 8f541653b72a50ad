/*
 * Group member with an empty userid and name, and type zero by default.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

/**
 * 电子班牌的班级成员（人员）
 */
public class GroupMember implements Serializable {
	public String userid = "";
	public int type = 0;// 0-学生，1-老师
	public String othername = "";
}
