/*
 * Message between users: sender and receiver IDs and names, title, text, type, state and send
 * time, with isContent starting true.
 */
package com.velrerel.students.bean;

public class UserMessage extends BaseBean {
	
	public int ID;
	public String MessageTitle;
	public int MessageState;
	public int SendUserID;
	public int RecUserID;
	public String SendTime;
	public String MessageContext;
	public String SendUserIDName;
	public String RecUserIDName;
	public String MessageTypeName;
	public int MessageType;
	public int DiffDays;
	public String ShowTime;
	public boolean isContent = true;
	
}
