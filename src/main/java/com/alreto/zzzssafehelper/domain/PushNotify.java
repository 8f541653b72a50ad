/*
 * Push message with a preset title and body text; the other fields start empty.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class PushNotify implements Serializable{
	public String title = "提示", content = "您有一条新通知，请注意查看！",number="",receiveUserId="",type="",createTime="",id="";
}
