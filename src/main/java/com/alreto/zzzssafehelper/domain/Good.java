/*
 * Product item with a unit price and a quantity that defaults to one.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class Good implements Serializable {
	public String id, name, picture, introduce, goodsType="0";
	public double price;
	public int num = 1;

	public double getTotalPrice() {
		return num * price;
	}

	/**
	 * Formats num times price with two decimals in the default locale; for example, num 3 and
	 * price 2.5 give "7.50".
	 */
	public String getTotalPriceStr() {
		return String.format("%.2f", num * price);
	}
}
