/*
 * Builds a signed WeChat Pay request from the merchant id, the API key and the build's app id,
 * then sends it through the given IWXAPI. pay() first registers the launching activity as the
 * application's payment listener. The activity must therefore implement OnWxCallbackListener, and
 * its application must be a CzbApplication. If sendReq reports that the request could not be sent,
 * that same listener is told at once with -3.
 */
package com.meltazo.wxpayutil;

import android.app.Activity;

import com.cybezo.BuildConfig;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MD5Util;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 微信支付: 把订单交给微信, 结果经CzbApplication上登记的OnWxCallbackListener(即发起支付的页面)回报, 0为成功
 */
public class WeChatPayService {
    /** 请求未能发给微信(如未安装微信) */
    private static final int ERR_SENT_FAILED = -3;

    private Activity activity;
    private String mchId;
    private String apiKey;
    private IWXAPI api;

    /**
     * outTradeNo, notifyUrl, body和totalFee(元)属于微信统一下单(换取prepay_id), 那是微信商户服务器的事,
     * 这里没有它, 所以请求里不带prepayId
     */
    public WeChatPayService(Activity activity, String outTradeNo, String notifyUrl, String body,
                            String totalFee, String mchId, String apiKey, IWXAPI api) {
        this.activity = activity;
        this.mchId = mchId;
        this.apiKey = apiKey;
        this.api = api;
    }

    public void pay() {
        CzbApplication application = (CzbApplication) activity.getApplication();
        // A ClassCastException is thrown here if the activity does not implement
        // OnWxCallbackListener.
        application.setOnWxCallbackListener((OnWxCallbackListener) activity);

        PayReq req = new PayReq();
        req.appId = BuildConfig.WX_APP_ID;
        req.partnerId = mchId;
        // The nonce is the 32 hex characters of a random UUID with its dashes removed.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // The timestamp is Unix time in seconds, not milliseconds.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        try {
            // The fields are joined as key=value in alphabetical key order with &. Then &key= and
            // the API key are appended, and the MD5 of the whole string is upper-cased.
            req.sign = MD5Util.getStringMD5("appid=" + req.appId + "&noncestr=" + req.nonceStr
                    + "&package=" + req.packageValue + "&partnerid=" + req.partnerId
                    + "&timestamp=" + req.timeStamp + "&key=" + apiKey).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // 发送成功时, 支付结果由微信回调; 发送失败则直接回报失败
        if (!api.sendReq(req)) {
            // This is the listener that was registered at the start of pay().
            OnWxCallbackListener listener = application.getOnWxCallbackListener();
            if (listener != null) {
                listener.onWxCallBack(ERR_SENT_FAILED);
            }
        }
    }
}
