/*
 * Request parameters for fetching a page of activities near a position, with optional filters and
 * sort options. Position is set through setLat and setLng, and paging through page and curpage.
 * Six text filters have setters that replace null with an empty string.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class ActivityListReq extends BaseReq{

    /**
     * lat and lng stay 0.0 until their setters are called, and neither has a getter.
     */
    private double lat;
    private double lng;
    /**
     * page and curpage both start at 1 and accept any int; nothing checks the range.
     */
    private int page = 1;
    private int curpage = 1;
    /**
     * String filters start as "", and each setter turns null into "". These six fields therefore
     * never hold null.
     */
    private String area_id = "";
    private String company_id = "";
    private String cate_id = "";
    private String project_name = "";
    private String sort_time = "";
    private String sort_join = "";

    /**
     * This is the only constructor, so a timestamp, sign and key must be supplied to build one.
     */
    public ActivityListReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCurpage() {
        return curpage;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Example: setArea_id(null) leaves area_id as "" and setArea_id("12") stores "12"; the five
     * setters below follow the same pattern.
     */
    public void setArea_id(String area_id) {
        if (area_id!=null)
            this.area_id = area_id;
        else
            this.area_id = "";
    }

    public void setCompany_id(String company_id) {
        if (company_id!=null)
            this.company_id = company_id;
        else
            this.company_id = "";
    }

    public void setCate_id(String cate_id) {
        if (cate_id!=null)
            this.cate_id = cate_id;
        else
            this.cate_id = "";
    }

    public void setProject_name(String project_name) {
        if (project_name!=null)
            this.project_name = project_name;
        else
            this.project_name = "";
    }

    public void setSort_time(String sort_time) {
        if (sort_time!=null)
            this.sort_time = sort_time;
        else
            this.sort_time = "";
    }

    public void setSort_join(String sort_join) {
        if (sort_join!=null)
            this.sort_join = sort_join;
        else
            this.sort_join = "";
    }
}
