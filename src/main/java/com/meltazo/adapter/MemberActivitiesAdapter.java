/*
 * Renders member activity rows from ProjectBean. Each row shows a picture, name, description, a
 * star rating as bar and text, the activity type, distance, price in yuan, the applied amount, and
 * the registered count against the limit. Data starts empty and changes through addAll and clear,
 * and each can refresh the list if asked. getView reuses rows through ViewHolder tags. Pictures
 * load with Picasso, and the default photo shows when the path is empty or the load fails.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.ProjectBean;
import com.meltazo.main.MemberActivitiesListActivity;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class MemberActivitiesAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProjectBean> mData = new ArrayList<>();

    public MemberActivitiesAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null or empty input is ignored without notifying. Other items are appended in order after
     * the existing ones.
     */
    public void addAll(Collection<ProjectBean> data, boolean notifyDataSetChanged) {
        if (data == null || data.isEmpty()) {
            return;
        }
        mData.addAll(data);
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * Passing false lets a caller clear and refill, then notify only once.
     */
    public void clear(boolean notifyDataSetChanged) {
        mData.clear();
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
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
            convertView = View.inflate(mContext, R.layout.item_xlistview_activity, null);

            viewHolder = new ViewHolder();
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_activity_list_item);
            viewHolder.tvClass = (TextView) convertView.findViewById(R.id.tv_activity_list_item_class);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_activity_list_item_desc);
            viewHolder.rbGrade = (RatingBar) convertView.findViewById(R.id.rb_activity_list_item_grade);
            viewHolder.tvGrade = (TextView) convertView.findViewById(R.id.tv_activity_list_item_grade);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_activity_list_item_type);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_activity_price);
            viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tv_activity_applied_amount);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_activity_applied_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProjectBean data = getItem(position);
        loadImage(viewHolder.ivImg, data.getProject_pic());
        viewHolder.tvClass.setText(data.getProject_name());
        viewHolder.tvAddress.setText(data.getProject_desc());
        // getProject_star must be a numeric string, because parseFloat throws on null or
        // non-numeric text and the whole row fails. For example, "4" gives a rating of 4.
        viewHolder.rbGrade.setRating(Float.parseFloat(data.getProject_star()));
        // Shown with one decimal place, so "4" becomes "4.0分". Locale.CHINA keeps the decimal
        // separator a dot.
        viewHolder.tvGrade.setText(String.format(Locale.CHINA, "%.1f分", Float.parseFloat(data.getProject_star())));
        // The type must be a key in MEMBER_ACTIVITY_TYPE_STR_MAP. The mapped string resource id is
        // unboxed, so a missing key throws NullPointerException.
        viewHolder.tvType.setText(mContext.getString(MemberActivitiesListActivity.MEMBER_ACTIVITY_TYPE_STR_MAP.get(data.getProject_type())));
        viewHolder.tvDistance.setText(data.getRange());
        // The formatted price is followed by the yuan string resource.
        viewHolder.tvPrice.setText(PublicUtils.getTenThousandFormatString(data.getProject_price()) + mContext.getString(R.string.str_yuan));
        viewHolder.tvAmount.setText(String.format(Locale.CHINA, mContext.getString(R.string.str_activities_apply_amount), data.getApply_amount()));
        // The format resource receives the applied count first and the person limit second.
        viewHolder.tvCount.setText(String.format(Locale.CHINA, mContext.getString(R.string.str_activity_register_format), data.getProject_apply_count(), data.getProject_limit_person()));

        return convertView;
    }

    private void loadImage(ImageView iv, String path) {
        if (StringUtils.isEmpty(path)) {
            iv.setImageResource(R.drawable.defaultphoto);
            // Picasso rejects an empty path; drop any pending load for this recycled view
            Picasso.with(mContext).cancelRequest(iv);
            return;
        }
        // A failed load ends on the default photo through error(), as in the empty-path branch.
        Picasso.with(mContext).load(path).error(R.drawable.defaultphoto).into(iv);
    }

    private class ViewHolder {
        ImageView ivImg;
        TextView tvClass;
        TextView tvAddress;
        RatingBar rbGrade;
        TextView tvGrade;
        TextView tvType;
        TextView tvAmount;
        TextView tvCount;
        TextView tvDistance;
        TextView tvPrice;
    }
}
