/*
 * Training site record with name, address, phone, raw SiteLaL text and coordinates.
 */
package com.velrerel.students.bean;

public class MapPlace extends BaseBean {

	public int ID;
	public String SiteName;
	public String SiteAddress;
	public String PhoneNumber;
	public String SiteLaL;
	public double Latitude;
	public double Longitude;
}
