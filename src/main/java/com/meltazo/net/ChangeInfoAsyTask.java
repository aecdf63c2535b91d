/*
 * Updates the member's profile fields (name, nickname, sex, ID card) through the member_info
 * modify endpoint and returns the reply as an UpdateProfileResp. Like the other request tasks, the
 * constructor builds the NetConnection with two adapters, and each adapter forwards to the
 * matching callback only when it is non-null.
 */
package com.meltazo.net;

import com.meltazo.bean.resp.UpdateProfileResp;
import com.google.gson.Gson;

/**
 * 异步修改会员资料任务
 */
public class ChangeInfoAsyTask {

    public interface SuccessCallback {
        public void onSuccess(UpdateProfileResp res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public ChangeInfoAsyTask(String name, String nickname, String sex, String idcard,
                             String key, String timestamp, String token,
                             final SuccessCallback successCallback, final FailCallback failCallback) {
        // The nickname argument is posted under the field name nikename, so the Java name and the
        // form field differ; changing the key changes which field the server receives.
        new NetConnection("https://app.service.example//m/index.php?act=member_info&op=modify",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        // Gson maps the JSON members onto UpdateProfileResp by name; the caller
                        // reads the outcome from that object.
                        UpdateProfileResp res = gson.fromJson(result, UpdateProfileResp.class);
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
                "name", name,
                "nikename", nickname,
                "sex", sex,
                "idcard", idcard,
                "key", key,
                "t", timestamp,
                "token", token
        );
    }
}
