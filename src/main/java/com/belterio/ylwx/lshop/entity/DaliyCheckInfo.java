/*
 * Holds one day of the check-in sheet; the day can be set but is not readable here, while the
 * check flag has both.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:签到表中的一天(第几天、是否已签到)
 */
public class DaliyCheckInfo {
	private String day;
	private boolean isCheck;

	public void setDay(String day) {
		this.day = day;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
