/*
 * Response holder with a numeric Code, an Info text and an OrderCoachBean as Data.
 */
package com.velrerel.students.bean;

/**
 * 教练详细信息的返回结果
 */
public class OrderCoachResultBean extends BaseBean {

	public int Code;
	public String Info;
	public OrderCoachBean Data;
}
