/*
 * Fills home menu cells from AppMenu entries, each an icon with a title. A static table maps an
 * entry's icon name to a bundled selector drawable, with the launcher icon as fallback. Entries
 * with an empty id render as blank cells. Callers can store a selected position and read it back;
 * getView does not use it.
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
import com.meltazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {

    private Context context;
    private List<AppConfigData.AppMenu> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * -1 stands for no selection.
     */
    private int selectedPosition = -1;
    /**
     * Minimum cell height in pixels. Zero or less keeps the layout's own height.
     */
    private int mMinHeight = -1;
    /**
     * Shared by all instances and filled once when the class loads. Keys must match
     * AppMenu.getIcon exactly.
     */
    private static HashMap<String, Integer> menuIconMapping = new HashMap<String, Integer>();

    static {
        menuIconMapping.put("car_synthetical_service", R.drawable.selector_ic_home_car_service);
        menuIconMapping.put("huiyuanhuodong", R.drawable.selector_ic_home_vip_activity);
        menuIconMapping.put("fangcheshenghuo", R.drawable.selector_ic_home_house_car);
        menuIconMapping.put("yanglao", R.drawable.selector_ic_home_vip_pension);
        menuIconMapping.put("0yuangou", R.drawable.selector_ic_home_zero_buy);
        menuIconMapping.put("5zhegoufang", R.drawable.selector_ic_home_house_haft_sale);
        menuIconMapping.put("chezhushangcheng", R.drawable.selector_ic_home_owner_mall);
        menuIconMapping.put("lianmengshangjia", R.drawable.selector_ic_home_alliance_mall);
        menuIconMapping.put("huiyuanxinsheng", R.drawable.selector_ic_home_vip_feedback);
        menuIconMapping.put("youkahuichong", R.drawable.selector_ic_home_oil_card);
        menuIconMapping.put("chezhufuwushang", R.drawable.selector_ic_home_car_service_provider);
        menuIconMapping.put("ic_car_mall", R.drawable.selector_ic_home_car_mall);
        menuIconMapping.put("ic_house_mall", R.drawable.selector_ic_house_mall);
        menuIconMapping.put("fangchezhongchou", R.drawable.selector_ic_house_car_collect);
    }

    public MainMenuAdapter(Context context, int minHeight, List<AppConfigData.AppMenu> dataList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Replaces the empty default list with the caller's list, used by reference. It must not
        // be null, because getCount reads its size.
        this.dataList = dataList;
        mMinHeight = minHeight;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public AppConfigData.AppMenu getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置被选中的项
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void update() {

    }

    /**
     * 返回被选中的项的位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent without attaching gives the cell layout params
            // generated by that parent.
            convertView = inflater.inflate(R.layout.item_main_menu, parent, false);
            // Applied only when a cell is inflated. Recycled cells already carry the minimum
            // height.
            if (mMinHeight > 0) {
                convertView.setMinimumHeight(mMinHeight);
            }
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_main_menu_item_icon);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_main_menu_item_des);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An entry without an id becomes an empty placeholder cell. Both views are cleared because
        // a recycled cell may still show an earlier entry.
        if (StringUtils.isEmpty(dataList.get(position).getId())) {
            holder.imageView.setImageDrawable(null);
            holder.textView.setText("");
        }else{
            String iconName = dataList.get(position).getIcon();
            // Any icon name missing from the table, null included, falls back to the launcher
            // icon. For example, an icon named "abc" shows ic_launcher.
            if (menuIconMapping.containsKey(iconName)) {
                holder.imageView.setImageResource(menuIconMapping.get(iconName));
            } else {
                holder.imageView.setImageResource(R.drawable.ic_launcher);
            }
            holder.textView.setText(dataList.get(position).getTitle());
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }
}
