/*
 * Request for buying an oil card, filled entirely through its constructor. The name, address,
 * identity number, mobile and card type are stored once and have no setters. The fields are
 * protected so BuyBPOilCardReq can extend the request with an extra file.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class BuyOilCardReq extends BaseReq {
    //1.身份证姓名, string
    protected String idcard_name;

    //2.地址, string
    protected String address;

    //3.身份证号码, string
    protected String idcard_number;

    //4.手机号, string
    protected String mobile;

    //5.类型, string
    protected String oc_type;


    /**
     * Forwards the timestamp, sign and key to BaseReq before storing the five card fields.
     */
    public BuyOilCardReq(String idcard_name, String address, String idcard_number, String mobile, String oc_type, long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
        this.idcard_name = idcard_name;
        this.address = address;
        this.idcard_number = idcard_number;
        this.mobile = mobile;
        this.oc_type = oc_type;
    }

    @Override
    public String toString() {
        return "BuyOilCardReq{" +
                "idcard_name='" + idcard_name + '\'' +
                "address='" + address + '\'' +
                "idcard_number='" + idcard_number + '\'' +
                "mobile='" + mobile + '\'' +
                "oc_type='" + oc_type + '\'' +
                "} " + super.toString();
    }
}
