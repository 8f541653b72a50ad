/*
 * Delivery address record; isDefault starts as "0", and the other fields start null.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class GoodReceiverAddress implements Serializable{
	public String id, linkman, linkphone, address, linkunit, isDefault = "0";
}
