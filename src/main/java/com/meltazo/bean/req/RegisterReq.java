/*
 * Registration request on BaseReq holding the phone number, a verification code with its cache
 * key, the province, city and region, and an invite code. Callers build it with a constructor and
 * then fill each field by its setter.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class RegisterReq extends BaseReq {
	/**
	 * 手机号码
	 */
	private String mobile_phone;
	/**
	 * 验证码
	 */
	private String identifying_code;
	/**
	 * 省份
	 */
	private String member_province;
	/**
	 * 城市
	 */
	private String member_city;
	/**
	 * 地区
	 */
	private String member_region;
	/**
	 * 邀请码
	 */
	private String invite_code;
	/**
	 * 验证码Key
	 */
	private String cache_key;

	public RegisterReq() {
		super();
	}

	/**
	 * There is no constructor taking key, so the key is left to BaseReq's two-argument
	 * constructor.
	 */
	public RegisterReq(long timestamp, String token) {
		super(timestamp, token);
	}

	public void setMobile_phone(String phone) {
		this.mobile_phone = phone;
	}

	public void setIdentifying_code(String code) {
		this.identifying_code = code;
	}

	public void setMember_province(String member_province) {
		this.member_province = member_province;
	}

	public void setMember_city(String member_city) {
		this.member_city = member_city;
	}

	public void setMember_region(String member_region) {
		this.member_region = member_region;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public void setCache_key(String cache_key) {
		this.cache_key = cache_key;
	}

	/**
	 * Only identifying_code is masked, as ****** when set and null otherwise. The phone, location,
	 * invite code and cache key print as given, and BaseReq's text is nested inside the brackets
	 * under a toString()= label, e.g. RegisterReq [mobile_phone=..., identifying_code=******, ...,
	 * toString()=...].
	 */
	@Override
	public String toString() {
		return "RegisterReq [mobile_phone=" + mobile_phone + ", identifying_code=" + (identifying_code == null ? null : "******") + ", member_province="
				+ member_province + ", member_city=" + member_city + ", member_region=" + member_region + ", invite_code="
				+ invite_code + ", cache_key=" + cache_key + ", toString()=" + super.toString() + "]";
	}

}
