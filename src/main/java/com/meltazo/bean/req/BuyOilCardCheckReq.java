/*
 * Request carrying only an oil-card type, oc_type, beyond what BaseReq holds; oc_type stays null
 * until setOc_type is called.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class BuyOilCardCheckReq extends BaseReq {
    private String oc_type;

    public BuyOilCardCheckReq() {
        super();
    }

    public BuyOilCardCheckReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public BuyOilCardCheckReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setOc_type(String oc_type) {
        this.oc_type = oc_type;
    }

    /**
     * The output appends BaseReq's own toString after the closing brace.
     */
    @Override
    public String toString() {
        return "BuyOilCardCheckReq{" +
                ", oc_type='" + oc_type + '\'' +
                "} " + super.toString();
    }
}
