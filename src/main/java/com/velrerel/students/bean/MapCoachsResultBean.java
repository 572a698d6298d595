/*
 * Response holder with a numeric code, an info text and a list of MapCoachs entries.
 */
package com.velrerel.students.bean;

import java.util.List;

/**
 * 科目三空闲教练列表的返回结果
 */
public class MapCoachsResultBean extends BaseBean {

	public int code;
	public String info;
	public List<MapCoachs> data;
}
