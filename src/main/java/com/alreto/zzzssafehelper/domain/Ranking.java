/*
 * Ranking row with an int id at zero and string fields, mostly empty.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

/**
 * 积分榜单
 */
public class Ranking implements Serializable {
	public int id = 0;
	// 单位等级，0-全部显示，1-区县，2-学校
	public String ud = "2",sort="",unitName="",riskCount="";
}
