/*
 * Wrapper that holds a list of MapPlace entries in its items field.
 */
package com.velrerel.students.bean;

import java.util.List;

/**
 * 科目二的空闲场地集合
 */
public class MapPlaces extends BaseBean {

	public List<MapPlace> items;
}
