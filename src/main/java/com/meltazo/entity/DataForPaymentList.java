/*
 * Holds a list of ItemForPaymentList entries plus error and msg strings. Only the list has a
 * setter.
 */
package com.meltazo.entity;

import java.util.List;

public class DataForPaymentList {
    private List<ItemForPaymentList> payment_list;
    private String error, msg;

    public List<ItemForPaymentList> getPayment_list() {
        return payment_list;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setPayment_list(List<ItemForPaymentList> payment_list) {
        this.payment_list = payment_list;
    }

    public String getMsg() {
        return msg;
    }

    public String getError() {
        return error;
    }
}
