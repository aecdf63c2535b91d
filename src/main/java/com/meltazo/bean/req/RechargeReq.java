/*
 * Recharge request on BaseReq holding a payment code and a pdr_amount string. Its one constructor
 * takes a key, and the class does not override toString.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class RechargeReq extends BaseReq {
    /**
     * 支付代码
     */
    private String payment_code;
    /**
     * 支付金额
     */
    private String pdr_amount ;

    public RechargeReq(long timestamp, String token, String key) {
        super(timestamp, token,key);
    }

    public void setPayment_code(String payment_code) {
        this.payment_code = payment_code;
    }

    public void setPdr_amount(String pdr_amount) {
        this.pdr_amount = pdr_amount;
    }
}
