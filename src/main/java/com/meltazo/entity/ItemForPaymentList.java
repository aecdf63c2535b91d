/*
 * One payment option, made of a code string and a name string, both read-only.
 */
package com.meltazo.entity;

public class ItemForPaymentList {
    private String payment_code;
    private String payment_name;

    public String getPayment_code() {
        return payment_code;
    }

    public String getPayment_name() {
        return payment_name;
    }
}
