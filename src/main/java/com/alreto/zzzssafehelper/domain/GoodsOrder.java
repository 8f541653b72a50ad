/*
 * Order for one product, with nested product, address and invoice objects created up front.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class GoodsOrder implements Serializable {
	public String id, subject, body, total_fee, bindAccount, notify_url, out_trade_no;
	public String status = "0";
	public String addTime = "0";
	public String count = "0";
	public String hasInvoice = "0";// 0-不需要发票，1-需要发票
	public Good good = new Good();
	public GoodReceiverAddress goodReceiverAddress = new GoodReceiverAddress();
	public GoodReceiverInvoice invoice = new GoodReceiverInvoice();

	/**
	 * Maps the status code to a display label: "1" awaiting payment, "2" not shipped, "3" shipped,
	 * "4" or "6" completed, and "5" cancelled. Any other value, including the default "0", yields
	 * an empty string.
	 */
	public String getStatusStr() {
		String str = "";
		if ("1".equals(status)) {
			str = "待付款";
		} else if ("2".equals(status)) {
			str = "未发货";
		} else if ("3".equals(status)) {
			str = "已发货";
		} else if ("4".equals(status) || "6".equals(status)) {
			str = "已完成";
		} else if ("5".equals(status)) {
			str = "已取消";
		}
		return str;
	}
}
