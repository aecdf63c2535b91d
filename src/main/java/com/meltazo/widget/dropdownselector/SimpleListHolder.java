/*
 * Holds one category's ListView, keeps its string rows in mStrDataList and tracks a single
 * selected row through ListHolderAdapter. refreshView must run before getSelectedPosition,
 * setSelectedPosition or getDisplayData, because it creates the adapter. It also resets the
 * selection and resizes the list to at most MAX_LINE rows.
 */
package com.meltazo.widget.dropdownselector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cybezo.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleListHolder extends BaseWidgetHolder<List<String>> {
    private List<String> mStrDataList = new ArrayList<>();

    private ListView mListView;

    private ListHolderAdapter adapter;

    private String title;

    /**
     * Upper bound on the number of rows the list height is sized for; further rows scroll.
     */
    private static final int MAX_LINE = 6;

    public SimpleListHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {

        View view = View.inflate(mContext, R.layout.dropdown_selector_content, null);

        mListView = (ListView) view.findViewById(R.id.lv_dropdown_content_list);
        return view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void refreshView(List<String> data) {
        mStrDataList.clear();
        // The adapter is built once over mStrDataList and then reused, so later calls only refill
        // that list and notify.
        if (adapter == null) {
            adapter = new ListHolderAdapter(mContext, mStrDataList);
            mListView.setAdapter(adapter);
        }
        if (data != null) {
            mStrDataList.addAll(data);
        }

        // New data invalidates any earlier selection.
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();
        reHeightList(mListView, adapter);
    }

    /**
     * Sets the list height to the first row's measured height plus the divider, times the row
     * count capped at MAX_LINE, so every row is assumed to be as tall as the first. For 10 rows of
     * 48px with a 2px divider: (48 + 2) * 6 = 300. With no rows the height is 0.
     */
    public void reHeightList(ListView listView, ListAdapter adapter) {
        ViewGroup.LayoutParams listparams = listView.getLayoutParams();
        int height = 0;
        // 条目个数
        int itemNo = adapter.getCount();
        if (itemNo > 0) {
            View listItem = adapter.getView(0, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural size.
            listItem.measure(0, 0);
            // 最多显示 MAX_LINE 行
            if (MAX_LINE < itemNo)
                itemNo = MAX_LINE;

            if (listView.getDividerHeight() < 1) {
                height = listItem.getMeasuredHeight() * itemNo;
            } else {
                int subHeight = listView.getDividerHeight()
                        + listItem.getMeasuredHeight();
                height = subHeight * itemNo;
            }
        }

        listparams.height = height;
        listView.setLayoutParams(listparams);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public int getSelectedPosition() {
        return adapter.getSelectedPosition();
    }

    /**
     * Acts as a toggle: choosing the current row clears the selection to -1, and any other row
     * replaces it.
     */
    public void setSelectedPosition(int selectedPosition) {
        int position = adapter.getSelectedPosition();
        if (position == selectedPosition) {
            adapter.setSelectedPosition(-1);
        } else {
            adapter.setSelectedPosition(selectedPosition);
        }
    }

    public String getDisplayData() {
        int position = adapter.getSelectedPosition();

        // With nothing selected, the title is shown as the display text.
        return position < 0 ? title : adapter.getItem(position);
    }
}
