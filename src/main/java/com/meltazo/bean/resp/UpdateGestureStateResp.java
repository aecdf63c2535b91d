/*
 * Response type with a public login string next to a BaseResp payload of UpdateGestureStateData,
 * which exposes one read-only code string. Both toString methods append the parent class's text.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class UpdateGestureStateResp extends BaseResp<UpdateGestureStateResp.UpdateGestureStateData> {

    /**
     * Public as well as exposed by getLogin, so code can read or write it directly.
     */
    public String login;

    public String getLogin() {
        return login;
    }

    @Override
    public String toString() {
        return "UpdateGestureStateResp{" +
                "login='" + login + '\'' +
                "} " + super.toString();
    }

    public static class UpdateGestureStateData extends BaseData {

        private String code;

        public String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return "UpdateGestureStateData{" +
                    "code='" + code + '\'' +
                    "} " + super.toString();
        }
    }
}
