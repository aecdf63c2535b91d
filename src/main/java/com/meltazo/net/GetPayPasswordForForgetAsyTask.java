/*
 * Recovers the payment password through the login getpaywd endpoint, posting the fixed type value
 * pp, the phone number, the SMS code and a cache key with t and token. It shares the reply type
 * ResultForGetForgetpassword and the field layout with GetPasswordAsyTask; the endpoint and the
 * type value differ.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForGetForgetpassword;
import com.google.gson.Gson;

/**
 * 异步得到支付密码
 */
public class GetPayPasswordForForgetAsyTask {
    protected static final String TAG = "GetPayPasswordForForgetAsyTask";

    public interface SuccessCallback {
        public void onSuccess(ResultForGetForgetpassword res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public GetPayPasswordForForgetAsyTask(String phone, String identifying_code, String cachekey, String timestamp, String token,
                              final SuccessCallback successCallback,
                              final FailCallback failCallback) {
        // The type pair comes first here and is fixed to pp; identifying_code and cache_key are
        // passed through unchanged.
        new NetConnection("https://app.service.example//m/index.php?act=login&op=getpaywd",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        // The reply goes to the success callback as parsed, even when the server
                        // rejects the code.
                        ResultForGetForgetpassword res = gson.fromJson(result, ResultForGetForgetpassword.class);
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
                "type", "pp",
                "mobile_phone", phone,
                "identifying_code", identifying_code,
                "cache_key", cachekey,
                "t", timestamp,
                "token", token);
    }
}
