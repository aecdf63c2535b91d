/*
 * Adds a membership test to the platform observer list, checked under the same lock that guards
 * mObservers.
 */
package com.meltazo.observer;

/**
 * 观察者列表：在 android.database.Observable 之上加上 containsObserver
 */
public abstract class Observable<T> extends android.database.Observable<T> {

    public boolean containsObserver(T observer) {
        synchronized (mObservers) {
            return mObservers.contains(observer);
        }
    }
}
