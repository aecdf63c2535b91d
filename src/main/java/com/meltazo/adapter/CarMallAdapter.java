/*
 * Lists car-mall projects, each row showing a picture, name, description, price, a down-payment
 * line, a buyer count and a class name, plus a buy button. Callers fill the internal list through
 * addAll and clear, and each call's flag decides whether notifyDataSetChanged runs, so several
 * changes can share one refresh. getView binds the ProjectBean at each position into a recycled
 * ViewHolder. The buy button starts the booking activity with that bean as an extra. Images load
 * through Picasso, with a default picture used as placeholder, on error and for empty paths.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.ProjectBean;
import com.meltazo.main.MemberActivityBookActivity;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class CarMallAdapter extends BaseAdapter {

    private List<ProjectBean> mData = new ArrayList<ProjectBean>();

    private int mImgWidth = 300;
    private int mImgHeight = 300;

    private Context mContext;

    public CarMallAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Null or empty input is ignored, and then no notification is sent even if one is asked for.
     */
    public void addAll(Collection<ProjectBean> data, boolean notifyDataSetChanged) {
        if (null != data && !data.isEmpty()) {
            mData.addAll(data);
            if (notifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    public void clear(boolean notifyDataSetChanged) {
        mData.clear();
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (null == mData) ? 0 : mData.size();
    }

    @Override
    public ProjectBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_car_mall, null);
            viewHolder = new ViewHolder();
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_item_car_mall_img);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_car_mall_title);
            viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tv_item_car_mall_desc);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_car_mall_price);
            viewHolder.tvFirstPrice = (TextView) convertView.findViewById(R.id.tv_item_car_mall_first_price);
            viewHolder.tvSoldNumber = (TextView) convertView.findViewById(R.id.tv_item_car_mall_sold_number);
            viewHolder.tvStoreName = (TextView) convertView.findViewById(R.id.tv_item_car_mall_store_name);
            viewHolder.btnBuy = (Button) convertView.findViewById(R.id.btn_item_car_mall_buy);
            // Set once at inflation; recycled views keep this scale type.
            viewHolder.ivImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ProjectBean data = getItem(position);
        viewHolder.tvTitle.setText(data.getProject_name());
        viewHolder.tvDesc.setText(data.getProject_desc());
        viewHolder.tvPrice.setText(PublicUtils.getTenThousandFormatString(data.getProject_price()));
        viewHolder.tvFirstPrice.setText("首付" + PublicUtils.getTenThousandFormatString(data.getProject_price()));
        // Builds, for example, "25人购买" from an apply count of 25. The part before "人" (here
        // indices 0 to 2) is then colored red, so only the number stands out.
        String soldNumber = String.format(Locale.getDefault(), "%s人购买", data.getApply_count());
        SpannableString soldNumberSpan = new SpannableString(soldNumber);
        soldNumberSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, soldNumber.indexOf("人"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        viewHolder.tvSoldNumber.setText(soldNumberSpan);
        viewHolder.tvStoreName.setText(data.getProject_class_name());
        // A new listener on each bind captures this row's bean, so a recycled button never books
        // an earlier row's project.
        viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MemberActivityBookActivity.class);
                intent.putExtra("extra_data", data);
                mContext.startActivity(intent);
            }
        });

        loadImage(viewHolder.ivImg, data.getProject_pic());
        return convertView;
    }

    private void loadImage(ImageView iv, String path) {
        if (StringUtils.isEmpty(path)) {
            // Cancels any pending load on this recycled ImageView so that it cannot later
            // overwrite the default picture.
            Picasso.with(mContext).cancelRequest(iv);
            iv.setImageResource(R.drawable.defaultphoto);
            return;
        }
        Picasso.with(mContext)
                .load(path)
                .error(R.drawable.defaultphoto)
                .placeholder(R.drawable.defaultphoto)
                .into(iv);
    }

    private class ViewHolder {
        ImageView ivImg;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvPrice;
        TextView tvFirstPrice;
        TextView tvSoldNumber;
        TextView tvStoreName;
        Button btnBuy;
    }
}
