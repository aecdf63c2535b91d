/*
 * Request on BaseReq carrying a VIP flag and a store flag, both as strings.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class MyRecommendCountReq extends BaseReq {
    /**
     * 是否VIP
     * 默认：0
     */
    private String is_vip = "0";
    /**
     * 是否店铺
     */
    private String is_store;

    public void setIs_store(String is_store) {
        this.is_store = is_store;
    }

    /**
     * Both fields are overwritten here, so a null is_vip replaces the default of 0. There is no
     * setter for is_vip, which makes this constructor the only place it changes.
     */
    public MyRecommendCountReq(String is_vip, String is_store, long timestamp, String token, String key) {
        super(timestamp, token,key);
        this.is_vip = is_vip;
        this.is_store = is_store;
    }

    @Override
    public String toString() {
        return "MyRecommendReq{" +
                "is_vip=\'" + is_vip + "\'" +
                ", is_store=\'" + is_store + "\'" +
                "} " + super.toString();
    }
}
