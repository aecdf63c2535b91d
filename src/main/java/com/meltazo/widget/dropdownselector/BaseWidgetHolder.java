/*
 * Base holder that builds its root view once, through the subclass's initView during construction,
 * and updates it with refreshView.
 */
package com.meltazo.widget.dropdownselector;

import android.content.Context;
import android.view.View;

/**
 * 下拉选择器中一块内容的持有者：构造时调用 initView 生成根视图，refreshView 用数据刷新它。
 *
 * @param <T> 数据类型
 */
public abstract class BaseWidgetHolder<T> {

    protected Context mContext;

    private View mRootView;

    public BaseWidgetHolder(Context context) {
        mContext = context;
        // initView runs inside this constructor, before the subclass's field initializers. It can
        // use mContext but not fields the subclass initializes.
        mRootView = initView();
    }

    public abstract View initView();

    public abstract void refreshView(T data);

    public View getRootView() {
        return mRootView;
    }
}
