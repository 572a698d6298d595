/*
 * Public-field record holding a numbered content string with selection IDs and a flag.
 */
package com.velrerel.students.bean;

public class LearnAssess extends BaseBean {
	
	public int number;
	public String content;
	public int selectID;
	public int noSelectID;
	public int isSelect;
	
}
