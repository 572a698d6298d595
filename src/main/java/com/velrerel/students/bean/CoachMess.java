/*
 * Coach profile record: public fields hold school, contact, car and rating data, while accessor
 * methods return some of them under other names and getStars passes TotalScore and ReviewTimes to
 * AppUtils for a star value.
 */
package com.velrerel.students.bean;

import com.velrerel.students.util.AppUtils;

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
	/**
	 * The score is kept as text and only turned into a number by AppUtils.toStarRating.
	 */
	public String TotalScore;
	public int ReviewTimes;

	public String getName() {
		return RealName;
	}

	public String getCoachSchoolName() {
		return SchoolName;
	}

	public String getMobile() {
		return UserPhone;
	}

	/** 星级：总评分除以评价次数 */
	public float getStars() {
		return AppUtils.toStarRating(TotalScore, ReviewTimes);
	}

	public String getImageURL() {
		return HeadImagePath;
	}
}
