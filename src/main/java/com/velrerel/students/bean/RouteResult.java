/*
 * Route outcome: walking and path lengths, time needed, path size, text info.
 */
package com.velrerel.students.bean;

public class RouteResult extends BaseBean{

	public double walkLength;
	public double pathLength;
	public int timeNeeded;
	public int pathSize;
	public String routInfo;
	
}
