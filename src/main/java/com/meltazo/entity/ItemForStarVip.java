/*
 * One row for the store-or-member list, with store name, address, phone and distance on one side
 * and member login name, real name and grade on the other. StarVipAdapter treats an item with a
 * non-null store name as a store row, and otherwise shows the member fields.
 */
package com.meltazo.entity;

public class ItemForStarVip {
    private String live_store_name;
    private String live_store_address;
    private String live_store_tel;
    private String distance;
    private String member_name;
    private String member_truename;
    private String grade_name;

    public String getLive_store_name() {
        return live_store_name;
    }

    public String getLive_store_address() {
        return live_store_address;
    }

    public String getLive_store_tel() {
        return live_store_tel;
    }

    public String getDistance() {
        return distance;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getMember_truename() {
        return member_truename;
    }

    public String getGrade_name() {
        return grade_name;
    }
}
