/*
 * Supplies wheel items by index: subclasses report how many items exist and the text of each one,
 * and they keep the Context given to the constructor.
 */
package com.meltazo.widget.wheel.adapters;

import android.content.Context;

/**
 * 滚轮的文字数据源，WheelView 按下标取每一项的文字来绘制
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * @return 项数
     */
    public abstract int getItemsCount();

    /**
     * @return 第 index 项显示的文字
     */
    public abstract CharSequence getItemText(int index);
}
