/*
 * Holds one store's data in public fields and lets it pass between Android components through a
 * Parcel. writeToParcel writes the fields in a fixed order. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The two lists must therefore change
 * together: adding, removing or reordering a field on one side only shifts every later value into
 * the wrong field. Strings and the two maps are written directly, while goods_list travels as an
 * array of Goods.
 */
package com.meltazo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Store implements Parcelable {
    /**
     * The live_* location ids are declared first but are written and read after store_address, so
     * the parcel order does not follow the declaration order.
     */
    public String live_city_id;
    public String live_province_id;
    public String live_region_id;
    public String store_id;
    public String store_name;
    public String member_name;
    public String live_store_name;
    public String live_store_logo;
    public String live_store_remark;
    public String live_store_content;
    public String live_store_address;
    public String live_store_star;
    public String live_store_tel;
    public String live_store_bus;
    /**
     * live_presales and live_aftersales are parcelled with writeMap and read back with
     * readHashMap, so each comes back as a HashMap.
     */
    public HashMap<String, String> live_presales;
    public HashMap<String, String> live_aftersales;
    public String is_own_shop;
    public String store_lat;
    public String store_lng;
    public String province_id;
    public String city_id;
    public String region_id;
    public String area_info;
    public String store_address;
    public String store_phone, store_avatar, banner_1, banner_2, banner_3, banner_4, banner_5;
    public ArrayList<Goods> goods_list;
    public String distance;

    /**
     * Rebuilds a Store by reading values in exactly the order writeToParcel wrote them; it is
     * protected, so outside callers go through CREATOR.
     */
    protected Store(Parcel in) {
        store_id = in.readString();
        store_name = in.readString();
        member_name = in.readString();
        live_store_name = in.readString();
        live_store_logo = in.readString();
        live_store_remark = in.readString();
        live_store_content = in.readString();
        live_store_address = in.readString();
        live_store_star = in.readString();
        live_store_tel = in.readString();
        live_store_bus = in.readString();

        ClassLoader cl = ClassLoader.getSystemClassLoader();
        live_presales = in.readHashMap(cl);
        live_aftersales = in.readHashMap(cl);

        is_own_shop = in.readString();
        store_lat = in.readString();
        store_lng = in.readString();
        province_id = in.readString();
        city_id = in.readString();
        region_id = in.readString();
        area_info = in.readString();
        store_address = in.readString();
        live_city_id = in.readString();
        live_province_id = in.readString();
        live_region_id = in.readString();
        store_phone = in.readString();
        store_avatar = in.readString();
        banner_1 = in.readString();
        banner_2 = in.readString();
        banner_3 = in.readString();
        banner_4 = in.readString();
        banner_5 = in.readString();

        // The array is copied into a Goods[] and wrapped in a new ArrayList. A store written with
        // a null or empty list therefore comes back with an empty list, not null.
        Parcelable[] pars = in.readParcelableArray(Goods.class.getClassLoader());
        List<Goods> goodsList = Arrays.asList(Arrays.asList(pars).toArray(new Goods[pars.length]));
        goods_list = new ArrayList<Goods>(goodsList);

        distance = in.readString();

    }

    /**
     * CREATOR is what the Android framework calls to rebuild Store objects, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    /**
     * Leaves every field null, for building a Store in code rather than from a parcel.
     */
    public Store() {

    }

    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(store_id);
        dest.writeString(store_name);
        dest.writeString(member_name);
        dest.writeString(live_store_name);
        dest.writeString(live_store_logo);
        dest.writeString(live_store_remark);
        dest.writeString(live_store_content);
        dest.writeString(live_store_address);
        dest.writeString(live_store_star);
        dest.writeString(live_store_tel);
        dest.writeString(live_store_bus);
        dest.writeMap(live_presales);
        dest.writeMap(live_aftersales);
        dest.writeString(is_own_shop);
        dest.writeString(store_lat);
        dest.writeString(store_lng);
        dest.writeString(province_id);
        dest.writeString(city_id);
        dest.writeString(region_id);
        dest.writeString(area_info);
        dest.writeString(store_address);
        dest.writeString(live_city_id);
        dest.writeString(live_province_id);
        dest.writeString(live_region_id);
        dest.writeString(store_phone);
        dest.writeString(store_avatar);
        dest.writeString(banner_1);
        dest.writeString(banner_2);
        dest.writeString(banner_3);
        dest.writeString(banner_4);
        dest.writeString(banner_5);
        // A null goods_list is written as an empty array. It is written as an array so the
        // constructor can restore it with readParcelableArray.
        dest.writeParcelableArray(goods_list == null ? new Goods[0] : goods_list.toArray(new Goods[goods_list.size()]), flags);
        // distance is written last, after the goods array, and the constructor reads it last to
        // match.
        dest.writeString(distance);
    }
}
