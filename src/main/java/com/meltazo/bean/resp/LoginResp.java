/*
 * Response whose payload carries a key string and a MemberInfo; the member info can be replaced
 * through a setter while the key is read-only.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.MemberInfo;

public class LoginResp extends BaseResp<LoginResp.LoginData> {

    public static class LoginData extends BaseData {
        /**
         * Read-only here because there is no setter, so it is null unless set from outside the
         * class.
         */
        private String key;
        private MemberInfo member_info;

        public String getKey() {
            return key;
        }


        public MemberInfo getMemberInfo() {
            return member_info;
        }

        /**
         * Replaces the whole MemberInfo reference, which lets a caller update the stored member
         * details in place of the old object.
         */
        public void setMemberInfo(MemberInfo memberInfo) {
            this.member_info = memberInfo;
        }

        @Override
        public String toString() {
            // Includes both key and member_info, so the printed text contains the key value.
            return "LoginData{" +
                    "key='" + key + '\'' +
                    ", member_info=" + member_info +
                    "} " + super.toString();
        }
    }
}
