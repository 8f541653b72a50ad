/*
 * Holds an authentication result: result and status codes, session id, user name and IP, remaining
 * days and expiry time for both password and account, login date, a portal flag, two period values
 * and a message. Each field is public and also has a getter and setter, so direct access and
 * accessors read and write the same value. The class is Serializable with no declared
 * serialVersionUID, so Java derives one from the class shape, and adding or changing fields makes
 * older serialized copies unreadable. toString renders every field for logging.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class WifiAutoResult_HW implements Serializable {

	/**
	 * Integer fields default to zero and strings to null until set, so a zero code looks the same
	 * as one that was never filled in.
	 */
	public int resultCode;
	public int statusCode;
	public String sessionId;
	public String userName;
	public String ip;
	public int pwdRemainDays;
	public String pwdexpiredTime;
	public int accountRemainDays;
	public String accountexpiredTime;
	public String loginDate;
	/**
	 * Held as a String, not a boolean, and its values are not checked here.
	 */
	public String isPortalAuth;
	/**
	 * Both periods are plain ints with no unit conversion or range check.
	 */
	public int webPortalOvertimePeriod;
	public int webHeartbeatPeriod;
	public String message;
	
	public int getAccountRemainDays() {
		return accountRemainDays;
	}

	public String getAccountexpiredTime() {
		return accountexpiredTime;
	}

	public String getIp() {
		return ip;
	}

	public String getIsPortalAuth() {
		return isPortalAuth;
	}

	public String getLoginDate() {
		return loginDate;
	}

	public String getMessage() {
		return message;
	}

	public int getPwdRemainDays() {
		return pwdRemainDays;
	}

	public String getPwdexpiredTime() {
		return pwdexpiredTime;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getUserName() {
		return userName;
	}

	public int getWebHeartbeatPeriod() {
		return webHeartbeatPeriod;
	}

	public int getWebPortalOvertimePeriod() {
		return webPortalOvertimePeriod;
	}

	public void setAccountRemainDays(int accountRemainDays) {
		this.accountRemainDays = accountRemainDays;
	}

	public void setAccountexpiredTime(String accountexpiredTime) {
		this.accountexpiredTime = accountexpiredTime;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setIsPortalAuth(String isPortalAuth) {
		this.isPortalAuth = isPortalAuth;
	}

	public void setLoginDate(String loginDate) {
		this.loginDate = loginDate;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPwdRemainDays(int pwdRemainDays) {
		this.pwdRemainDays = pwdRemainDays;
	}

	public void setPwdexpiredTime(String pwdexpiredTime) {
		this.pwdexpiredTime = pwdexpiredTime;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setWebHeartbeatPeriod(int webHeartbeatPeriod) {
		this.webHeartbeatPeriod = webHeartbeatPeriod;
	}

	public void setWebPortalOvertimePeriod(int webPortalOvertimePeriod) {
		this.webPortalOvertimePeriod = webPortalOvertimePeriod;
	}

	/**
	 * Lists all fields in declaration order, sessionId and userName included, so any log line
	 * built from this output carries them too.
	 */
	@Override
	public String toString() {
		return "WifiAutoResult_HW [resultCode=" + resultCode + ", statusCode="
				+ statusCode + ", sessionId=" + sessionId + ", userName="
				+ userName + ", ip=" + ip + ", pwdRemainDays="
				+ pwdRemainDays + ", pwdexpiredTime=" + pwdexpiredTime
				+ ", accountRemainDays=" + accountRemainDays
				+ ", accountexpiredTime=" + accountexpiredTime
				+ ", loginDate=" + loginDate + ", isPortalAuth="
				+ isPortalAuth + ", webPortalOvertimePeriod="
				+ webPortalOvertimePeriod + ", webHeartbeatPeriod="
				+ webHeartbeatPeriod + ", message=" + message + "]";
	}

}
