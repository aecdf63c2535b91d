/*
 * Adapter over a list of strings that inflates or reuses one text row per position. Only the row
 * at mSelectedPosition is marked selected, so the row drawable can highlight it. Changing the
 * selection refreshes the whole list.
 */
package com.meltazo.widget.dropdownselector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybezo.R;

import java.util.List;

/**
 * 下拉列表的文字条目，选中的条目高亮；选中位置 -1 表示没有选中。
 */
public class ListHolderAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;
    /**
     * -1, or any index outside the list, leaves every row unselected.
     */
    private int mSelectedPosition = -1;

    public ListHolderAdapter(Context context, List<String> list) {
        mContext = context;
        // The list is stored, not copied; outside changes to it appear after notifyDataSetChanged.
        mList = list;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.dropdown_selector_list_item, null);
        }
        TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
        tvDesc.setText(mList.get(position));
        // Set on every row, including reused ones, so a recycled view does not keep an old
        // highlight.
        tvDesc.setSelected(position == mSelectedPosition);
        return convertView;
    }
}
