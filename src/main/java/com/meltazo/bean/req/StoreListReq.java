/*
 * Store list query on BaseReq whose filters all start with defaults, so a caller sets only the
 * ones it needs. page and curpage start at 1, the string filters start empty, is_recommend starts
 * at 0 and show_goods at 1.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class StoreListReq extends BaseReq {

    /**
     * 当前页码数
     */
    private int page=1;
    /**
     * 当前页码数
     */
    private int curpage=1;

    /**
     * 地区ID
     */
    private String area_id="";
    /**
     * 项目名称搜索
     */
    private String project_name="";
    /**
     * 发布时间
     */
    private String sort_time="";
    /**
     * 加入方式
     */
    private String sort_join="";
    /**
     * 店铺Id
     */
    private String store_id="";
    /**
     * 筛选类型
     */
    private String store_lbs_cate_id="";
    /**
     * 是否推荐
     * 默认：0
     */
    private String is_recommend="0";
    /**
     * 是否返回商品信息
     * 默认：1
     */
    private String show_goods="1";


    public StoreListReq(long timestamp, String token, String key) {
        super(timestamp, token,key);
    }

    public int getPage() {
        return page;
    }

    /**
     * page and curpage are separate fields, and setting one does not change the other, so after
     * setPage(3) curpage is still 1.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public int getCurpage() {
        return curpage;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    /**
     * The coordinates are not checked and stay 0.0 until setLat and setLng are called.
     */
    private double lat;
    private double lng;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;

    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setSort_time(String sort_time) {
        this.sort_time = sort_time;
    }

    public void setSort_join(String sort_join) {
        this.sort_join = sort_join;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setStore_lbs_cate_id(String store_lbs_cate_id) {
        this.store_lbs_cate_id = store_lbs_cate_id;
    }

    /**
     * The value is stored as text with no check, so any string, null included, replaces the
     * default of 0.
     */
    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    /**
     * Whatever text is passed, null included, replaces the default of 1.
     */
    public void setShow_goods(String show_goods) {
        this.show_goods = show_goods;
    }
}
