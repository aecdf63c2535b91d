/*
 * Shows MessageData rows, each with sender name, time, body, a type icon and an unread marker. The
 * type icon is the same for every row and comes from the type given to the constructor. The
 * marker's drawable depends on each message's open flag.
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
import com.meltazo.bean.MessageData;
import com.meltazo.main.MessageActivity;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private List<MessageData> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Key into MessageActivity.MSG_TYPE_ICON_MAPPING, fixed for the adapter's lifetime.
	 */
	private String type;

	/**
	 * MessageAdapter 类的构造函数
	 */
	public MessageAdapter(Context context, List<MessageData> list,
			String type) {
		this.context = context;
		// Kept by reference. It must be non-null, since getCount reads its size.
		this.list = list;
		this.type = type;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertview == null) {
			viewHolder = new ViewHolder();
			convertview = inflater.inflate(R.layout.item_xlistview_message,
					null);
			viewHolder.tv_messagename = (TextView) convertview
					.findViewById(R.id.tv_messagename);
			viewHolder.tv_messagetime = (TextView) convertview
					.findViewById(R.id.tv_messagetime);
			viewHolder.tv_messagebody = (TextView) convertview
					.findViewById(R.id.tv_messagebody);
			viewHolder.iv_message_type = (ImageView) convertview
					.findViewById(R.id.iv_message_type);
			viewHolder.iv_message_new = (ImageView) convertview
					.findViewById(R.id.iv_message_new);
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}

		viewHolder.tv_messagename.setText(list.get(position)
				.getFrom_member_name());
		viewHolder.tv_messagetime.setText(list.get(position).getMessage_time());
		viewHolder.tv_messagebody.setText(list.get(position).getMessage_body());
		// An open flag of "0" selects the main-theme round marker, and any other value selects the
		// white one. A null flag throws, because equals is called on it.
		Integer newRes = list.get(position).getMessage_open().equals("0") ? R.drawable.round_bg_main_theme : R.drawable.round_bg_white;
		// The mapped resource id is unboxed, so a type absent from the mapping throws
		// NullPointerException.
		viewHolder.iv_message_type.setImageResource(MessageActivity.MSG_TYPE_ICON_MAPPING.get(type));
		viewHolder.iv_message_new.setImageResource(newRes);

		return convertview;
	}

	public static class ViewHolder {
		TextView tv_messagename, tv_messagetime, tv_messagebody;
		ImageView iv_message_type, iv_message_new;
	}

}
