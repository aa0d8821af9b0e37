/*
 * Holds the platform's callback number as a single mutable string field.
 */
package com.belterio.ylwx.netphone.info;

/**
 * 描 述:平台的回拨号码
 */
public class PhoneInfo {
	private String _number;

	public String get_number() {
		return _number;
	}

	public void set_number(String _number) {
		this._number = _number;
	}
}
