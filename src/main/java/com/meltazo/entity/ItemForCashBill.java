/*
 * One cash bill row whose time, amount and description are all kept as strings and exposed through
 * getters only.
 */
package com.meltazo.entity;

public class ItemForCashBill {
    private String add_time;
    private String lg_av_amount;
    private String lg_desc;

    public String getAdd_time() {
        return add_time;
    }

    public String getLg_av_amount() {
        return lg_av_amount;
    }

    public String getLg_desc() {
        return lg_desc;
    }
}
