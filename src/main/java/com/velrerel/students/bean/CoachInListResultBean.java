/*
 * Response holder with a numeric code, an info text and a list of CoachMess entries.
 */
package com.velrerel.students.bean;

import java.util.List;

/**
 * 某个场地上空闲教练列表的返回结果
 */
public class CoachInListResultBean extends BaseBean {

	public int code;
	public String info;
	public List<CoachMess> data;
}
