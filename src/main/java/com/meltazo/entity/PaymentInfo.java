/*
 * Read-only carrier of Alipay and WeChat Pay parameters. The class declares only private fields
 * and getters, with no setters and no constructor arguments.
 */
package com.meltazo.entity;

/**
 * 支付参数: 有alipay_account时走支付宝, 否则有wxpay_key时走微信
 */
public class PaymentInfo {
    private String alipay_partner;
    private String alipay_account;
    private String wxpay_appid;
    private String wxpay_mch_id;
    private String wxpay_key;

    public String getAlipay_partner() {
        return alipay_partner;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public String getWxpay_appid() {
        return wxpay_appid;
    }

    public String getWxpay_mch_id() {
        return wxpay_mch_id;
    }

    public String getWxpay_key() {
        return wxpay_key;
    }

    /**
     * Prints four of the five fields and leaves wxpay_key out, so logging an instance never shows
     * that value.
     */
    @Override
    public String toString() {
        return "PaymentInfo{" +
                "alipay_partner='" + alipay_partner + '\'' +
                ", alipay_account='" + alipay_account + '\'' +
                ", wxpay_appid='" + wxpay_appid + '\'' +
                ", wxpay_mch_id='" + wxpay_mch_id + '\'' +
                '}';
    }
}
