/*
 * Profile update request on BaseReq holding the name, nickname, sex, ID card number, and the
 * province, city and region names. Each value is set by its own setter after one of three
 * constructors.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class UpdateProfileReq extends BaseReq {
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 昵称
	 */
	private String nikename;
	/**
	 * 性别
	 */
	private int sex;
	/**
	 * 身份证号
	 */
	private String idcard;
	/**
	 * 省份名称
	 */
	private String member_province;
	/**
	 * 城市名称
	 */
	private String member_city;
	/**
	 * 地区名称
	 */
	private String member_region;

	public UpdateProfileReq() {
		super();
	}

	public UpdateProfileReq(long timestamp, String token) {
		super(timestamp, token);
	}

	public UpdateProfileReq(long timestamp, String token, String key) {
		super(timestamp, token, key);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNikename(String nikename) {
		this.nikename = nikename;
	}

	/**
	 * sex is an int taken without a range check, and it stays 0 if never set.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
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

	/**
	 * Unlike the password and code requests, nothing is masked here. Every field, the ID card
	 * number included, prints as stored, and unset strings show as null.
	 */
	@Override
	public String toString() {
		return "UpdateProfileReq{" +
				"name='" + name + '\'' +
				", nikename='" + nikename + '\'' +
				", sex=" + sex +
				", idcard='" + idcard + '\'' +
				", member_province='" + member_province + '\'' +
				", member_city='" + member_city + '\'' +
				", member_region='" + member_region + '\'' +
				"} " + super.toString();
	}
}
