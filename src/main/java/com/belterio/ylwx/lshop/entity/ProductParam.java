/*
 * Holds paging parameters for a product list request as strings. pageindex has a getter and
 * setter; pagecount has only a setter.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:商品列表的分页参数
 */
public class ProductParam {
	/** 页码 */
	private String pageindex;
	/** 每页条数 */
	private String pagecount;

	public String getPageindex() {
		return pageindex;
	}

	public void setPageindex(String pageindex) {
		this.pageindex = pageindex;
	}

	public void setPagecount(String pagecount) {
		this.pagecount = pagecount;
	}
}
