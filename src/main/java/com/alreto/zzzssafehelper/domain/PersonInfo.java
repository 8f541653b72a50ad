/*
 * Holds a person's status snapshot: work status as an int, the current location name, latitude and
 * longitude as text, the time, a name and a unit name. Fields are private and pass unchanged
 * through the getters and setters; strings start null and workStatus starts at 0.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class PersonInfo implements Serializable {
	private int workStatus;// 工作状态,1-外勤，0-在岗
	private String currentloc;// 当前位置
	/**
	 * Coordinates are strings, so callers must parse them before any numeric use.
	 */
	private String latitude;// 纬度
	private String longitude;// 经度
	private String nowTime;// 当前时间
	private String otherName;// 当前名称
	private String unitName;// 单位名称

	public String getCurrentloc() {
		return currentloc;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getNowTime() {
		return nowTime;
	}

	public String getOtherName() {
		return otherName;
	}

	public String getUnitName() {
		return unitName;
	}

	public int getWorkStatus() {
		return workStatus;
	}

	public void setCurrentloc(String currentloc) {
		this.currentloc = currentloc;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public void setWorkStatus(int workStatus) {
		this.workStatus = workStatus;
	}
}
