/*
 * Login data holding the session key and the member record, plus the inherited error and message.
 * Only the member record has a setter.
 */
package com.meltazo.entity;

import com.meltazo.bean.BaseData;

/**
 * 登录结果的datas: 会话key和会员信息. 字段名与LoginResp.LoginData一致, 登录结果在两者之间经JSON转换
 */
public class DataForLogin extends BaseData {
    private String key;
    private Member_info member_info;

    public String getKey() {
        return key;
    }

    public Member_info getMember_info() {
        return member_info;
    }

    public void setMember_info(Member_info member_info) {
        this.member_info = member_info;
    }
}
