/*
 * Response whose payload carries one code string, exposed read-only and printed together with the
 * BaseData fields.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class SetPaymentPasswordResp extends BaseResp<SetPaymentPasswordResp.SetPaymentPasswordRespData> {

    public static class SetPaymentPasswordRespData extends BaseData {

        /**
         * There is no setter or initializer, so it is null until populated from outside the class.
         */
        private String code;//验证码

        public String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return "UpdateProfileData{" +
                    "code='" + code + '\'' +
                    "} " + super.toString();
        }
    }

}
