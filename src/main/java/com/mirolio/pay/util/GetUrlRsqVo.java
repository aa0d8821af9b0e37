/*
 * Same shape as GetUrlArrayRsqVo, but holds a single address record instead of a list.
 */
package com.mirolio.pay.util;

/**
 * 下载地址查询应答(单条地址)
 */
public class GetUrlRsqVo {
	private String retcode;
	private GetUrlInfoRsqVo visionRecord;

	public String getRetcode() {
		return retcode;
	}

	public GetUrlInfoRsqVo getVisionRecord() {
		return visionRecord;
	}
}
