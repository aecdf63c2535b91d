/*
 * Request for editing a store's details: an avatar and five banner slots as local files, plus
 * province, city and region ids, an address and a phone number.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

import java.io.File;

public class EditStoreInfoReq extends BaseReq{
    /**
     * Images are held as File objects, while the location and contact fields are strings; every
     * field stays null until its setter is called.
     */
    private File store_avatar;
    private File banner_1;
    private File banner_2;
    private File banner_3;
    private File banner_4;
    private File banner_5;
    private String province_id;
    private String city_id;
    private String region_id;
    private String store_address;
    private String store_phone;
    
    public void setStore_avatar(File store_avatar) {
        this.store_avatar = store_avatar;
    }
    public void setBanner_1(File banner_1) {
        this.banner_1 = banner_1;
    }
    public void setBanner_2(File banner_2) {
        this.banner_2 = banner_2;
    }
    public void setBanner_3(File banner_3) {
        this.banner_3 = banner_3;
    }
    public void setBanner_4(File banner_4) {
        this.banner_4 = banner_4;
    }
    public void setBanner_5(File banner_5) {
        this.banner_5 = banner_5;
    }
    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }
    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }
    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }
    public void setStore_address(String store_address) {
        this.store_address = store_address;
    }
    public void setStore_phone(String store_phone) {
        this.store_phone = store_phone;
    }

    /**
     * The constructors only forward to BaseReq and set no field of this class.
     */
    public EditStoreInfoReq() {
        super();
    }

    public EditStoreInfoReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public EditStoreInfoReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }
    
}
