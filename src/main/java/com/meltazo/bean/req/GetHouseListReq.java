/*
 * Request for a list of houses by keyword, with page and curpage held as strings.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class GetHouseListReq extends BaseReq{
    private String keyword;
    /**
     * page and curpage have no default, so they stay null until set.
     */
    private String page;
    private String curpage;

    public GetHouseListReq() {
        super();
    }

    public GetHouseListReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public GetHouseListReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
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
        // Prints keyword, page and curpage, then BaseReq's toString.
        return "GetHouseListReq{" +
                ", keyword='" + keyword + '\'' +
                ", page='" + page + '\'' +
                ", curpage='" + curpage + '\'' +
                "} " + super.toString();
    }
}
