/*
 * Wraps one response payload of type T; the no-argument constructor leaves it null until
 * setMsgrsp.
 */
package com.mirolio.pay.util;

/**
 * 消息解析类
 *
 * @param <T>
 */
public class ResponseVo<T> {
	private T msgrsp;

	public ResponseVo(){}
	
	public ResponseVo(T msgrsp) {
		this.msgrsp = msgrsp;
	}

	public T getMsgrsp() {
		return msgrsp;
	}
	public void setMsgrsp(T msgrsp) {
		this.msgrsp = msgrsp;
	}
}
