/*
 * Software update descriptor with download path, MD5, version name and number, size, and two
 * integer flags; it implements Serializable directly.
 */
package com.velrerel.students.bean;

import java.io.Serializable;

public class SoftInfo implements Serializable {

	/**
	 * Fixed ID keeps serialized forms readable after compatible class changes.
	 */
	private static final long serialVersionUID = -3175355403743080122L;

	public String Software_Path;
	public String Software_MD5;
	public String Software_VerName;
	public long Software_Size;
	public int Software_Ver;
	public int IsModifyDB;
	public int IsSilentInstall;
	
}
