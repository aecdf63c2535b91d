/*
 * VIP upgrade request on BaseReq holding the target grade ID, a payment code and a trade password,
 * filled in by setters after construction.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class VIPUpgradeReq extends BaseReq {
	/**
	 * VIP等级ID
	 */
	private String grade_id;
	/**
	 * 支付代码
	 */
	private String payment_code;
	/**
	 * 交易密码
	 */
	private String password;

	public VIPUpgradeReq() {
		super();
	}

	public VIPUpgradeReq(long timestamp, String token) {
		super(timestamp, token);
	}

	public VIPUpgradeReq(long timestamp, String token, String key) {
		super(timestamp, token, key);
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public void setPayment_code(String payment_code) {
		this.payment_code = payment_code;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Only the password is masked, as ****** when set and null when unset; the grade and payment
	 * code print as given.
	 */
	@Override
	public String toString() {
		return "VIPUpgradeReq{" +
				"grade_id='" + grade_id + '\'' +
				", payment_code='" + payment_code + '\'' +
				", password='" + (password == null ? null : "******") + '\'' +
				"} " + super.toString();
	}
}
