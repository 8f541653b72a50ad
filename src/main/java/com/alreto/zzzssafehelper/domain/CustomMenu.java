/*
 * Menu entry data in public fields; every string starts empty rather than null, and each number
 * starts at zero.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class CustomMenu implements Serializable {
	public String title = "", context = "", toNext = "", imgUrl = "", count = "", status = "";
	public int imgId, tag = 0;// 0-初始页面,1-个人中心页面
	public boolean isWeb = false;
	public int unDealCount = 0;// 未处理的数量
}
