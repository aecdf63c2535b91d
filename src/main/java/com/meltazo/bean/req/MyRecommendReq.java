/*
 * Paged request on BaseReq carrying the current page and a store flag as strings, set through the
 * constructor or the setters.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class MyRecommendReq extends BaseReq {
    /**
     * 当前页数
     */
    private String curpage;
    /**
     * 是否店铺
     */
    private String is_store;

    public void setCurpage(String curpage) {
        this.curpage = curpage;
    }
    public void setIs_store(String is_store) {
        this.is_store = is_store;
    }
    /**
     * curpage is stored as given and has no default, so passing null leaves it null and toString
     * prints curpage='null'.
     */
    public MyRecommendReq(String curpage, String is_store, long timestamp, String token, String key) {
        super(timestamp, token,key);
        this.curpage = curpage;
        this.is_store = is_store;
    }

    @Override
    public String toString() {
        return "MyRecommendReq{" +
                "curpage=\'" + curpage + "\'" +
                ", is_store=\'" + is_store + "\'" +
                "} " + super.toString();
    }
}
