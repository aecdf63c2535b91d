/*
 * Changes a member password through the member_info edit_password endpoint and hands the
 * Gson-parsed ResultForChangePassword to the caller. The constructor does all the work: it packs
 * the old, new and confirmation passwords with the password type and the session fields into a
 * POST form and wires the reply to the callbacks.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForChangePassword;
import com.google.gson.Gson;

/**
 * 异步修改密码任务
 */
public class ChangePasswordAsyTask {

    public interface SuccessCallback {
        public void onSuccess(ResultForChangePassword res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public ChangePasswordAsyTask(String old_password, String new_password,String confirm_password,String password_type,
                                 String key, String timestamp, String token,
                                 final SuccessCallback successCallback, final FailCallback failCallback) {
        // new_password and confirm_password are both forwarded exactly as given with no comparison
        // here, and password_type is passed through unchanged, so any matching check happens
        // outside this class.
        new NetConnection("https://app.service.example//m/index.php?act=member_info&op=edit_password",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        // Whatever the server answered is parsed and forwarded; a rejected change
                        // is not turned into onFail.
                        ResultForChangePassword res = gson.fromJson(result, ResultForChangePassword.class);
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
                "old_password", old_password,
                "new_password", new_password,
                "confirm_password", confirm_password,
                "password_type", password_type,
                "key", key,
                "t", timestamp,
                "token", token);
    }
}
