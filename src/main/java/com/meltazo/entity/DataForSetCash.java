/*
 * Mutable holder for a PaymentInfo object and four strings: error, pdr_sn, notify_url and
 * prepay_url. Each has a plain getter and setter that store the value without checks.
 */
package com.meltazo.entity;

public class DataForSetCash {
    private PaymentInfo payment_info;
    private String error;
    private String pdr_sn;
    private String notify_url;
    private String prepay_url;

    public PaymentInfo getPayment_info() {
        return payment_info;
    }

    /**
     * Keeps the PaymentInfo reference itself, so this holder and the caller share one object.
     */
    public void setPayment_info(PaymentInfo payment_info) {
        this.payment_info = payment_info;
    }

    public String getPdr_sn() {
        return pdr_sn;
    }

    public void setPdr_sn(String pdr_sn) {
        this.pdr_sn = pdr_sn;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getPrepay_url() {
        return prepay_url;
    }

    public void setPrepay_url(String prepay_url) {
        this.prepay_url = prepay_url;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
