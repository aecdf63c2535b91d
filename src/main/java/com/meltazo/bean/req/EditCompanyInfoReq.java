/*
 * Request for editing a company's profile: name, logo file, province, city and region ids,
 * address, remark and content, each set through its own setter.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

import java.io.File;

public class EditCompanyInfoReq extends BaseReq {
    private String live_store_name;
    /**
     * The logo is a local File, while every other field is a string.
     */
    private File live_store_logo;
    private String live_province_id;
    private String live_city_id;
    private String live_region_id;
    private String live_store_address;
    private String live_store_remark;
    private String live_store_content;


    public void setLive_store_name(String live_store_name) {
        this.live_store_name = live_store_name;
    }

    public void setLive_store_logo(File live_store_logo) {
        this.live_store_logo = live_store_logo;
    }

    public void setLive_store_address(String live_store_address) {
        this.live_store_address = live_store_address;
    }

    /**
     * setProvince_id, setCity_id and setRegion_id write to live_province_id, live_city_id and
     * live_region_id, so these setter names differ from the field names.
     */
    public void setProvince_id(String province_id) {
        this.live_province_id = province_id;
    }

    public void setCity_id(String city_id) {
        this.live_city_id = city_id;
    }

    public void setRegion_id(String region_id) {
        this.live_region_id = region_id;
    }

    public void setLive_store_remark(String live_store_remark) {
        this.live_store_remark = live_store_remark;
    }

    public void setLive_store_content(String live_store_content) {
        this.live_store_content = live_store_content;
    }

    public EditCompanyInfoReq() {
        super();
    }

    public EditCompanyInfoReq(long timeStamp, String sign) {
        super(timeStamp, sign);
    }

    public EditCompanyInfoReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }
}
