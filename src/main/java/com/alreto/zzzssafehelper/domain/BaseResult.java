/*
 * Base reply with a message and a result string, both public and null until assigned.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class BaseResult implements Serializable {
	public String msg;
	public String result;
}
