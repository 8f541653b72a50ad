/*
 * Notice record in public string fields, each starting empty rather than null, with a type code
 * and an optional link URL and title.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class Notice implements Serializable {
	public String createtime = "";
	public String content = "";
	public String id = "";
	public String receiveUnitId = "";
	public String functionUrl = "";
	public String toUrl = "";
	public String number = "";
	public String type = "";// 0x00，提示，1为跳转，2为网页，3为更新

	public String linkUrl = "";// 链接地址
	public String linkTitle = "";// 标记
}
