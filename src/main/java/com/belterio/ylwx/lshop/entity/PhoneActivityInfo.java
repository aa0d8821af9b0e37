/*
 * Holds a phone activity query reply: a status string, a message, and the per-user rows in data.
 */
package com.belterio.ylwx.lshop.entity;

import java.util.List;

/**
 * 描 述:手机活动信息(status 200 有数据, 202 无)
 */
public class PhoneActivityInfo {
	private String status;
	private String msg;
	private List<PhoneDataInfo> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<PhoneDataInfo> getData() {
		return data;
	}
}
