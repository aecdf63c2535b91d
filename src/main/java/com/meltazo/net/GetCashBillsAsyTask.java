/*
 * Loads one page of the member's predeposit log from the pd_log_list endpoint and hands the
 * Gson-parsed ResultForCashBill to the caller. The constructor builds the request, and each
 * callback is invoked only when non-null.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForCashBill;
import com.google.gson.Gson;

public class GetCashBillsAsyTask {

    public interface SuccessCallback {
        public void onSuccess(ResultForCashBill res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public GetCashBillsAsyTask(String page, String curpage, String key, String timestamp,
                                     String token, final SuccessCallback successCallback,
                                     final FailCallback failCallback) {
        // page and curpage are placed in the URL query by plain concatenation and also posted
        // again as form fields. Example: page 10 and curpage 2 give a URL ending in
        // &page=10&curpage=2.
        new NetConnection("https://app.service.example//m/index.php?act=predeposit&op=pd_log_list&page="+page+"&curpage="+curpage,
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        // The parsed page is forwarded as is; the caller reads the entries and any
                        // paging data from ResultForCashBill.
                        ResultForCashBill res = gson.fromJson(result, ResultForCashBill.class);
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
                "page", page,
                "curpage", curpage,
                "key", key,
                "t", timestamp,
                "token", token);
    }
}
