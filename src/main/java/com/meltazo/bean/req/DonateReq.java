/*
 * Request for a donation of an int amount, paid with a payment code and a password, each set
 * through its own setter.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class DonateReq extends BaseReq {
    private int amount;
    /**
     * payment_code starts as "predeposit" and only changes if setPayment_code is called.
     */
    private String payment_code = "predeposit";
    private String password;

    public DonateReq() {
        super();
    }

    public DonateReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public DonateReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPayment_code(String payment_code) {
        this.payment_code = payment_code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // The password is never printed: a set password shows as ******, and an unset one as null.
        return "DonateReq{" +
                "amount=" + amount +
                ", payment_code='" + payment_code + '\'' +
                ", password='" + (password == null ? null : "******") + '\'' +
                "} " + super.toString();
    }
}
