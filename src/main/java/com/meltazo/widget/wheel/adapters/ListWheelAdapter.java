/*
 * Serves a list of strings to a wheel. A null list counts as zero items, and any index outside
 * 0..size-1 gives null text instead of throwing.
 */
package com.meltazo.widget.wheel.adapters;

import android.content.Context;

import java.util.List;

/**
 * 字符串列表的滚轮数据源，列表为 null 时没有任何项
 */
public class ListWheelAdapter extends AbstractWheelTextAdapter {

    private List<String> items;

    public ListWheelAdapter(Context context, List<String> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return items.get(index);
        }
        return null;
    }
}
