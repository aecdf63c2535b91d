/*
 * Lists crowdfunding projects, each row showing a picture, name, description, star rating, type
 * label, range, target price, amount raised, and an applicant count against a limit. Callers fill
 * and empty the internal list through addAll and clear, and a flag decides whether
 * notifyDataSetChanged follows. getView inflates the shared activity-list row layout once per
 * recycled view and relabels its price title for crowdfunding. It then binds the ProjectBean at
 * each position.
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
import com.meltazo.main.CrowdfundingListActivity;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class CrowdfundingAdapter extends BaseAdapter {

    private List<ProjectBean> mData = new ArrayList<ProjectBean>();

    private Context mContext;

    public CrowdfundingAdapter(Context context) {
        this.mContext = context;
    }

    public void addAll(Collection<ProjectBean> data, boolean notifyDataSetChanged) {
        // Null or empty input changes nothing and sends no notification.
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

            // Set only at inflation, since the title is the same for every row and recycled views
            // keep it.
            TextView tvPriceTitle = (TextView) convertView.findViewById(R.id.tv_activity_price_title);
            tvPriceTitle.setText(R.string.str_crowd_funding_target);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProjectBean data = getItem(position);
        loadImage(viewHolder.ivImg, data.getProject_pic());
        viewHolder.tvClass.setText(data.getProject_name());
        viewHolder.tvAddress.setText(data.getProject_desc());
        // The star string is parsed twice, once for the bar and once for a one-decimal label. For
        // example, "4" gives a rating of 4 and the text "4.0分", while a null or non-numeric value
        // throws.
        viewHolder.rbGrade.setRating(Float.parseFloat(data.getProject_star()));
        viewHolder.tvGrade.setText(String.format(Locale.CHINA, "%.1f分", Float.parseFloat(data.getProject_star())));
        // The project type is mapped to a string resource id through the list activity's table,
        // and that resource is then read as text.
        viewHolder.tvType.setText(mContext.getString(CrowdfundingListActivity.CROWD_FUNDING_TYPE_STR_MAP.get(data.getProject_type())));
        viewHolder.tvDistance.setText(data.getRange());
        // The formatted price gets the yuan string appended directly after it.
        viewHolder.tvPrice.setText(PublicUtils.getTenThousandFormatString(data.getProject_price()) + mContext.getString(R.string.str_yuan));
        viewHolder.tvAmount.setText(String.format(Locale.CHINA, mContext.getString(R.string.str_crowd_funding_apply_amount), data.getApply_amount()));
        // The format takes two arguments in order: the applied count, then the person limit.
        viewHolder.tvCount.setText(String.format(Locale.CHINA, mContext.getString(R.string.str_activity_register_format),
                data.getProject_apply_count(), data.getProject_limit_person()));
        return convertView;
    }

    private void loadImage(ImageView iv, String path) {
        if (StringUtils.isEmpty(path)) {
            // Cancels any pending load on this recycled ImageView so that it cannot later replace
            // the default picture. Non-empty paths fall back to the same picture on error but show
            // no placeholder while loading.
            Picasso.with(mContext).cancelRequest(iv);
            iv.setImageResource(R.drawable.defaultphoto);
            return;
        }
        Picasso.with(mContext)
                .load(path)
                .error(R.drawable.defaultphoto)
                .into(iv);
    }

    private class ViewHolder {

        ImageView ivImg;
        TextView tvClass;
        TextView tvAddress;
        RatingBar rbGrade;
        TextView tvGrade;
        TextView tvType;
        TextView tvDistance;
        TextView tvPrice;
        TextView tvAmount;
        TextView tvCount;
    }
}
