/*
 * Holds a generic API reply: a status code string and a message, both read-only.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:接口返回结果(status为"200"表示成功,msg为提示或内容)
 */
public class Result {
	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
