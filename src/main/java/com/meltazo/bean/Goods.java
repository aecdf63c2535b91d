/*
 * Product record holding eleven string fields and a list of stores, and it can be passed between
 * Android components as a Parcelable. writeToParcel and the parcel constructor handle the eleven
 * strings in one fixed order, from goods_id to goods_cate_id. store_info is left out of both, so a
 * Goods rebuilt from a parcel has a null store list.
 */
package com.meltazo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商品. store_info(所属店铺)不随Parcel传递: 需要店铺的页面另外传Store
 */
public class Goods implements Parcelable {
    private String goods_id;
    private String goods_name;
    private String goods_sub_name;
    /**
     * Prices, sale count and stock are all strings, so parse them before doing arithmetic or
     * numeric comparison.
     */
    private String goods_price;
    private String goods_market_price;
    private String goods_image;
    private String goods_salenum;
    private String goods_storage;
    private String goods_state;
    private String goods_content;
    private String goods_cate_id;
    /**
     * Unlike the other fields, this one is public with no getter, so any code holding a Goods can
     * replace or change the list directly.
     */
    public List<Store> store_info;

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one method must go at the
     * same position in the other, or each later value lands in the wrong field.
     */
    protected Goods(Parcel in) {
        goods_id = in.readString();
        goods_name = in.readString();
        goods_sub_name = in.readString();
        goods_price = in.readString();
        goods_market_price = in.readString();
        goods_image = in.readString();
        goods_salenum = in.readString();
        goods_storage = in.readString();
        goods_state = in.readString();
        goods_content = in.readString();
        goods_cate_id = in.readString();
    }

    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_sub_name() {
        return goods_sub_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getGoods_market_price() {
        return goods_market_price;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getGoods_salenum() {
        return goods_salenum;
    }

    public String getGoods_storage() {
        return goods_storage;
    }

    public String getGoods_state() {
        return goods_state;
    }

    public String getGoods_content() {
        return goods_content;
    }

    public String getGoods_cate_id() {
        return goods_cate_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this order must be matched in the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goods_id);
        dest.writeString(goods_name);
        dest.writeString(goods_sub_name);
        dest.writeString(goods_price);
        dest.writeString(goods_market_price);
        dest.writeString(goods_image);
        dest.writeString(goods_salenum);
        dest.writeString(goods_storage);
        dest.writeString(goods_state);
        dest.writeString(goods_content);
        dest.writeString(goods_cate_id);
    }
}
