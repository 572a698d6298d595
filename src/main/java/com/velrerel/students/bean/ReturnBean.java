/*
 * Generic call result: success flag, error text and code, any payload in Tag, plus a page count.
 */
package com.velrerel.students.bean;

/**
 * 返回的类
 */
public class ReturnBean extends BaseBean {

	/**
	 * 返回类型
	 */
	public boolean IsSuccess;

	/**
	 * 错误信息
	 */
	public String ErrorMsg;

	/**
	 * 如果错误，错误代码
	 */
	public int ErrorCode;

	/**
	 * 返回对象
	 */
	public Object Tag;
	
	public int pageCount;
}
