// Stand-in for the Alipay SDK's PayTask (billing): it always answers unpaid, as if the user cancelled
// (resultStatus 6001). It has no public way to answer paid; only a test may change the private
// static field "answer" by reflection.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String answer = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }

    public String getVersion() {
        return "15.0.0";
    }
}
