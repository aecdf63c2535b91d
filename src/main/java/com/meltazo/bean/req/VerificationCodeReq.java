/*
 * Request on BaseReq that carries only a phone number.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class VerificationCodeReq extends BaseReq {

	/**
	 * 手机号码
	 */
	private String mobile_phone;

	public VerificationCodeReq() {
		super();
	}

	public VerificationCodeReq(long timestamp, String token) {
		super(timestamp, token);
	}

	/**
	 * There is no explicit super call, so BaseReq's no-argument constructor runs before the phone
	 * number is stored.
	 */
	public VerificationCodeReq(String phone) {
		mobile_phone = phone;
	}

	public void setMobile_phone(String phone) {
		this.mobile_phone = phone;
	}

	@Override
	public String toString() {
		return "VerificationCodeReq{" +
				"mobile_phone='" + mobile_phone + '\'' + "} " + super.toString();
	}
}
