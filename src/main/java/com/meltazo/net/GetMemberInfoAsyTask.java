/*
 * Loads the current member's profile from the member_info getMemberInfo endpoint, posting key, t
 * and token. The reply is parsed into ResultForLogin, the same type ComissionToCashAsyTask uses,
 * and passed to the success callback when one is given.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForLogin;
import com.google.gson.Gson;

/**
 * 异步获取会员资料
 */
public class GetMemberInfoAsyTask {

    public interface SuccessCallback {
        public void onSuccess(ResultForLogin res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public GetMemberInfoAsyTask(String key, String timestamp, String token,
                          final SuccessCallback successCallback, final FailCallback failCallback) {
        new NetConnection("https://app.service.example//m/index.php?act=member_info&op=getMemberInfo",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        // Gson binds by member name, so the reply must match ResultForLogin's
                        // fields; members it lacks are ignored.
                        ResultForLogin res = gson.fromJson(result,ResultForLogin.class);
                        if(successCallback != null){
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
                "t", timestamp,
                "token", token

        );
    }
}
