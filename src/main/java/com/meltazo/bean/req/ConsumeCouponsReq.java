/*
 * Request naming a coupon by its sn together with a mobile number; both are set through setters
 * and stay null until then.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class ConsumeCouponsReq extends BaseReq{
    private String sn;
    private String mobile;

    public ConsumeCouponsReq() {
        super();
    }

    public ConsumeCouponsReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public ConsumeCouponsReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String toString() {
        // Prints sn and mobile, followed by BaseReq's own toString.
        return "ConsumeCouponsReq{" +
                "sn='" + sn + '\'' +
                ", mobile='" + mobile + '\'' +
                "} " + super.toString();
    }
}
