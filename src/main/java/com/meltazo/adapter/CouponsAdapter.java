/*
 * Lists electronic coupons, each row showing a serial number, a validity date and a value, styled
 * differently for usable and used coupons. Callers change the internal list through add, addAll,
 * clear and remove. Each of these takes a flag for whether to call notifyDataSetChanged, so a
 * batch of changes can share one refresh. Display formats are read from string resources in the
 * constructor. getView fills a recycled ViewHolder from the coupon at each position and picks the
 * icon, background and visible fields from its state.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.Coupons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CouponsAdapter extends BaseAdapter {

    private List<Coupons> mDatas = new ArrayList<Coupons>();

    /**
     * These defaults are replaced by string resources in the constructor, so only the resource
     * strings reach the screen.
     */
    private String mStrSnFormat = "编号: %s";
    private String mStrUserLimitFormat = "使用期限 %1s";
    private String mStrDonateValueFormat = "￥%s";


    private Context mContext;

    public CouponsAdapter(Context context) {
        super();
        this.mContext = context;
        this.mStrSnFormat = mContext.getString(R.string.str_sn_format);
        this.mStrUserLimitFormat = mContext.getString(R.string.str_user_time_limit_format);
        this.mStrDonateValueFormat = mContext.getString(R.string.str_donate_value_format);
    }

    public void add(Coupons data, boolean notifyDataSetChanged) {
        // A null coupon is skipped, and nothing is notified for it.
        if (null != data) {
            mDatas.add(data);
            if (notifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    public void addAll(Collection<Coupons> datas, boolean notifyDataSetChanged) {
        // Null or empty input is ignored, and then no notification is sent even if one is asked
        // for.
        if (null != datas && !datas.isEmpty()) {
            mDatas.addAll(datas);
            if (notifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    public void clear(boolean notifyDataSetChanged) {
        mDatas.clear();
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException before any notification
     * happens.
     */
    public void remove(int position, boolean notifyDataSetChanged) {
        mDatas.remove(position);
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Coupons getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_electronic_coupons, null);
            viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_coupons_icon);
            viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_coupons_number);
            viewHolder.tvValidity = (TextView) convertView.findViewById(R.id.tv_coupons_validity);
            viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tv_coupons_value);
            viewHolder.tvCondition = (TextView) convertView.findViewById(R.id.tv_coupons_condition);
            viewHolder.tvUsed = (TextView) convertView.findViewById(R.id.tv_coupons_used);
            viewHolder.llRightContainer = (LinearLayout) convertView.findViewById(R.id.ll_coupons_right_container);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Coupons coupons = getItem(position);
        // A null entry can arrive only through addAll, since add skips null. It is shown with
        // blank texts.
        if (null == coupons) {
            viewHolder.tvNumber.setText("");
            viewHolder.tvValidity.setText("");
            viewHolder.tvValue.setText("");
            viewHolder.tvCondition.setText("");
        } else {
            viewHolder.tvNumber.setText(String.format(mStrSnFormat, coupons.getSn()));
            viewHolder.tvValidity.setText(String.format(mStrUserLimitFormat, coupons.getTo_date()));
            viewHolder.tvValue.setText(String.format(mStrDonateValueFormat, coupons.getDenomination()));
            // State "0" is shown as usable: value and condition visible, green icon and the normal
            // background. Any other state, null included, gets the used label, a black icon and
            // the used background, with value and condition hidden.
            if ("0".equals(coupons.getState())) {
                viewHolder.tvUsed.setVisibility(View.GONE);
                viewHolder.tvValue.setVisibility(View.VISIBLE);
                viewHolder.tvCondition.setVisibility(View.VISIBLE);
                viewHolder.ivIcon.setImageResource(R.drawable.ic_logo_simple_green);
                viewHolder.llRightContainer.setBackgroundResource(R.drawable.bg_coupons_item_right);
            } else {
                viewHolder.tvUsed.setVisibility(View.VISIBLE);
                viewHolder.tvValue.setVisibility(View.GONE);
                viewHolder.tvCondition.setVisibility(View.GONE);
                viewHolder.ivIcon.setImageResource(R.drawable.ic_logo_simple_black);
                viewHolder.llRightContainer.setBackgroundResource(R.drawable.bg_coupons_item_right_used);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvNumber;
        TextView tvValidity;
        TextView tvValue;
        TextView tvCondition;
        TextView tvUsed;

        LinearLayout llRightContainer;
    }


}
