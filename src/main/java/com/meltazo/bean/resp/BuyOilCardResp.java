/*
 * Declares a BuyOilCardData holder for an oc_sn string with a getter and setter, while the
 * response itself is typed with an Object payload.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class BuyOilCardResp extends BaseResp<Object> {

    /**
     * An inner (non-static) class, so creating one requires an enclosing BuyOilCardResp instance.
     */
    public class BuyOilCardData extends BaseData {

        private String oc_sn;//string 油卡订单编号

        public String getOc_sn() {
            return oc_sn;
        }

        public void setOc_sn(String oc_sn) {
            this.oc_sn = oc_sn;
        }
    }
}
