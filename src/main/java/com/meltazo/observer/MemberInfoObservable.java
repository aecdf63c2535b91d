/*
 * Passes a changed MemberInfo to each registered MemberInfoObserver, walking the inherited
 * observer list from last to first under its lock.
 */
package com.meltazo.observer;

import com.meltazo.bean.MemberInfo;

public class MemberInfoObservable extends Observable<MemberInfoObserver> {

    public void notifyMemberInfoChanged(MemberInfo memberInfo) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                final MemberInfoObserver observer = mObservers.get(i);
                observer.onMemberInfoChanged(memberInfo);
            }
        }
    }
}
