/*
 * Payment record row: user, pay time, amount as text, description and pay type, with isContent
 * starting true.
 */
package com.velrerel.students.bean;

public class UserSerial extends BaseBean {

	public String ShowTime;
	public int UserID;
	public String PayTime;
	public String Amount;
	public String Description;
	public int ID;
	public String PayType;
	public int DiffDays;
	public boolean isContent = true;
}
