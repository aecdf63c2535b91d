package com.meltazo.wxpayutil;

/**
 * 微信支付结果回调
 */
public interface OnWxCallbackListener {
    /**
     * @param code 0 成功，其它为失败或取消
     */
    void onWxCallBack(int code);
}
