/*
 * Request for editing two sets of customer-service contacts, each made of a phone number, a QQ id
 * and a WeChat id.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class EditCompanyServiceReq extends BaseReq {

    /**
     * All six start as empty strings, so an unset contact is "" rather than null; the setters
     * store null as given.
     */
    private String phone_1 = "";
    private String qq_1 = "";
    private String wechat_1 = "";
    private String phone_2 = "";
    private String qq_2 = "";
    private String wechat_2 = "";

    public EditCompanyServiceReq() {
        super();
    }

    public EditCompanyServiceReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public EditCompanyServiceReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setPhone_1(String phone_1) {
        this.phone_1 = phone_1;
    }

    public void setQq_1(String qq_1) {
        this.qq_1 = qq_1;
    }

    public void setWechat_1(String wechat_1) {
        this.wechat_1 = wechat_1;
    }

    public void setPhone_2(String phone_2) {
        this.phone_2 = phone_2;
    }

    public void setQq_2(String qq_2) {
        this.qq_2 = qq_2;
    }

    public void setWechat_2(String wechat_2) {
        this.wechat_2 = wechat_2;
    }
}
