/*
 * Date paired with a sync state that starts at "0" and an empty date.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class MyDate implements Serializable {
	public String state = "0", date = "";// 同步状态，0-未同步，1-
}
