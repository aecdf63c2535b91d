/*
 * Shows second-level menu entries as rows, each with an icon and a title. The icon is found by
 * looking up the entry's icon name in a static table of drawable resources, and names not in the
 * table fall back to the launcher icon. A selected position, -1 until set, is held for callers to
 * set and read.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.AppConfigData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SecondLevelMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AppConfigData.AppMenuData> dataList = new ArrayList<>();
    /**
     * Static, so the table is filled once when the class loads and is shared by all instances.
     */
    private static HashMap<String, Integer> menuIconMapping = new HashMap<>();
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    static {
        menuIconMapping.put("youkahuichong", R.drawable.selector_ic_home_oil_card); //油卡回充
        menuIconMapping.put("car_insurance", R.drawable.selector_ic_home_car_insurance); // 车险保费
        menuIconMapping.put("youkahuichong", R.drawable.selector_ic_home_oil_card); // 油卡回充
        menuIconMapping.put("shuifeizhengzhao", R.drawable.ic_shuifeizhengzhao); // 税费证照
        menuIconMapping.put("zijiayou", R.drawable.selector_ic_road_trip); // 自驾游
        menuIconMapping.put("AAlianyijuhui", R.drawable.selector_ic_social_activity); // 面对面AA
        menuIconMapping.put("gongyicishan", R.drawable.selector_ic_public_charity); // 公益慈善
        menuIconMapping.put("qitahuodong", R.drawable.selector_ic_other_activities); // 其他活动
        menuIconMapping.put("huodonghuigu", R.drawable.selector_ic_activity_review); // 活动回顾
        menuIconMapping.put("diziquan", R.drawable.selector_ic_coupons); // 抵值券
        menuIconMapping.put("fangchezhongchou", R.drawable.selector_ic_house_car_collect); // 房车众筹
        menuIconMapping.put("write_off_coupon", R.drawable.selector_consume_coupons); // 优惠券消费
    }
    private Context context;

    /**
     * The given list replaces the empty list created at the field; getCount and getView read it
     * directly.
     */
    public SecondLevelMenuAdapter(Context context, List<AppConfigData.AppMenuData> dataList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public AppConfigData.AppMenuData getItem(int position) {
        // The null check covers only the list itself; the position goes straight to List.get.
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void update() {
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false keeps the layout params from the row's
            // XML root without adding the row to the parent; the list adds it itself.
            convertView = inflater.inflate(R.layout.item_listview_second_level_menu, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_second_level_menu_icon);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_second_level_menu_title);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String iconName = dataList.get(position).getIcon();

        // Example: "zijiayou" maps to the road-trip selector, while a name not in the table,
        // including null, shows ic_launcher.
        if (menuIconMapping.containsKey(iconName)) {
            viewHolder.imageView.setImageResource(menuIconMapping.get(iconName));
        } else {
            viewHolder.imageView.setImageResource(R.drawable.ic_launcher);
        }
        viewHolder.textView.setText(dataList.get(position).getTitle());
        return convertView;
    }

    private class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }
}
