package com.meltazo.widget.wheel;

/**
 * 滚轮当前项改变的监听器
 */
public interface OnWheelChangedListener {
    /**
     * 当前项改变后回调（滚动或 setCurrentItem）
     *
     * @param wheel    滚轮
     * @param oldValue 原来的当前项
     * @param newValue 新的当前项
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
