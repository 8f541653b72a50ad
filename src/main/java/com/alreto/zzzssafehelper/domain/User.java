/*
 * Session user record held in public fields, holding login details, a token, unit data and role
 * data. Most strings start empty, roleid starts at 4, hasBind and isAuto start true, and
 * isRememberPwd starts false.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class User implements Serializable {
	public String msg = "";
	public String name = "";
	public String loginName = "";
	public String loginPwd = "";
	public String token = "";
	public boolean isRememberPwd = false;
	public boolean isAuto = true;
	public String schoolid = "";
	public String unitName = "";
	public String unitCode = "";
	public String unitFatherName = "";
	public String unitAddress = "";
	public String userid = "";
	public String mobile = "";
	/**
	 * Has no initializer, so it is null until set, unlike most strings here; the same holds for
	 * unitAdderssCode.
	 */
	public String gbmb;// 虎哨隐患上报时候需要的内容
	public String area = "";// 虎哨隐患上报单位地址码
	public String meshRegion = "";// 虎哨隐患上报时候需要的内容
	public String faceImagePath = "";
	public boolean hasBind = true;
	public String unitAdderssCode;// 虎哨隐患上报单位地址码
	public String unitGrade = "0";// 单位等级，0-学校，1-区县
	public int isHasSon = 0;// 是否有下级，0-学校，1-其他
	public int roleid = 4;// 角色ID
	public int hasApply = 0;// 是否有过审核中的审核--0查询失败，1-有过，2-没有过
	public boolean isSelected = false;// 是否被选中，用于单位设置
	public String hasUKey = "0";// 是否有UKey，0-没有，1-有，默认没有
	public String integral = "0";// 用户积分
}
