/*
 * Response whose BaseResp payload, VIPUpgradeData, gathers a status, the pu_sn and pdr_sn strings,
 * prepay and notify URLs and a PaymentInfo object, next to a public login string on the response
 * itself. The payload has getters only, so its fields are filled only by code that writes them
 * directly or reflectively. Both toString methods end with the parent class's text.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.entity.PaymentInfo;

public class VIPUpgradeResp extends BaseResp<VIPUpgradeResp.VIPUpgradeData> {

    public String login;

    public String getLogin() {
        return login;
    }

    @Override
    public String toString() {
        return "VIPUpgradeResp{" +
                "login='" + login + '\'' +
                "} " + super.toString();
    }

    public static class VIPUpgradeData extends BaseData {

        private String status;
        private String pu_sn;
        private String prepay_url;
        private String pdr_sn;
        /**
         * Held as a PaymentInfo object rather than a string, so toString prints it through
         * PaymentInfo's own toString, or as "null" when unset.
         */
        private PaymentInfo payment_info;
        private String notify_url;

        public String getStatus() {
            return status;
        }


        public String getPu_sn() {
            return pu_sn;
        }

        public String getPrepay_url() {
            return prepay_url;
        }

        public String getPdr_sn() {
            return pdr_sn;
        }

        public PaymentInfo getPayment_info() {
            return payment_info;
        }

        public String getNotify_url() {
            return notify_url;
        }

        @Override
        public String toString() {
            return "VIPUpgradeData{" +
                    "status='" + status + '\'' +
                    ", pu_sn='" + pu_sn + '\'' +
                    ", prepay_url='" + prepay_url + '\'' +
                    ", pdr_sn='" + pdr_sn + '\'' +
                    ", payment_info=" + payment_info +
                    ", notify_url='" + notify_url + '\'' +
                    "} " + super.toString();
        }
    }
}
