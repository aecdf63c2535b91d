/*
 * Oil card recharge request on BaseReq holding a payment code, an amount and a recharge type, all
 * as strings filled in by setters after construction.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class RechargeOilCardReq extends BaseReq {
    /**
     * 支付代码
     */
    private String payment_code;
    /**
     * 充值金额
     */
    private String amount;
    /**
     * 充值类型
     */
    private String oc_type;


    /**
     * There are three constructors; only the three-argument one passes key to BaseReq.
     */
    public RechargeOilCardReq() {
        super();
    }

    public RechargeOilCardReq(long timestamp, String token) {
        super(timestamp, token);
    }

    public RechargeOilCardReq(long timestamp, String token, String key) {
        super(timestamp, token, key);
    }

    public void setPayment_code(String payment_code) {
        this.payment_code = payment_code;
    }

    /**
     * The amount is kept as text with no parsing or range check, so its format is whatever the
     * caller passes.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOc_type(String oc_type) {
        this.oc_type = oc_type;
    }

    /**
     * Prints all three fields in clear, followed by the BaseReq text; unset fields appear as null.
     */
    @Override
    public String toString() {
        return "RechargeOilCardReq{" +
                "payment_code='" + payment_code + '\'' +
                ", amount='" + amount + '\'' +
                ", oc_type='" + oc_type + '\'' +
                "} " + super.toString();
    }
}
