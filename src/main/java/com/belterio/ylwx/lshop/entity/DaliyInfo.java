/*
 * Holds an int, a boolean and two Strings; unset values read 0, false and null.
 */
package com.belterio.ylwx.lshop.entity;

public class DaliyInfo {
	/**
	 * These fields are package-private, so code in this package can bypass the accessors.
	 */
	int Days;
	boolean IsSign;
	String Rule;
	String Calling;
	public int getDays() {
		return Days;
	}
	public void setDays(int days) {
		Days = days;
	}
	public boolean IsSign() {
		return IsSign;
	}
	public void setIsSign(boolean isSign) {
		IsSign = isSign;
	}
	public String getRule() {
		return Rule;
	}
	public void setRule(String rule) {
		Rule = rule;
	}
	public String getCalling() {
		return Calling;
	}
	public void setCalling(String calling) {
		Calling = calling;
	}
}
