/*
 * Request for a list of goods filtered by store, goods category and keyword, with paging held as
 * ints.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class GetGoodsListReq extends BaseReq{

    /**
     * The filters start as "", but their setters store null as given.
     */
    private String store_id = "";
    private String goods_cate_id = "";
    private String keyword = "";
    /**
     * page starts at 15 and curpage at 1; both accept any int.
     */
    private int page = 15;
    private int curpage = 1;

    public GetGoodsListReq() {
        super();
    }

    public GetGoodsListReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public GetGoodsListReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setGoods_cate_id(String goods_cate_id) {
        this.goods_cate_id = goods_cate_id;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }
}
