/*
 * Derives a three-way login status from the stored user record.
 */
package com.alreto.zzzssafehelper.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.util.LogUtil;

/**
 * 用户登录状态
 */
public class LoginStatusChecker {
	/**
	 *  0：已登录，已认证学校；1：未登录；2：已登录，未认证学校
	 * @return int
	 */
	public static int getLoginStatus(Context context) {
		String loginName = UserStore.getUser(context).loginName;
		String loginPwd = UserStore.getUser(context).loginPwd;
		int roleid = UserStore.getUser(context).roleid;
		int status;
		// Status 1 applies whenever auto-login is off or either credential is empty. Otherwise
		// role 4 gives 2 and any other role gives 0. For example, isAuto true, both fields filled
		// and roleid 3 yields 0.
		if (!UserStore.getUser(context).isAuto || TextUtils.isEmpty(loginName)
			|| TextUtils.isEmpty(loginPwd)) {
			//未登录
			status = 1;
			LogUtil.info("UserInfoManager", ">>>>>>>>未登录 ");
		} else {
			// 已登录
			if (roleid == 4) {
				//未认证学校
				status = 2;
				LogUtil.info("UserInfoManager", ">>>>>>>>已登录，未认证学校");
			} else {
				//已认证学校
				status = 0;
				LogUtil.info("UserInfoManager", ">>>>>>>>已登录，并已认证学校");
				
			}
		}
		
		return status;
		
	}
}
