/*
 * Response whose payload carries one fl_sn string, exposed read-only and included with the
 * BaseData fields in toString.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class DonateResp extends BaseResp<DonateResp.DonateData> {

    public static class DonateData extends BaseData {

        /**
         * There is no setter or initializer here, so it stays null unless set from outside the
         * class.
         */
        private String fl_sn;

        public String getFl_sn() {
            return fl_sn;
        }

        @Override
        public String toString() {
            return "DonateData{" +
                    "fl_sn='" + fl_sn + '\'' +
                    "} " + super.toString();
        }
    }
}
