// Stand-in for the Baidu location SDK's Address (the SDK can't be had here): the full address line.
package com.baidu.location;

public class Address {
	public final String address;

	Address(String address) {
		this.address = address;
	}
}
