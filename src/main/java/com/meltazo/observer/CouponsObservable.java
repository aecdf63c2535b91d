/*
 * Fans a coupons page result out to each registered CouponsObserver, walking the inherited
 * observer list from last to first while holding its lock.
 */
package com.meltazo.observer;

import com.meltazo.bean.resp.CouponsResp;

public class CouponsObservable extends Observable<CouponsObserver> {

    public void notifyCouponsDataUpdate(int page, int usable, CouponsResp result) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                final CouponsObserver observer = mObservers.get(i);
                observer.onDataResult(page, usable, result);
            }
        }
    }
}
