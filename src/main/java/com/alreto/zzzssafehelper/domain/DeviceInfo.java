/*
 * Describes one device record: its code, type, status, parameters, input time, a named position
 * with latitude and longitude as text, a nested VedioInfo object and an integer ID. State is
 * private and reached only through plain getters and setters that store and return values
 * unchanged, with no checks or conversion.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	private String inputtime;// 输入时间;
	/**
	 * Coordinates are kept as strings, so any numeric use needs parsing by the caller.
	 */
	private String latitude;// 纬度
	private String longitude;// 经度
	private String positionname;// 位置名称
	private String resourcecode;// 设备编码
	private String resourceparam;// 设备参数(包括密码等)
	private String resourcestatus;// 设备状态
	private String type;// 类型
	/**
	 * Nested object that stays null until setVedioInfo runs, so callers of getVedioInfo must check
	 * for null.
	 */
	private VedioInfo vedioInfo;
	/**
	 * An int, so it reads 0 when never set, while the string fields read null.
	 */
	private int ID;

	public int getID() {
		return ID;
	}

	public String getInputtime() {
		return inputtime;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getPositionname() {
		return positionname;
	}

	public String getResourcecode() {
		return resourcecode;
	}

	public String getResourceparam() {
		return resourceparam;
	}

	public String getResourcestatus() {
		return resourcestatus;
	}

	public String getType() {
		return type;
	}

	public VedioInfo getVedioInfo() {
		return vedioInfo;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setPositionname(String positionname) {
		this.positionname = positionname;
	}

	public void setResourcecode(String resourcecode) {
		this.resourcecode = resourcecode;
	}

	public void setResourceparam(String resourceparam) {
		this.resourceparam = resourceparam;
	}

	public void setResourcestatus(String resourcestatus) {
		this.resourcestatus = resourcestatus;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVedioInfo(VedioInfo vedioInfo) {
		this.vedioInfo = vedioInfo;
	}
}
