/*
 * Login request on BaseReq holding a phone number, a password, a jpush_id and a client type. The
 * values come in through setters after one of three constructors has run.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class LoginReq extends BaseReq {
	/**
	 * 用户名
	 */
	private String mobile_phone;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 设备安装后的编号
	 */
	private String jpush_id;
	/**
	 * 客户端类型
	 */
	private String client = "android";

	public LoginReq() {
		super();
	}

	/**
	 * The two-argument form does not pass key; that is left to BaseReq's two-argument
	 * constructor.
	 */
	public LoginReq(long timestamp, String token) {
		super(timestamp, token);
	}

	public LoginReq(long timestamp, String token, String key) {
		super(timestamp, token, key);
	}

	public void setMobile_phone(String phone) {
		this.mobile_phone = phone;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setJpush_id(String jpush_id) {
		this.jpush_id = jpush_id;
	}

	/**
	 * The password prints as *** when it is set and as null when it is not, so this output never
	 * shows it; jpush_id is left out of the output.
	 */
	@Override
	public String toString() {
		return "LoginReq{" +
				"mobile_phone='" + mobile_phone + '\'' +
				", password='" + (password == null ? null : "***") + '\'' +
				", client='" + client + '\'' +
				"} " + super.toString();
	}
}
