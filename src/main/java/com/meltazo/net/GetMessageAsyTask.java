/*
 * Posts a phone number to the login check_phone endpoint with t and token and hands the
 * Gson-parsed ResultForRegisterMessage to the caller. The request needs no member key, and both
 * callbacks are optional, since each adapter forwards only when its callback is non-null.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForRegisterMessage;
import com.google.gson.Gson;

/**
         * 异步获取短信验证码
         */
public class GetMessageAsyTask {

        public interface SuccessCallback {
            public void onSuccess(ResultForRegisterMessage res);
        }

        public interface FailCallback {
            public void onFail();
        }

        public GetMessageAsyTask(String mobile_phone, String timestamp,
                               String token, final SuccessCallback successCallback,
                               final FailCallback failCallback) {
            // The endpoint is check_phone, so the reply may report on the number as well as on any
            // code; callers read both from ResultForRegisterMessage.
            new NetConnection("https://app.service.example//m/index.php?act=login&op=check_phone",
                    HttpMethod.POST,
                    new NetConnection.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) {
                            Gson gson = new Gson();
                            // The reply is forwarded unchecked, so a refused number still arrives
                            // through onSuccess.
                            ResultForRegisterMessage res = gson.fromJson(result, ResultForRegisterMessage.class);
                            if (successCallback != null) {
                                successCallback.onSuccess(res);
                            }
                        }
                    },
                    new NetConnection.FailCallback() {
                        @Override
                        public void onFail() {
                            if (failCallback != null) {
                                failCallback.onFail();
                            }
                        }
                    },
                    "mobile_phone", mobile_phone,
                    "t", timestamp,
                    "token", token);
        }
}
