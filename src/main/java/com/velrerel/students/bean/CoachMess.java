package com.velrerel.students.bean;

/**
 * Coach profile fields; public and capitalised to match the field names of incoming data.
 */
public class CoachMess extends BaseBean{

	public int CoachId;
	public String SchoolName;
	public String RealName;
	public String HeadImagePath;
	public String CarModel;
	public String CarBrand;
	public String UserPhone;
	public String CarNumber;
	public String IsBind;
	public String TotalScore;
	public int ReviewTimes;
	
}
