/*
 * Pairs a request parameter name with a service name and numeric id per constant; VERSIONUPDATE is
 * the only constant.
 */
package com.mirolio.pay.util;

/**
 * <p>Description:接口与请求参数对照</p>
 */
public enum URLEnum {
	/**
	 * Links versionReqMsg to service queryVersionInfo with id 0.
	 */
	VERSIONUPDATE("versionReqMsg","queryVersionInfo",0),
	;
	/**
	 * 接口名称
	 */
	private String baseName;
	/**
	 * serivceName
	 */
	private String serviceName;
	/**
	 * 接口版本号
	 */
	private int bayeId;
	
	URLEnum(String baseName, String serviceName, int bayeId) {
		this.baseName = baseName;
		this.serviceName = serviceName;
		this.bayeId = bayeId;
	}
	public String getBaseName() {
		return baseName;
	}
	/**
	 * Setters change the shared enum constant, so every reader of VERSIONUPDATE sees the change.
	 */
	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public int getBayeId() {
		return bayeId;
	}
	public void setBayeId(int bayeId) {
		this.bayeId = bayeId;
	}
}
