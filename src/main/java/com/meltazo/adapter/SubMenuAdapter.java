/*
 * Shows submenu entries as icons only. Each entry's icon key is looked up in a static table of
 * drawable selectors, and unknown keys show the launcher icon. Entries are appended through add
 * and addAll, and either call can skip notifying the view.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cybezo.R;
import com.meltazo.bean.AppConfigData.AppMenuData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SubMenuAdapter extends BaseAdapter {

    /**
     * Filled once when the class loads and shared by all instances. A new icon key needs an entry
     * here, or it falls back to the default icon.
     */
    private static HashMap<String, Integer> mIconMap = new HashMap<>();

    private List<AppMenuData> mData = new ArrayList<>();
    private Context mContext;

    static {
        mIconMap.put("youkahuichong", R.drawable.selector_ic_home_oil_card);
        mIconMap.put("car_insurance", R.drawable.selector_ic_home_car_insurance);
        mIconMap.put("img_normal_insurance", R.drawable.selector_img_normal_insurance);
        mIconMap.put("img_current_insurance", R.drawable.selector_img_current_insurance);
    }

    public SubMenuAdapter(Context context) {
        mContext = context;
    }

    public void addAll(Collection<AppMenuData> data, boolean isNotify) {
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Null entries are dropped without notifying; duplicate entries are kept.
     */
    public void add(AppMenuData data, boolean isNotify) {
        if (data != null) {
            mData.add(data);
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AppMenuData getItem(int position) {
        // mData is never null, so this always indexes the list and throws for an out-of-range
        // position.
        return (mData != null) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_sub_menu, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_sub_menu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String iconName = mData.get(position).getIcon();
        // A null key also takes the fallback branch, since no null key is stored in the map.
        if (mIconMap.containsKey(iconName)) {
            viewHolder.imageView.setImageResource(mIconMap.get(iconName));
        } else {
            viewHolder.imageView.setImageResource(R.drawable.ic_launcher);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
    }
}
