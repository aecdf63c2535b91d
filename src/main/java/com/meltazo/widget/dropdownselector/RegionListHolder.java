/*
 * Shows a list of Region entries as plain names in a ListView and tracks one selected index, with
 * -1 for no region. refreshView fills the list and sets the starting selection, then reHeightList
 * sizes the list to at most six rows. getDisplayData and getSelectedData turn the index back into
 * text or a Region. The adapter that every getter and setSelectedPosition uses is made on the
 * first refreshView, so that call must come before them.
 */
package com.meltazo.widget.dropdownselector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cybezo.R;
import com.meltazo.entity.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionListHolder extends BaseWidgetHolder<List<Region>> {

    /**
     * Row limit for reHeightList; extra rows stay within this height.
     */
    private static final int MAX_LINE = 6;
    /**
     * Names given to the adapter, in mDataList order, so row i matches Region i.
     */
    private List<String> mStrDataList = new ArrayList<>();
    private List<Region> mDataList = new ArrayList<>();
    private ListHolderAdapter adapter;
    private ListView mListView;
    public static final String ALL = "全部地区";

    public RegionListHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.dropdown_selector_content, null);
        mListView = (ListView) view.findViewById(R.id.lv_dropdown_content_list);
        return view;
    }

    @Override
    public void refreshView(List<Region> data) {
        // ListView data refresh
        mDataList = data;
        mStrDataList.clear();
        if (adapter == null) {
            // Made only on the first refresh, over mStrDataList; later refreshes refill that list
            // in place.
            adapter = new ListHolderAdapter(mContext, mStrDataList);
            mListView.setAdapter(adapter);
        }
        // Null or empty data leaves the list empty with selection -1. Other data always starts with
        // index 0 selected.
        if (data != null && !data.isEmpty()) {
            for (Region item : mDataList) {
                mStrDataList.add(item.getArea_name());
            }
            adapter.setSelectedPosition(0); // Select the first item by default
        } else {
            adapter.setSelectedPosition(-1);
        }
        adapter.notifyDataSetChanged();
        reHeightList(mListView, adapter);
    }

    // Set the height of ListView according to the number of items
    public void reHeightList(ListView listView, ListAdapter adapter) {
        ViewGroup.LayoutParams listparams = listView.getLayoutParams();
        int showHeight = 0;
        int itemNo = adapter.getCount();
        if (itemNo > 0) {
            View listItem = adapter.getView(0, null, listView);
            // measure(0, 0) uses UNSPECIFIED specs so the first row reports its natural height,
            // applied to all rows.
            listItem.measure(0, 0);
            // Example: row 40 px, divider 2 px, 8 items: capped to 6, height = (40 + 2) * 6 = 252;
            // 2 items without a divider gives 40 * 2 = 80; an empty list gives 0.
            if (MAX_LINE < itemNo) {
                itemNo = MAX_LINE;
            }
            if (listView.getDividerHeight() < 1) {
                showHeight = listItem.getMeasuredHeight() * itemNo;
            } else {
                showHeight = (listItem.getMeasuredHeight() + listView.getDividerHeight()) * itemNo;
            }
        }
        listparams.height = showHeight;
        // Apply the computed height to the list
        listView.setLayoutParams(listparams);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public int getSelectedPosition() {
        return adapter.getSelectedPosition();
    }

    public void setSelectedPosition(int selectedPosition) {
        //If the selected item is selected again, it is NONE selected
        int position = adapter.getSelectedPosition();
        // Example: with 1 selected, passing 1 clears to -1 while passing 4 selects 4.
        if (position == selectedPosition) {
            adapter.setSelectedPosition(-1);
        } else {
            adapter.setSelectedPosition(selectedPosition);
        }
    }

    public String getDisplayData() {
        int position = adapter.getSelectedPosition();
        if (position < 0) {
            // No region chosen, so the tab shows the ALL label.
            return ALL;
        } else {
            return adapter.getItem(position);
        }
    }

    public Region getSelectedData() {
        if (adapter.getSelectedPosition() < 0) {
            return null;
        } else {
            // The adapter rows were built from mDataList in order, so the same index gives the
            // matching Region.
            return mDataList.get(adapter.getSelectedPosition());
        }
    }

}
