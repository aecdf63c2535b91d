package com.meltazo.observer;

import com.meltazo.bean.resp.CouponsResp;

public abstract class CouponsObserver {

    /**
     * This method will be invoked when coupons data is returned.
     * 
     * @param page
     *            页码
     * @param usable
     *            是否可用
     * @param result
     *            返回结果
     */
    public abstract void onDataResult(int page, int usable, CouponsResp result);
}
