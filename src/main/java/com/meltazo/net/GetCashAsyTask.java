/*
 * Submits a withdrawal request to the predeposit pd_cash_add endpoint with the amount, bank name,
 * number and holder, and the payment password. Unlike the tasks that forward the parsed reply,
 * this one inspects it and reports only an outcome: the success callback takes no argument and
 * fires only when the reply passes the datas check below.
 */
package com.meltazo.net;

import com.google.gson.Gson;
import com.meltazo.bean.resp.GetCashResp;
import com.meltazo.utils.StringUtils;

/**
 * 异步申请提现任务
 */
public class GetCashAsyTask {

    public interface SuccessCallback {
        public void onSuccess();
    }

    public interface FailCallback {
        public void onFail();
    }

    public GetCashAsyTask(String amount, String bankname, String bankno, String bankuser,
                          String password, String key, String timestamp, String token,
                          final SuccessCallback successCallback, final FailCallback failCallback) {
        new NetConnection("https://app.service.example//m/index.php?act=predeposit&op=pd_cash_add",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // 服务器拒绝（如支付密码错误、余额不足）时 datas 中带 error，按失败回调
                        GetCashResp res = new Gson().fromJson(result, GetCashResp.class);
                        // A null parse result or a missing datas object also counts as refusal, so
                        // only a reply with datas present and an error that StringUtils.isEmpty
                        // accepts reaches onSuccess.
                        if (res != null && res.getDatas() != null && StringUtils.isEmpty(res.getDatas().getError())) {
                            if (successCallback != null) {
                                successCallback.onSuccess();
                            }
                        } else if (failCallback != null) {
                            // A refused request and a connection failure both land in the same
                            // onFail, so callers cannot tell them apart.
                            failCallback.onFail();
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
                "pdc_amount", amount,
                "pdc_bank_name", bankname,
                "pdc_bank_no", bankno,
                "pdc_bank_user", bankuser,
                "password", password,
                "key", key,
                "t", timestamp,
                "token", token);
    }
}
