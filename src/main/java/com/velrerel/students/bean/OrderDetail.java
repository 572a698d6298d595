/*
 * Detailed order view joining coach name, photo, school and phone with study time, payment, scores
 * and review count.
 */
package com.velrerel.students.bean;

public class OrderDetail extends BaseBean{

	public String HeadImagePath;
	public String RealName;
	public String SchoolName;
	public String StudyTime;
	public String PayMoney;
	public String ActualStudyTime;
	/**
	 * StudyScore is a float while TotalScore is an int.
	 */
	public float StudyScore;
	public int TotalScore;
	public int StudyClass;
	public int ReviewTimes;
	public int CoachID;
	public int OrderType;
	public String StudyRemark;
	public String UserPhone;
	
}
