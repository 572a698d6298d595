package com.velrerel.students.bean;

/**
 * Position of one coach device, with its distance.
 */
public class MapCoachs extends BaseBean{

	public String DeviceID;
	public int CoachID;
	public double Longitude;
	public double Latitude;
	public double Distance;
	
}
