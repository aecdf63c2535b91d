/*
 * Asks the oil check endpoint about the member's oil card, posting only the key, t and token
 * fields, and maps the reply into ResultForCheckOilCard. The raw body is logged under TAG, then
 * Gson parses it into the two classes declared here: a reply holding a code and a datas object,
 * and that datas object carrying error, step, msg and an OilCard. The parsed reply goes to the
 * success callback without any check of its code or error.
 */
package com.meltazo.net;

import android.util.Log;

import com.meltazo.bean.OilCard;
import com.google.gson.Gson;

public class CheckOilCardAsyTask {

    private static final String TAG = "CheckOilCardAsyTask";

    public interface SuccessCallback {
        public void onSuccess(ResultForCheckOilCard res);
    }

    public interface FailCallback {
        public void onFail();
    }

    public CheckOilCardAsyTask(String key, String timestamp, String token,
                               final SuccessCallback successCallback, final FailCallback failCallback) {
        new NetConnection("https://app.service.example//m/index.php?act=oil&op=check",
                HttpMethod.POST,
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The whole raw body reaches the debug log before parsing, so a reply that
                        // later fails to parse is still visible in logcat.
                        Log.d(TAG,result);
                        Gson gson = new Gson();
                        ResultForCheckOilCard res = gson.fromJson(result, ResultForCheckOilCard.class);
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
                "key", key,
                "t", timestamp,
                "token", token);
    }

    /**
     * Payload of a check reply; Gson fills it by matching the JSON member names error, step, msg
     * and card to these fields, so renaming a field breaks that mapping.
     */
    public class DataForCheckOilCard {
        private String error;
        private String step;
        private String msg;
        private OilCard card;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public OilCard getCard() {
            return card;
        }

        public void setCard(OilCard card) {
            this.card = card;
        }
    }

    /**
     * Top-level reply: the JSON code member and the datas object that Gson turns into a
     * DataForCheckOilCard.
     */
    public class ResultForCheckOilCard {
        private String code;
        private DataForCheckOilCard datas;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public DataForCheckOilCard getDatas() {
            return datas;
        }

        public void setDatas(DataForCheckOilCard datas) {
            this.datas = datas;
        }
    }
}
