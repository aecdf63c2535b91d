/*
 * Feeds a wheel picker with areas, showing each area's name as the row text and exposing the area
 * id for a chosen index.
 */
package com.meltazo.adapter;

import android.content.Context;

import com.meltazo.entity.Area;
import com.meltazo.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.List;

/**
 * 滚轮区域选择
 */
public class AreaWheelAdapter extends AbstractWheelTextAdapter {

    private List<? extends Area> items;

    public AreaWheelAdapter(Context context, List<? extends Area> items) {
        super(context);
        this.items = items;
    }

    /**
     * @see AbstractWheelTextAdapter#getItemText(int)
     */
    @Override
    public CharSequence getItemText(int index) {
        String areaName = null;
        // An index outside the list yields null text instead of an exception, for example index -1
        // or index equal to the size.
        if (index >= 0 && index < items.size()) {
            Area area = items.get(index);
            areaName = area.getArea_name();
        }
        return areaName;
    }

    // 返回areaid
    public CharSequence getItemId(int index) {
        String areaId = null;
        if (index >= 0 && index < items.size()) {
            Area area = items.get(index);
            areaId = area.getArea_id();
        }
        return areaId;
    }

    /**
     * @see WheelAdapter#getItemsCount()
     */
    @Override
    public int getItemsCount() {
        return items.size();
    }
}
