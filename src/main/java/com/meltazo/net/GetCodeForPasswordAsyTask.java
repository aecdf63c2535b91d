/*
 * Requests an SMS verification code from the login send_code endpoint, posting only the phone
 * number with t and token and no member key. The reply is parsed by Gson into
 * ResultForGetForgetpasswordMessage and handed to the success callback.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForGetForgetpasswordMessage;
import com.google.gson.Gson;

/**
 * 异步获取短信验证码
 */
public class GetCodeForPasswordAsyTask {
    public interface SuccessCallback {
        public void onSuccess(ResultForGetForgetpasswordMessage res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public GetCodeForPasswordAsyTask(String phone, String timestamp,
                                     String token, final SuccessCallback successCallback,
                                     final FailCallback failCallback) {
        // The phone argument is posted as mobile_phone; no format check happens before sending.
        new NetConnection("https://app.service.example//m/index.php?act=login&op=send_code",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        // The parsed reply is forwarded unchecked, so whether a code was sent must
                        // be read from its fields.
                        ResultForGetForgetpasswordMessage res = gson.fromJson(result, ResultForGetForgetpasswordMessage.class);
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
                "mobile_phone", phone,
                "t", timestamp,
                "token", token);
    }
}
