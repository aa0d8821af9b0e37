/*
 * Holds one stored product line; price, count and total are kept as text and never computed here.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:我的仓库中的一件商品(图片、名称、单价、数量、合计、状态)
 */
public class MyRepositoryInfo {
	private String proimg;
	private String proname;
	private String proprice;
	private String procount;
	private String summoney;
	private String prostate;

	public String getProimg() {
		return proimg;
	}

	public String getProname() {
		return proname;
	}

	public String getProprice() {
		return proprice;
	}

	public String getProcount() {
		return procount;
	}

	public String getSummoney() {
		return summoney;
	}

	public String getProstate() {
		return prostate;
	}
}
