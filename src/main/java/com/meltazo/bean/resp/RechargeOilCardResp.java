/*
 * Response whose payload carries one ol_sn string; both levels override toString.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class RechargeOilCardResp extends BaseResp<RechargeOilCardResp.RechargeOilCardData> {

    @Override
    public String toString() {
        return "RechargeOilCardResp{" +

                super.toString();
    }

    /**
     * An inner (non-static) class, so each instance needs an enclosing RechargeOilCardResp.
     */
    public class RechargeOilCardData extends BaseData {

        /**
         * There is no setter or initializer here, so it is null until set from outside the class.
         */
        private String ol_sn;

        public String getOl_sn() {
            return ol_sn;
        }

        @Override
        public String toString() {
            return "RechargeOilCardData [ol_sn=" + ol_sn + "]";
        }


    }

}
