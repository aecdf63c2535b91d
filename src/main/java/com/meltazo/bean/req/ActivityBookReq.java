/*
 * Request for booking an activity project for a member. Callers build it with one of the
 * constructors, which forward to BaseReq, and then fill the project, member and remark fields
 * through setters.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class ActivityBookReq extends BaseReq{

    private String project_id;
    private String project_name;
    private String member_id;
    private String member_name;
    private String apply_remark;
    /**
     * quantity starts as "1", so a booking that never calls setQuantity asks for a quantity of
     * one; toString does not print it.
     */
    private String quantity = "1";

    /**
     * Each of the three constructors only forwards to the matching BaseReq constructor.
     */
    public ActivityBookReq() {
        super();
    }

    public ActivityBookReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public ActivityBookReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setApply_remark(String apply_remark) {
        this.apply_remark = apply_remark;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "ActivityBookReq{" +
                "project_id='" + project_id + '\'' +
                ", project_name='" + project_name + '\'' +
                ", member_id='" + member_id + '\'' +
                ", member_name='" + member_name + '\'' +
                ", apply_remark='" + apply_remark + '\'' +
                "} " + super.toString();
    }
}
