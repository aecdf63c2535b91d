/*
 * Holds the fields of a goods edit as a request built on BaseReq. A caller constructs it with a
 * timestamp, token and key, then fills the fields through setters that only store their argument.
 * Every value except the image is a String, so the prices, storage and state carry whatever text
 * the caller supplies, without parsing.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

import java.io.File;

public class GoodsEditReq extends BaseReq {

    private String goods_id ;
    private String goods_cate_id ;
    private String goods_name;
    private String goods_sub_name;
    private String goods_market_price;
    private String goods_price;
    private String goods_storage;
    private String goods_state;
    private String goods_content;
    /**
     * The only field that is not a String; it stays null unless setGoods_image is called.
     */
    private File goods_image;

    public GoodsEditReq(long timestamp, String token, String key) {
        super(timestamp, token,key);
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_cate_id(String goods_cate_id) {
        this.goods_cate_id = goods_cate_id;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setGoods_sub_name(String goods_sub_name) {
        this.goods_sub_name = goods_sub_name;
    }

    public void setGoods_market_price(String goods_market_price) {
        this.goods_market_price = goods_market_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public void setGoods_storage(String goods_storage) {
        this.goods_storage = goods_storage;
    }

    public void setGoods_state(String goods_state) {
        this.goods_state = goods_state;
    }

    public void setGoods_content(String goods_content) {
        this.goods_content = goods_content;
    }

    public void setGoods_image(File goods_image) {
        this.goods_image = goods_image;
    }
}
