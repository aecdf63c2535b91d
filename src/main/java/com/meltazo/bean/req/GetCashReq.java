/*
 * Withdrawal request carrying an amount, a card id and a password, each set through its own
 * setter.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class GetCashReq extends BaseReq {

    private String pdc_amount;
    private String card_id;
    private String password;

    public GetCashReq() {
        super();
    }

    public GetCashReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public GetCashReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setPdc_amount(String pdc_amount) {
        this.pdc_amount = pdc_amount;
    }

    /**
     * setCardId stores into card_id; its parameter is named pdc_card_id, but no field has that
     * name.
     */
    public void setCardId(String pdc_card_id) {
        this.card_id = pdc_card_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // The password is masked: it prints as ****** when set and as null when not.
        return "GetCashReq{" +
                "pdc_amount='" + pdc_amount + '\'' +
                ", card_id='" + card_id + '\'' +
                ", password='" + (password == null ? null : "******") + '\'' +
                "} " + super.toString();
    }
}
