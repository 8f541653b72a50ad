/*
 * Invoice details with two string fields, both null until assigned.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class GoodReceiverInvoice implements Serializable{
	public String unitName, dutyParagraph;
}
