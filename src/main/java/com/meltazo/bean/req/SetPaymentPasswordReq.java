/*
 * Payment password request on BaseReq carrying a verification code, its cache key and the new
 * payment password.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class SetPaymentPasswordReq extends BaseReq {

	/**
	 * 验证码Key
	 */
	private String cache_key;
	/**
	 * 验证码
	 */
	private String identifying_code;
	/**
	 * 交易密码
	 */
	private String pay_password;

	public SetPaymentPasswordReq() {
		super();
	}

	public SetPaymentPasswordReq(long timestamp, String token) {
		super(timestamp, token);
	}

	public SetPaymentPasswordReq(long timestamp, String token, String key) {
		super(timestamp, token, key);
	}

	public void setIdentifying_code(String code) {
		this.identifying_code = code;
	}

	public void setCache_key(String cache_key) {
		this.cache_key = cache_key;
	}

	/**
	 * The method is named setPassword but stores into pay_password.
	 */
	public void setPassword(String password) {
		this.pay_password = password;
	}

	/**
	 * Both the code and the payment password print as *** when set and as null when unset; the
	 * cache key prints as given.
	 */
	@Override
	public String toString() {
		return "SetPaymentPasswordReq{" +
				"cache_key='" + cache_key + '\'' +
				", identifying_code='" + (identifying_code == null ? null : "***") + '\'' +
				", pay_password='" + (pay_password == null ? null : "***") + '\'' +
				"} " + super.toString();
	}
}
