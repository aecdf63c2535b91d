/*
 * Response whose payload groups a pdr_sn, a PaymentInfo and a notify_url, all read-only, which
 * together describe one pending recharge.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.entity.PaymentInfo;

public class RechargeResp extends BaseResp<RechargeResp.RechargeData> {

    @Override
    public String toString() {
        return "RechargeResp{" +

                super.toString();
    }

    /**
     * An inner (non-static) class, so each instance is bound to an enclosing RechargeResp.
     */
    public class RechargeData extends BaseData {

        private String pdr_sn;// string    预充值单号
        /**
         * Null unless populated, so callers should check it before reading payment details.
         */
        private PaymentInfo payment_info;
        private String notify_url;// string    支付结果通知的url

        public String getPdr_sn() {
            return pdr_sn;
        }


        public PaymentInfo getPayment_info() {
            return payment_info;
        }

        public String getNotify_url() {
            return notify_url;
        }
    }

}
