/*
 * Lists ProjectBean rows, each showing a project picture and name. Data starts empty and changes
 * only through addAll and clear, and each can refresh the list if asked. getView reuses rows
 * through ViewHolder tags and loads pictures with Picasso, with the default photo as fallback.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.ProjectBean;
import com.meltazo.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 常规保险
 */
public class InsuranceAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProjectBean> mData = new ArrayList<>();

    public InsuranceAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null or empty input returns without changing data or notifying. Otherwise items are appended
     * after the existing ones, so adding the same page twice shows its rows twice.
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
     * Passing false lets a caller clear and refill in one step, then notify only once, on the
     * final addAll.
     */
    public void clear(boolean notifyDataSetChanged) {
        mData.clear();
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return null == mData ? 0 : mData.size();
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
            convertView = View.inflate(mContext, R.layout.item_normal_insurance, null);
            viewHolder = new ViewHolder();
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_item_normal_insurance_img);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_normal_insurance_title);

            // If the inflated image view has no params, it gets MATCH_PARENT in both directions.
            // The view then always holds a params object.
            ViewGroup.LayoutParams lp = viewHolder.ivImg.getLayoutParams();
            if (null == lp) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            viewHolder.ivImg.setLayoutParams(lp);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Position must be within the current data, since getItem indexes the list directly.
        ProjectBean data = getItem(position);
        viewHolder.tvTitle.setText(data.getProject_name());
        loadImage(viewHolder.ivImg, data.getProject_pic());
        return convertView;
    }

    private void loadImage(ImageView iv, String path) {
        if (StringUtils.isEmpty(path)) {
            iv.setImageResource(R.drawable.defaultphoto);
            // Picasso rejects an empty path; drop any pending load for this recycled view
            Picasso.with(mContext).cancelRequest(iv);
            return;
        }
        // The default photo shows while loading and replaces the image if the load fails. A new
        // request into the same view supersedes any earlier one for it.
        Picasso.with(mContext).load(path).error(R.drawable.defaultphoto).placeholder(R.drawable.defaultphoto).into(iv);
    }

    private class ViewHolder {
        ImageView ivImg;
        TextView tvTitle;
    }
}
