/*
 * Oil-card purchase request that adds a driving licence file to the identity and contact fields
 * inherited from BuyOilCardReq.
 */
package com.meltazo.bean.req;

import java.io.File;

public class BuyBPOilCardReq extends BuyOilCardReq {

    //driving licence
    private File driving_licence;

    public BuyBPOilCardReq(String idcard_name, String address, String idcard_number, String mobile, String oc_type, File vehicleLicense, long timeStamp, String sign, String key) {
        super(idcard_name, address, idcard_number, mobile, oc_type, timeStamp, sign, key);
        this.driving_licence = vehicleLicense;
    }

    /**
     * Delegates to BuyOilCardReq, so driving_licence does not appear in the output.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
