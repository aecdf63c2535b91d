/*
 * Submits a new bank card for the member as a POST form to the member_bank addBank endpoint and
 * reports the outcome through the two nested callback interfaces. The constructor is the only
 * entry point: it builds a NetConnection from the URL, the field/value pairs and two adapters, and
 * the success adapter turns the raw string into a ResultForAddBankCard with Gson. Either callback
 * may be null; it is then skipped.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForAddBankCard;
import com.google.gson.Gson;

public class AddCardAsyTask {

    /**
     * Receives whatever reply the connection delivered, parsed as is, so a refusal from the server
     * also arrives here and must be read from the result's fields.
     */
    public interface SuccessCallback {
        public void onSuccess(ResultForAddBankCard res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public AddCardAsyTask(String type, String bankname, String accountname, String accountno, String idcard,
                          String bankmobile, String sheng, String shi, String branchname,
                          String key, String timestamp, String token,
                          final SuccessCallback successCallback, final FailCallback failCallback) {
        // Fields go as alternating name/value arguments, so they must stay in pairs: sheng is sent
        // as province_name and shi as city_name, with key, t and token closing the list.
        new NetConnection("https://app.service.example//m/index.php?act=member_bank&op=addBank",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        ResultForAddBankCard res = gson.fromJson(result, ResultForAddBankCard.class);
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
                "card_type", type,
                "bank_name", bankname,
                "account_name", accountname,
                "account_no", accountno,
                "idcard", idcard,
                "bank_mobile", bankmobile,
                "province_name", sheng,
                "city_name", shi,
                "branch_name", branchname,
                "key", key,
                "t", timestamp,
                "token", token
        );
    }
}
