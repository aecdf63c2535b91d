/*
 * Payment-list response carrying a message string and a DataForPaymentList payload, both exposed
 * through getters only.
 */
package com.meltazo.entity;

public class ResultForPaymentList {
    private String msg;

    private DataForPaymentList datas;

    public DataForPaymentList getDatas() {
        return datas;
    }

    public String getMsg() {
        return msg;
    }
}
