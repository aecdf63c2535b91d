/*
 * Request for adding one goods item: category, name, subtitle, market price, price, stock, state,
 * description and an image file, each set through its own setter. Prices and stock are held as
 * strings, so no numeric check happens here.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

import java.io.File;

public class GoodsAddReq extends BaseReq {
    private String goods_cate_id;           //商品分类编号
    private String goods_name;              //商品名称
    private String goods_sub_name;          //商品副标题
    private String goods_market_price;      //市场价
    private String goods_price;             //商品价
    private String goods_storage;           //商品库存
    private String goods_state;             //商品状态
    private String goods_content;           //图文描述
    private File goods_image;               //图片

    /**
     * The only constructor needs a timestamp, sign and key; every field stays null until it is
     * set.
     */
    public GoodsAddReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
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
