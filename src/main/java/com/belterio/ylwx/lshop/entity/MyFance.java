/*
 * Holds one follower entry with face, name, phone and follower count as text.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:我的粉丝
 */
public class MyFance {
	private String face;
	private String name;
	private String phone;
	private String fancount;

	public String getFace() {
		return face;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getFancount() {
		return fancount;
	}
}
