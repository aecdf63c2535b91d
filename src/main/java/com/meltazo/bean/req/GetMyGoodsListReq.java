/*
 * Request for the caller's own goods list, filtered by keyword, goods category and goods state.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class GetMyGoodsListReq extends BaseReq{
    /**
     * page starts at 15 and curpage at 1, the same starting values as GetGoodsListReq.
     */
    private int page = 15;
    private int curpage = 1;
    private String keyword = "";
    private String goods_cate_id = "";
    /**
     * goods_state starts as "2", so a request that never calls setGoods_state is sent with that
     * state.
     */
    private String goods_state = "2";

    public GetMyGoodsListReq() {
        super();
    }

    public GetMyGoodsListReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public GetMyGoodsListReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setGoods_cate_id(String goods_cate_id) {
        this.goods_cate_id = goods_cate_id;
    }

    public void setGoods_state(String goods_state) {
        this.goods_state = goods_state;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }
}
