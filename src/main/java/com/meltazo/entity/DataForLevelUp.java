/*
 * Mutable holder for status, msg, error, a PaymentInfo object and the prepay_url, pdr_sn,
 * notify_url and pu_sn strings, each with a plain getter and setter. It matches VIPUpgradeData's
 * fields plus msg and error, but unlike that class every field here can be set.
 */
package com.meltazo.entity;

public class DataForLevelUp {
    /**
     * All fields start as null and stay so until their own setter runs. No setter checks its
     * argument.
     */
    private String status;
    private String msg;
    private PaymentInfo payment_info;
    private String prepay_url;
    private String pdr_sn;
    private String notify_url;
    private String pu_sn;
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPrepay_url() {
        return prepay_url;
    }

    public void setPrepay_url(String prepay_url) {
        this.prepay_url = prepay_url;
    }

    public String getPdr_sn() {
        return pdr_sn;
    }

    public void setPdr_sn(String pdr_sn) {
        this.pdr_sn = pdr_sn;
    }

    public PaymentInfo getPayment_info() {
        return payment_info;
    }

    /**
     * Stores the given PaymentInfo reference as is, so later changes to that object show through
     * getPayment_info.
     */
    public void setPayment_info(PaymentInfo payment_info) {
        this.payment_info = payment_info;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getPu_sn() {
        return pu_sn;
    }

    public void setPu_sn(String pu_sn) {
        this.pu_sn = pu_sn;
    }

}
