/*
 * Serializable holder for a video channel's id and name and for the address, port and login of the
 * device it belongs to. It is accessed only through plain getters and setters. Nothing has a
 * default, so unset strings are null and the port is 0.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

/**
 * 视频通道及其所在设备的登录信息
 */
public class VedioInfo implements Serializable {
	private String deviceIp;
	private int devicePort;
	private String deviceUsername;
	private String devicePassword;
	private String channelId;
	private String channelName;

	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public int getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public String getDeviceUsername() {
		return deviceUsername;
	}

	public void setDeviceUsername(String deviceUsername) {
		this.deviceUsername = deviceUsername;
	}

	public String getDevicePassword() {
		return devicePassword;
	}

	public void setDevicePassword(String devicePassword) {
		this.devicePassword = devicePassword;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
}
