/*
 * Response holder with a code, an info text and a MapPlaces object as its data.
 */
package com.velrerel.students.bean;

/**
 * 科目二空闲场地的返回结果
 */
public class MapPlacesResultBean extends BaseBean {

	public int code;
	public String info;
	public MapPlaces data;
}
