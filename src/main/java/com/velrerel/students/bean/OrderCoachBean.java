/*
 * Wraps a single CoachMess in the public field Mess, which getMess also returns.
 */
package com.velrerel.students.bean;

/**
 * 教练详细信息
 */
public class OrderCoachBean extends BaseBean {

	public CoachMess Mess;

	public CoachMess getMess() {
		return Mess;
	}
}
