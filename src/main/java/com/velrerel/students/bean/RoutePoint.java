/*
 * Start and end points of a route, as longitude and latitude doubles.
 */
package com.velrerel.students.bean;

public class RoutePoint extends BaseBean{

	public double startLongitude;
	public double startLatitude;
	public double endLongitude;
	public double endLatitude;
}
