/*
 * Request on BaseReq carrying a phone number, a verification code and that code's cache key, set
 * through setters after any of three constructors.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class SendPwdReq extends BaseReq {

	/**
	 * 手机号码
	 */
	private String mobile_phone;
	/**
	 * 验证码
	 */
	private String identifying_code;
	/**
	 * 验证码Key
	 */
	private String cache_key;

	public SendPwdReq() {
		super();
	}

	public SendPwdReq(long timestamp, String token) {
		super(timestamp, token);
	}

	public SendPwdReq(long timestamp, String token, String key) {
		super(timestamp, token, key);
	}

	public void setMobile_phone(String phone) {
		this.mobile_phone = phone;
	}

	public void setIdentifying_code(String code) {
		this.identifying_code = code;
	}

	public void setCache_key(String cache_key) {
		this.cache_key = cache_key;
	}

	/**
	 * The code prints as ****** when present and as null when absent; the phone number and cache
	 * key print as given.
	 */
	@Override
	public String toString() {
		return "SendPwdReq{" +
				"mobile_phone='" + mobile_phone + '\'' +
				", identifying_code='" + (identifying_code == null ? null : "******") + '\'' +
				", cache_key='" + cache_key + '\'' +
				"} " + super.toString();
	}
}
