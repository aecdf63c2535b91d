/*
 * Binds a growing list of ProjectBean records to list rows. Each row shows a picture, name,
 * description, star grade, type label, distance, price and address, plus a call button. Callers
 * fill the list through addAll and clear. Either call may put off the redraw, so clear(false)
 * followed by addAll(page, true) repaints only once. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag.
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
import com.meltazo.main.MotorHomesListActivity;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * This class is motor home list adapter.
 * 
 */
public class MotorHomesListAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Starts empty and is private, so the shown methods use it without a null check; getItemId
	 * answers with the position within it.
	 */
	private List<ProjectBean> mData = new ArrayList<>();

	public MotorHomesListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Null or empty input returns early with no redraw; otherwise records are appended after the
	 * existing ones, and with changed false the caller must notify later for them to show.
	 */
	public void addAll(Collection<ProjectBean> data, boolean changed) {
		if (data == null || data.isEmpty()) {
			return;
		}
		mData.addAll(data);
		if (changed) {
			notifyDataSetChanged();
		}
	}

	public void clear(boolean changed) {
		mData.clear();
		if (changed) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row inflates the layout and looks up its child views; recycled rows take
		// the holder stored on their tag and skip those lookups.
		if (null == view) {
			view = View.inflate(mContext, R.layout.item_xlistview_motor_home,
					null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) view
					.findViewById(R.id.iv_activity_list_item);
			holder.tvClass = (TextView) view
					.findViewById(R.id.tv_activity_list_item_class);
			holder.tvDesc = (TextView) view.findViewById(R.id.tv_desc);
			holder.rbGrade = (RatingBar) view
					.findViewById(R.id.rb_activity_list_item_grade);
			holder.tvGrade = (TextView) view
					.findViewById(R.id.tv_activity_list_item_grade);
			holder.tvType = (TextView) view
					.findViewById(R.id.tv_activity_list_item_type);
			holder.tvDistance = (TextView) view.findViewById(R.id.tv_distance);
			holder.tvPrice = (TextView) view
					.findViewById(R.id.tv_activity_price);
			holder.tvAddress = (TextView) view
					.findViewById(R.id.tv_shop_address);
			holder.ivPhone = (ImageView) view.findViewById(R.id.tv_shop_phone);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final ProjectBean data = getItem(position);
		loadImage(holder.ivImg, data.getProject_pic());
		holder.tvClass.setText(data.getProject_name());
		holder.tvDesc.setText(data.getProject_desc());
		// The star value must be numeric text, since Float.parseFloat throws on null or on text it
		// cannot parse.
		holder.rbGrade.setRating(Float.parseFloat(data.getProject_star()));
		// Locale.CHINA keeps the decimal point a dot on any device; a star value of "4" shows as
		// 4.0 before the suffix.
		holder.tvGrade.setText(String.format(Locale.CHINA, "%.1f\u5206",
				Float.parseFloat(data.getProject_star())));
		// The project type is looked up in the activity's table to get a string resource id, so
		// every type shown must be a key there.
		holder.tvType
				.setText(mContext
						.getString(MotorHomesListActivity.MOTOR_HOMES_TYPE_STR_MAP
								.get(data.getProject_type())));
		holder.tvDistance.setText(data.getRange());
		holder.tvPrice.setText(PublicUtils.getTenThousandFormatString(data
				.getProject_price()) + "\u5143");
		// The listener is replaced on every bind, so a recycled row dials the phone of the record
		// it now shows, not the earlier one.
		holder.ivPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PublicUtils.makePhoneCall(data.getProject_phone(), mContext);
			}
		});
		holder.tvAddress.setText(data.getProject_address());
		return view;
	}

	/**
	 * An empty url cancels any pending Picasso request on this recycled view before the default
	 * picture is set, so an earlier row's download cannot land over it later; failed loads also
	 * fall back to the default.
	 */
	private void loadImage(ImageView iv, String url) {
		if (StringUtils.isEmpty(url)) {
			Picasso.with(mContext).cancelRequest(iv);
			iv.setImageResource(R.drawable.defaultphoto);
		} else {
			Picasso.with(mContext).load(url).error(R.drawable.defaultphoto)
					.into(iv);
		}
	}

	private class ViewHolder {
		ImageView ivImg = null;
		TextView tvClass = null;
		TextView tvDesc = null;
		RatingBar rbGrade = null;
		TextView tvGrade = null;
		TextView tvType = null;
		TextView tvDistance = null;
		TextView tvPrice = null;
		ImageView ivPhone = null;
		TextView tvAddress = null;
	}
}
