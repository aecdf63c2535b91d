/*
 * Request identifying one bank card by id, set through setId. The id stays null until then, and
 * toString shows it next to BaseReq's own output.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class DelBankCardReq extends BaseReq {
    private String id;

    public DelBankCardReq() {
        super();
    }

    public DelBankCardReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public DelBankCardReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "DelBankCardReq{" +
                "id='" + id + '\'' +
                "} " + super.toString();
    }
}
