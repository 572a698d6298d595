/*
 * Order summary: amount, state and deal type as ID and name pairs, creation time, order number,
 * and comment and display flags.
 */
package com.velrerel.students.bean;

public class MyOrderBean extends BaseBean{

	public int OrderID;

	public float OrderMoney;

	public int OrderStateID;

	public String OrderStateName;

	public int DealTypeID;

	public String DealTypeName;

	public String CreateTime;

	public String OrderNO;

	public int DiffDays;
	
	public int IsComment;
	
	public boolean isContent;

	public String ShowTime;
}
