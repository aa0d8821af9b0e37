/*
 * Holds one meeting sign-up with its times and state as text.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:报名(签到)的会议
 */
public class MeetingSignInfo {
	/** 会议id */
	private String meetingid;
	/** 会议名称 */
	private String meetingname;
	/** 签到时间 */
	private String signdate;
	/** 开始时间 */
	private String meetingstart;
	/** 结束时间 */
	private String meetingend;
	/** 状态:"0"未开始,"1"进行中,"2"已结束 */
	private String state;

	public String getMeetingid() {
		return meetingid;
	}

	public String getMeetingname() {
		return meetingname;
	}

	public String getSigndate() {
		return signdate;
	}

	public String getMeetingstart() {
		return meetingstart;
	}

	public String getMeetingend() {
		return meetingend;
	}

	/**
	 * Returns the raw code; callers have to compare it as a string, not an int.
	 */
	public String getState() {
		return state;
	}
}
