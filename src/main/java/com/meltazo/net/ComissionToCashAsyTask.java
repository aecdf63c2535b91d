/*
 * Asks the member_points inviter2points endpoint to move an amount of commission, posting
 * distill_amount together with the payment password and the session fields. The reply is parsed
 * into ResultForLogin, the same type GetMemberInfoAsyTask uses, so callers read the outcome from
 * that class's fields.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForLogin;
import com.google.gson.Gson;

/**
 * 异步佣金提现任务
 */
public class ComissionToCashAsyTask {

    public interface SuccessCallback {
        public void onSuccess(ResultForLogin res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public ComissionToCashAsyTask(String key, String distill_amount, String password, String t, String token,
                                  final SuccessCallback successCallback, final FailCallback failCallback) {
        // The timestamp arrives as parameter t and is posted under that name, and a fixed
        // client=android pair is appended after the caller's fields.
        new NetConnection("https://app.service.example//m/index.php?act=member_points&op=inviter2points",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        ResultForLogin res = gson.fromJson(result, ResultForLogin.class);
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
                "key", key,
                "distill_amount", distill_amount,
                "password", password,
                "t", t,
                "token", token,
                "client", "android");
    }
}
