/*
 * Sends a gesture-password change to the member_info modifySign endpoint as a POST form and hands
 * the Gson-parsed ResultForChangeHandPassword to the caller. The constructor is the only entry
 * point; it builds the NetConnection and returns, and the caller learns the outcome only through
 * the callbacks passed in.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForChangeHandPassword;
import com.google.gson.Gson;

/**
 * 异步修改手势密码任务
 */
public class ChangeHandPasswordAsyTask {

    public interface SuccessCallback {
        public void onSuccess(ResultForChangeHandPassword res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public ChangeHandPasswordAsyTask(String password, String new_sign, String key, String timestamp, String token,
                                 final SuccessCallback successCallback, final FailCallback failCallback) {
        // The current password is posted as password and the new gesture value as new_sign,
        // followed by the key, t and token fields.
        new NetConnection("https://app.service.example//m/index.php?act=member_info&op=modifySign",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        // The parsed reply is passed on unchecked; deciding whether the change
                        // succeeded is left to the caller.
                        ResultForChangeHandPassword res = gson.fromJson(result, ResultForChangeHandPassword.class);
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
                "password", password,
                "new_sign", new_sign,
                "key", key,
                "t", timestamp,
                "token", token);
    }
}
