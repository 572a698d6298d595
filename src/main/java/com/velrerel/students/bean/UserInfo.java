/*
 * User record with a real name and ID card number, plus a check that both are filled in.
 */
package com.velrerel.students.bean;

/**
 * 用户信息
 */
public class UserInfo extends BaseBean {

	public String RealName;
	public String IDCardNumber;

	/** 学车必需的个人信息（姓名、身份证号）是否已填写 */
	public boolean isNecessary() {
		// Null and empty count as missing, while a name of only spaces passes.
		return RealName != null && RealName.length() > 0
				&& IDCardNumber != null && IDCardNumber.length() > 0;
	}
}
