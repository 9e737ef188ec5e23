package com.yj.chat.imbase.leanimpl;

/**
 * 延时重试登录、登出时携带的信息
 */
public class LoginoutInfo {

	private String uId;
	private long startTime;

	public LoginoutInfo(String uId, long startTime) {
		this.uId = uId;
		this.startTime = startTime;
	}

	public String getuId() {
		return uId;
	}

	public long getStartTime() {
		return startTime;
	}
}
