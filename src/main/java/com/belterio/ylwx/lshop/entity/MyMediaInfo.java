/*
 * Holds the self-media home data: nickname, phone, salary, fan count, QR image and photo, all as
 * strings.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:自媒体首页信息
 */
public class MyMediaInfo {
	private String usernick;
	private String userphone;
	private String usersalary;
	private String fanscount;
	private String qrcodeimg;
	private String userphoto;

	public String getUsernick() {
		return usernick;
	}

	public String getUserphone() {
		return userphone;
	}

	public String getUsersalary() {
		return usersalary;
	}

	public String getFanscount() {
		return fanscount;
	}

	public String getQrcodeimg() {
		return qrcodeimg;
	}

	public String getUserphoto() {
		return userphoto;
	}
}
