/*
 * Coach map entry with device, coordinates, distance and free time, kept both as JSON text and as
 * a nested list.
 */
package com.velrerel.students.bean;

import java.util.List;

public class MapCoachs extends BaseBean{

	public String DeviceID;
	public int CoachID;
	public double Longitude;
	public double Latitude;
	public double Distance;
	public String FreeTime;//空闲时间（JSON文本）
	/**
	 * Transient, so Java serialization skips it; it holds only what setFreeTimes stored.
	 */
	public transient List<List<List<OrderCoachTimesBean>>> freeTimes;

	public void setFreeTimes(List<List<List<OrderCoachTimesBean>>> freeTimes) {
		this.freeTimes = freeTimes;
	}
}
