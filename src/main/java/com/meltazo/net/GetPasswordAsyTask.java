/*
 * Resets the login password through the login getpasswd endpoint, posting the phone number, the
 * SMS code, a cache key and the fixed type value mp with t and token. The reply is parsed into
 * ResultForGetForgetpassword and passed to the success callback, if one is given.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForGetForgetpassword;
import com.google.gson.Gson;

public class GetPasswordAsyTask {
    public interface SuccessCallback {
        public void onSuccess(ResultForGetForgetpassword res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public GetPasswordAsyTask(String phone, String message, String cachekey, String timestamp, String token,
                            final SuccessCallback successCallback,
                            final FailCallback failCallback) {
        // message is posted as identifying_code and cachekey as cache_key; the type pair is a
        // constant, not a parameter.
        new NetConnection("https://app.service.example//m/index.php?act=login&op=getpasswd",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        // The parsed reply is forwarded as is, so a wrong code surfaces in its
                        // fields, not through onFail.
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
                "mobile_phone", phone,
                "type", "mp",
                "identifying_code", message,
                "cache_key", cachekey,
                "t", timestamp,
                "token", token);
    }
}
