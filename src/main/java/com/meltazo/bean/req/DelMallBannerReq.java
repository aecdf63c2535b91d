/*
 * Request naming one banner by banner_num; it can only be built with a timestamp, sign and key.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class DelMallBannerReq extends BaseReq {
    private String banner_num;

    public DelMallBannerReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setBanner_num(String banner_num) {
        this.banner_num = banner_num;
    }
}
