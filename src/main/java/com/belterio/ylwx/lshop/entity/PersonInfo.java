/*
 * Holds the personal centre data as strings. Counts, balances and yes/no flags such as issuper,
 * isphone, ispv, iswater and isele all stay as text, so callers must parse or compare them
 * themselves. Only userId has a setter; the other fields have getters alone.
 */
package com.belterio.ylwx.lshop.entity;

import java.io.Serializable;

/**
 * 描 述:个人中心信息(/Personal/PersonalIndex.ashx)
 */
public class PersonInfo implements Serializable {
	private String username;
	private String userphoto;
	private String userphone;
	private String truename;
	private String jobs;
	private String province;
	private String city;
	private String country;
	private String collectionprocount;
	private String collectionshopcount;
	private String balance;
	private String signmoney;
	private String coupons;
	private String point;
	private String salary;
	/**
	 * Flags are strings, not booleans; this class does not interpret their values.
	 */
	private String issuper;
	private String isphone;
	private String monthmoney;
	private String canbackmoney;
	private String ispv;
	private String pvmoney;
	private String iswater;
	private String watermoney;
	private String isele;
	private String electricmoney;
	/**
	 * The only field this class lets callers assign, through setUserId.
	 */
	private String userId;

	public String getUsername() {
		return username;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public String getUserphone() {
		return userphone;
	}

	public String getTruename() {
		return truename;
	}

	public String getJobs() {
		return jobs;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getCollectionprocount() {
		return collectionprocount;
	}

	public String getCollectionshopcount() {
		return collectionshopcount;
	}

	public String getBalance() {
		return balance;
	}

	public String getSignmoney() {
		return signmoney;
	}

	public String getCoupons() {
		return coupons;
	}

	public String getPoint() {
		return point;
	}

	public String getSalary() {
		return salary;
	}

	public String getIssuper() {
		return issuper;
	}

	public String getIsphone() {
		return isphone;
	}

	public String getMonthmoney() {
		return monthmoney;
	}

	public String getCanbackmoney() {
		return canbackmoney;
	}

	public String getIspv() {
		return ispv;
	}

	public String getPvmoney() {
		return pvmoney;
	}

	public String getIswater() {
		return iswater;
	}

	public String getWatermoney() {
		return watermoney;
	}

	public String getIsele() {
		return isele;
	}

	public String getElectricmoney() {
		return electricmoney;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
