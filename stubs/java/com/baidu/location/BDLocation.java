// Stand-in for the Baidu location SDK's BDLocation (the SDK can't be had here): a fix from Android's LocationManager
// with the address the Geocoder gave (null when it gave none).
package com.baidu.location;

import android.location.Location;

import java.util.List;

public class BDLocation {
	private final Location fix;
	private final Address address;
	private final List<Poi> poiList;

	BDLocation(Location fix, String address, List<Poi> poiList) {
		this.fix = fix;
		this.address = new Address(address);
		this.poiList = poiList;
	}

	public double getLatitude() {
		return fix.getLatitude();
	}

	public double getLongitude() {
		return fix.getLongitude();
	}

	public double getAltitude() {
		return fix.getAltitude();
	}

	public String getAddrStr() {
		return address.address;
	}

	public Address getAddress() {
		return address;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}
}
