/*
 * Request carrying a business's application details: company location and address, an identity
 * card number, a licence image held as a File, and a location-service category given by id and
 * name. Fields start null and are filled through setters after construction.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

import java.io.File;

public class BusinessApplyReq extends BaseReq {

    private String company_province;
    private String company_city;
    private String company_region;
    private String company_address_detail;
    private String idcard_no;
    /**
     * The licence is held as a local File rather than as a string value.
     */
    private File business_licence_number_electronic;
    private String store_lbs_cate_id;
    private String store_lbs_cate_name;

    public BusinessApplyReq(String company_name, String company_person, String idcard_no, String company_tel, String ownership_form, long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
        this.idcard_no = idcard_no;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public BusinessApplyReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public void setBusiness_licence_number_electronic(File business_licence_number_electronic) {
        this.business_licence_number_electronic = business_licence_number_electronic;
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

    public void setCompany_address_detail(String company_address_detail) {
        this.company_address_detail = company_address_detail;
    }

    public void setIdcard_no(String idcard_no) {
        this.idcard_no = idcard_no;
    }

    /**
     * The category is sent both as an id and as a name, through two separate setters.
     */
    public void setStore_lbs_cate_id(String store_lbs_cate_id) {
        this.store_lbs_cate_id = store_lbs_cate_id;
    }

    public void setStore_lbs_cate_name(String store_lbs_cate_name) {
        this.store_lbs_cate_name = store_lbs_cate_name;
    }
}
