/*
 * Holder for a return code and a list of address records; its fields have getters but no setters
 * here.
 */
package com.mirolio.pay.util;

import java.util.List;

/**
 * 下载地址查询应答(多条地址)
 */
public class GetUrlArrayRsqVo {
	private String retcode;
	private List<GetUrlInfoRsqVo> visionRecord;

	public String getRetcode() {
		return retcode;
	}

	public List<GetUrlInfoRsqVo> getVisionRecord() {
		return visionRecord;
	}
}
