/*
 * Holder for one address record; both fields have getters but no setters here.
 */
package com.mirolio.pay.util;

/**
 * 下载地址：remark2为地址编号，updateurl为地址
 */
public class GetUrlInfoRsqVo {
	private String remark2;
	private String updateurl;

	public String getRemark2() {
		return remark2;
	}

	public String getUpdateurl() {
		return updateurl;
	}
}
