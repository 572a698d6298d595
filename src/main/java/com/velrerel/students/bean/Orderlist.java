/*
 * Order list row with study and coach times, payment, type and status; isContent starts true.
 */
package com.velrerel.students.bean;

public class Orderlist extends BaseBean{

	public int ID;
	public String StudyTime;
	public String PayMoney;
	public String StudyDateTime;
	public int DiffDays;
	public String ShowTime;
	public int CoachID;
	public int StudyClass;
	public String CoachDateTime;
	public int OrderType;
	public int OrderStatus;
	public boolean isContent = true;
	
}
