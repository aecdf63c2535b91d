/*
 * Response whose payload carries pdc_amount as a string; both the response and its payload
 * override toString for display.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class GetCashResp extends BaseResp<GetCashResp.GetCashData> {

    @Override
    public String toString() {
        return "VIPUpgradeResp{" +

                super.toString();
    }

    public class GetCashData extends BaseData {

        /**
         * Stored as a String, so callers must parse it before doing arithmetic, and a null or
         * non-numeric value has to be handled there.
         */
        private String pdc_amount;

        public String getPdc_amount() {
            return pdc_amount;
        }

        @Override
        public String toString() {
            return "VerificationCodeData [pdc_amount=" + pdc_amount + "]";
        }


    }

}
