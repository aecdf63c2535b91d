/*
 * Response whose payload carries mobile_phone and new_password strings, both read-only and both
 * printed by toString.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class SendPwdResp extends BaseResp<SendPwdResp.SendPwdData>{

    public static class SendPwdData extends BaseData{

        private String mobile_phone;
        /**
         * Has no setter, so it is null unless populated from outside the class.
         */
        private String new_password;

        public String getMobile_phone() {
            return mobile_phone;
        }

        public String getNew_password() {
            return new_password;
        }

        @Override
        public String toString() {
            // The output contains the new_password value in full as well as the phone number.
            return "SendPwdData{" +
                    "mobile_phone='" + mobile_phone + '\'' +
                    ", new_password='" + new_password + '\'' +
                    "} " + super.toString();
        }
    }

}
