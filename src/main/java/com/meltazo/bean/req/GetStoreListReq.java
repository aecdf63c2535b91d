/*
 * Request for a list of stores filtered by province, city, region and keyword, with paging held as
 * strings.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class GetStoreListReq extends BaseReq{
    /**
     * No field has a default, so each stays null until its setter runs; unlike GetGoodsListReq,
     * page and curpage are strings here.
     */
    private String company_province;
    private String company_city;
    private String company_region;
    private String keyword;
    private String page;
    private String curpage;

    public GetStoreListReq() {
        super();
    }

    public GetStoreListReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public GetStoreListReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setCompany_province(String company_province) {
        this.company_province = company_province;
    }

    public void setCompany_city(String company_city) {
        this.company_city = company_city;
    }

    public void setCompany_region(String company_region) {
        this.company_region = company_region;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setCurpage(String curpage) {
        this.curpage = curpage;
    }

    @Override
    public String toString() {
        // Prints every field of this class, followed by BaseReq's toString.
        return "GetStoreListReq{" +
                "company_province='" + company_province + '\'' +
                ", company_city='" + company_city + '\'' +
                ", company_region='" + company_region + '\'' +
                ", keyword='" + keyword + '\'' +
                ", page='" + page + '\'' +
                ", curpage='" + curpage + '\'' +
                "} " + super.toString();
    }
}
