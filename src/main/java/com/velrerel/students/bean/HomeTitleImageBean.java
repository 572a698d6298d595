/*
 * Bean holding one image string with a plain getter and setter.
 */
package com.velrerel.students.bean;

/**
 * 首页轮播图片
 */
public class HomeTitleImageBean {

	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
