/*
 * Shows points-bill entries, with the first row used as a header. Row 0 shows the two header
 * labels and hides the entry fields. Every other row does the reverse and fills in time, points
 * and description from the list element at its position.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.entity.ItemForYunbiBill;

import java.util.List;

public class YunBiBillAdapter extends BaseAdapter {

	/**
	 * Must be non-null, since getCount and getItem call it directly.
	 */
	private List<ItemForYunbiBill> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public YunBiBillAdapter(Context context, List<ItemForYunbiBill> list) {
		mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int positon, View convertview, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertview == null) {
			viewHolder = new ViewHolder();
			convertview = mInflater.inflate(R.layout.item_xlistview_yunbibill,
					null);
			viewHolder.tv_time = (TextView) convertview
					.findViewById(R.id.tv_time);
			viewHolder.tv_points = (TextView) convertview
					.findViewById(R.id.tv_points);
			viewHolder.tv_desc = (TextView) convertview
					.findViewById(R.id.tv_desc);
			viewHolder.tv_tvbill = (TextView) convertview
					.findViewById(R.id.tv_tvbill);
			viewHolder.tv_tvtime = (TextView) convertview
					.findViewById(R.id.tv_tvtime);
			viewHolder.ll_content = (LinearLayout) convertview
					.findViewById(R.id.ll_content);
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}
		// Element 0 is counted but never displayed, so the caller's list needs a placeholder
		// first; for example, showing three bill entries takes a list of four.
		if (positon == 0) {
			// Both branches set every view's visibility because a recycled view can move between
			// the header row and an entry row.
			viewHolder.tv_tvbill.setVisibility(View.VISIBLE);
			viewHolder.tv_tvtime.setVisibility(View.VISIBLE);
			viewHolder.ll_content.setVisibility(View.GONE);
			viewHolder.tv_desc.setVisibility(View.GONE);
			viewHolder.tv_points.setVisibility(View.GONE);
			viewHolder.tv_time.setVisibility(View.GONE);
		} else {
			viewHolder.tv_tvbill.setVisibility(View.GONE);
			viewHolder.tv_tvtime.setVisibility(View.GONE);
			viewHolder.ll_content.setVisibility(View.VISIBLE);
			viewHolder.tv_desc.setVisibility(View.VISIBLE);
			viewHolder.tv_points.setVisibility(View.VISIBLE);
			viewHolder.tv_time.setVisibility(View.VISIBLE);
			viewHolder.tv_time.setText(mList.get(positon).getPl_addtime());
			viewHolder.tv_points.setText(mList.get(positon).getPl_points());
			viewHolder.tv_desc.setText(mList.get(positon).getPl_desc());

		}

		return convertview;
	}

	/**
	 * Holds a row's views, found once when the row is inflated and stored as the row view's tag.
	 */
	public static class ViewHolder {
		TextView tv_time;
		TextView tv_points;
		TextView tv_desc;
		TextView tv_tvbill;
		TextView tv_tvtime;
		LinearLayout ll_content;
	}

}
