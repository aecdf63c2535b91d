/*
 * Request for coupons with a single int filter, useable, set through setUseable.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class CouponsReq extends BaseReq {
    /*
    useable 是否可用; 默认为0
     */
    private int useable;

    /**
     * The constructors only forward to BaseReq; none of them sets useable.
     */
    public CouponsReq() {
        super();
    }

    public CouponsReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public CouponsReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setUseable(int useable) {
        this.useable = useable;
    }

    @Override
    public String toString() {
        return "CouponsReq{" +
                "useable=" + useable +
                "} " + super.toString();
    }
}
