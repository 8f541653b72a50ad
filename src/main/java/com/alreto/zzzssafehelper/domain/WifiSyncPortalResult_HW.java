/*
 * Carries a portal sync result of a result code, login date, portal auth status and portal error
 * code, with accessors and a toString that lists all four.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class WifiSyncPortalResult_HW implements Serializable {

	/**
	 * Fields are package-private, so classes in this package can bypass the setters; the ints
	 * default to zero and loginDate to null.
	 */
	int resultCode;
	String loginDate;
	int portalAuthStatus;
	int portalErrorCode;

	public String getLoginDate() {
		return loginDate;
	}

	public int getPortalAuthStatus() {
		return portalAuthStatus;
	}

	public int getPortalErrorCode() {
		return portalErrorCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setLoginDate(String loginDate) {
		this.loginDate = loginDate;
	}

	public void setPortalAuthStatus(int portalAuthStatus) {
		this.portalAuthStatus = portalAuthStatus;
	}

	public void setPortalErrorCode(int portalErrorCode) {
		this.portalErrorCode = portalErrorCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	public String toString() {
		return "WifiSyncPortalResult_HW [resultCode=" + resultCode
				+ ", loginDate=" + loginDate + ", portalAuthStatus="
				+ portalAuthStatus + ", portalErrorCode=" + portalErrorCode
				+ "]";
	}

}
