/*
 * One coach time slot: a Date, booking status, subject, user, site, study content, date type and a
 * coordinate string.
 */
package com.velrerel.students.bean;

import java.util.Date;

public class OrderCoachTimesBean extends BaseBean {

	public Date FreeTime;//空闲时间
	public int FreeStatus;//预约状态
	public int Subject;//教练科目类型
	public int UserID;
	public int ID;
	public int SiteID;//合同培训场地
	public String SiteName;//培训场地名称
	public int StudyID;//培训内容
	public int datetype;
	public String Coordinate;
	
	
}
