/*
 * Loads one page of the member's commission log from the member_points points_inviter_log endpoint
 * and hands the Gson-parsed ResultForMyComission to the caller. The constructor builds the request
 * with two adapters that forward only to non-null callbacks.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForMyComission;
import com.google.gson.Gson;

public class GetMyComissionAsyTask {
    public interface SuccessCallback {
        public void onSuccess(ResultForMyComission res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public GetMyComissionAsyTask(String page, String curpage, String key, String timestamp,
                                     String token, final SuccessCallback successCallback,
                                     final FailCallback failCallback) {
        // Paging travels only in the URL query, built by plain concatenation; unlike
        // GetCashBillsAsyTask, the form body carries just key, t and token. Example: page 10 and
        // curpage 1 give a URL ending in &page=10&curpage=1.
        new NetConnection("https://app.service.example//m/index.php?act=member_points&op=points_inviter_log&page="+page+"&curpage="+curpage,
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        ResultForMyComission res = gson.fromJson(result,ResultForMyComission.class);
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
                "token", token);
    }
}
