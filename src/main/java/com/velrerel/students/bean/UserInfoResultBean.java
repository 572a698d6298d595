/*
 * Response holder with a numeric code and a UserInfo as its data.
 */
package com.velrerel.students.bean;

/**
 * 用户信息的返回结果
 */
public class UserInfoResultBean extends BaseBean {

	public int code;
	public UserInfo data;
}
