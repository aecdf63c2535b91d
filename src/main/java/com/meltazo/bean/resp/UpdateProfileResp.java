/*
 * Response type whose BaseResp payload is UpdateProfileData, a single read-only code string. Its
 * toString prints code and then appends BaseData's own toString text.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class UpdateProfileResp extends BaseResp<UpdateProfileResp.UpdateProfileData> {

    public static class UpdateProfileData extends BaseData {

        private String code;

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
