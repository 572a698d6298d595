package com.velrerel.students.bean;

import java.util.Date;

/**
 * Does not extend BaseBean, so it is not Serializable; checked marks the package selected in the
 * UI.
 */
public class RegistrationPackages{

	public int ID; // 报名套餐ID
	public String PackageName; // 报名套餐名称
	public double PackageFee; // 报名套餐金额
	public String PackageDescription; // 报名套餐描述
	public double GiveMoney; // 赠送余额
	public int GiveIntegral; // 赠送积分
	public Date PackgeExpiration; // 套餐报名有效时间
	public int PackgeStatus; // 套餐状态
	public double SingleClassFee; // 单次培训课时费
	public int MaxIntegral; // 最大积分

	public boolean checked = false;

}
