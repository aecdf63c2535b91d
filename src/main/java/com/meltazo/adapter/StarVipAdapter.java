/*
 * Fills list rows of four text views from a shared list whose items are either recommended stores
 * or recommended members. Each row keeps its text views in a ViewHolder set as the view's tag, so
 * recycled rows skip the findViewById lookups. getView picks a mode for each item. A non-null
 * store name shows the store fields, and otherwise the member fields fill the same four slots.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.entity.ItemForStarVip;

import java.util.List;

/**
 * 星级会员/商城推荐列表的条目（item_xlistview_starvip）
 */
public class StarVipAdapter extends BaseAdapter {
    private List<ItemForStarVip> mList = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;

    public StarVipAdapter(Context context, List<ItemForStarVip> list) {
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_xlistview_starvip, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_memberid);
            viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            // The ids do not match the holder names: the address slot is the tv_invitetime view,
            // and the distance slot is tv_points.
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_invitetime);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_points);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ItemForStarVip item = mList.get(position);
        // Only the store name decides the mode. A store item whose other fields are null still
        // takes this branch, and those views show empty text.
        if (item.getLive_store_name() != null) { // 推荐的商家
            viewHolder.tvName.setText(item.getLive_store_name());
            viewHolder.tvPhone.setText(item.getLive_store_tel());
            viewHolder.tvAddress.setText(item.getLive_store_address());
            viewHolder.tvDistance.setText(item.getDistance());
        } else { // 推荐的会员
            viewHolder.tvName.setText(item.getMember_truename());
            viewHolder.tvPhone.setText(item.getMember_name());
            // Cleared on purpose, because a recycled row may still hold the address from an
            // earlier store item.
            viewHolder.tvAddress.setText(null);
            viewHolder.tvDistance.setText(item.getGrade_name());
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvPhone;
        TextView tvAddress;
        TextView tvDistance;
    }
}
