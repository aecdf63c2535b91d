/*
 * Fetches the member's bank names from the member_bank bankList endpoint and returns them as a
 * ResultForBankList. The constructor posts key, t and token and routes the raw string through
 * parse before the success callback. parse walks the JSON tree by hand rather than binding with
 * Gson: it reads code, then treats datas.bank_list as a JSON object and keeps only its member
 * values, in member order, as an ArrayList.
 */
package com.meltazo.net;

import android.util.Log;

import com.meltazo.entity.DataForBankList;
import com.meltazo.entity.ResultForBankList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class GetBankListAsyTask {
    public interface SuccessCallback {
        public void onSuccess(ResultForBankList res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public GetBankListAsyTask(String key, String timestamp, String token,
                              final SuccessCallback successCallback, final FailCallback failCallback) {
        new NetConnection("https://app.service.example//m/index.php?act=member_bank&op=bankList",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Parsing runs inside this adapter, so an exception from parse propagates
                        // out of it and neither callback of this task is called.
                        ResultForBankList res = parse(result);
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

    private ResultForBankList parse(String json) {
        JsonParser jsonParser = new JsonParser();
        // The body must be a JSON object with a code member; code is set first, so it is present
        // even when the list is absent.
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        ResultForBankList bankList = new ResultForBankList();
        bankList.setCode(jsonObject.get("code").getAsString());
        DataForBankList dataForBankList = new DataForBankList();
        ArrayList<String> bankListArr = new ArrayList<String>();
        JsonElement datasElement = jsonObject.get("datas");
        JsonElement bankListElement = datasElement != null && datasElement.isJsonObject()
                ? datasElement.getAsJsonObject().get("bank_list") : null;
        // A missing or non-object datas, or a missing or non-object bank_list, returns early with
        // datas left null, so callers must check getDatas before reading the list.
        if (bankListElement == null || !bankListElement.isJsonObject()) {
            return bankList;
        }
        JsonObject jsonBanklist = bankListElement.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entries = jsonBanklist.entrySet();//将json串的所有成员遍历放入到这个集合中
        for(Map.Entry<String, JsonElement> entry:entries) {
            // Member keys are dropped and each value must be a JSON primitive, since getAsString
            // throws on an object or array. Example: {"a":"X","b":"Y"} yields [X, Y].
            String bankName = entry.getValue().getAsString();
            bankListArr.add(bankName);
        }
        dataForBankList.setBank_list(bankListArr);
        Log.e("BBBB",bankListArr.toString());
        bankList.setDatas(dataForBankList);
        Log.e("BBBB",bankList.getCode().toString());
        Log.e("BBBB", bankList.getDatas().getBank_list().toString());
        return bankList;
    }
}
