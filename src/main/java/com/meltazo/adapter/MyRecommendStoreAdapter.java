/*
 * Shows recommended stores as list rows with a name, address, distance and call button. The
 * adapter keeps the list passed to the constructor and reads it on every bind and every tap, and a
 * null list gives an empty view. Rows are recycled through a ViewHolder kept in the row tag.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.entity.ItemForStarVip;
import com.meltazo.utils.PublicUtils;

import java.util.List;

public class MyRecommendStoreAdapter extends BaseAdapter {
    private List<ItemForStarVip> mList = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;

    public MyRecommendStoreAdapter(Context context, List<ItemForStarVip> list) {
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Returns the record as a plain Object, so callers must cast it to ItemForStarVip.
     */
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_xlistview_my_rec_store,
                    null);
            viewHolder.tvStoreName = (TextView) convertView
                    .findViewById(R.id.tv_store_name);
            viewHolder.tvStoreAddress = (TextView) convertView
                    .findViewById(R.id.tv_store_address);
            viewHolder.tvStoreDistance = (TextView) convertView
                    .findViewById(R.id.tv_store_distance);
            viewHolder.ibStorePhone = (ImageButton) convertView
                    .findViewById(R.id.iv_phone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.tvStoreName.setText(mList.get(position).getLive_store_name());
        viewHolder.tvStoreAddress.setText(mList.get(position).getLive_store_address());
        viewHolder.tvStoreDistance.setText(mList.get(position).getDistance());
        // The handler reads mList at tap time using the position captured at bind time, so it
        // dials whichever record sits at that position when tapped. It is rebound on each bind so
        // that recycled rows follow their current position.
        viewHolder.ibStorePhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PublicUtils.makePhoneCall(mList.get(position).getLive_store_tel(),
                        mContext);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        TextView tvStoreName;
        TextView tvStoreAddress;
        TextView tvStoreDistance;
        ImageButton ibStorePhone;
    }

}
