/*
 * Carries the filters for an insurance query on top of PageReq: class, category, area and company
 * IDs. Each filter starts as an empty string, so a filter that is never set goes out as empty text
 * rather than null.
 */
package com.meltazo.bean.req;

public class InsuranceReq extends PageReq {


    /**
     * 险种类型ID
     * 1正常运营 2即将运营
     */
    private String class_id = "";
    /**
     * 分类ID
     */
    private String cate_id = "";
    /**
     * 地区ID
     */
    private String area_id = "";
    /**
     * 公司ID
     */
    private String company_id = "";

    /**
     *1正常运营
     */
    public static final String CLASS_NORMAL = "1";
    /**
     *2即将运营
     */
    public static final String CLASS_CURRENT = "2";
    /**
     * There is no explicit super call, so PageReq's no-argument constructor runs implicitly.
     */
    public InsuranceReq()
    {

    }

    public InsuranceReq(long timestamp, String token) {
        super(timestamp, token);
    }

    public InsuranceReq(long timestamp, String token, String key) {
        super(timestamp, token, key);
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    /**
     * The fields are joined with no separator, so the defaults print as
     * {class_id=''cate_id=''area_id=''company_id=''} followed by the PageReq text.
     */
    @Override
    public String toString() {
        return "{" +
                "class_id=\'" + class_id + "\'" +
                "cate_id=\'" + cate_id + "\'" +
                "area_id=\'" + area_id + "\'" +
                "company_id=\'" + company_id + "\'" +
                "} " + super.toString();
    }
}
