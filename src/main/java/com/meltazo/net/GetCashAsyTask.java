package com.meltazo.net;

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
                        if (successCallback != null) {
                            successCallback.onSuccess();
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
