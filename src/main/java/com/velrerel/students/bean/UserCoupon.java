/*
 * Coupon record with owner, amount, use count, source, order, and use, start, creation and expiry
 * dates.
 */
package com.velrerel.students.bean;

import java.util.Date;

public class UserCoupon {
	public int ID;
	public int UserID;
	public Date UseTime;
	public Date ExpirationTime;
	public int Amount;
	public Date CreatTime;
	public int OrderID;
	public Date BeginTime;
	public int UseNumber;
	public String CouponFrom;
}
