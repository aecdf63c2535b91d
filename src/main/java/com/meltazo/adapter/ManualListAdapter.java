/*
 * Shows ProjectHomeItem rows, each with an icon loaded from a URL, a title and a subtitle. The
 * constructor configures the Universal Image Loader singleton. getView reuses rows through
 * ViewHolder tags and either loads the icon or clears it when the item has no image. setDataList
 * can swap the backing list.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.ProjectHomeItem;
import com.meltazo.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ManualListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ProjectHomeItem> mList;
	private ImageLoader imageLoader;

	public ManualListAdapter(Context context, List<ProjectHomeItem> list) {
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(mContext);
		initImageLoader();
	}

	/**
	 * Only swaps the reference. The displayed rows change after the caller invokes
	 * notifyDataSetChanged. A null list makes getCount report zero rows.
	 */
	public void setDataList(List<ProjectHomeItem> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set. Otherwise the position must be within the list's
		// bounds.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int postion, View convertview, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertview == null) {
			convertview = mInflater.inflate(R.layout.item_manual_list, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_manual_icon = (ImageView) convertview
					.findViewById(R.id.iv_manual_icon);
			viewHolder.tv_manual_title = (TextView) convertview
					.findViewById(R.id.tv_manual_title);
			viewHolder.tv_manual_sub_title = (TextView) convertview
					.findViewById(R.id.tv_manual_sub_title);
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}
		String imageUrl = mList.get(postion).getImage_name();
		if (!StringUtils.isEmpty(imageUrl)) {
			// No options are passed, so the defaults built in initImageLoader apply.
			imageLoader.displayImage(imageUrl, viewHolder.iv_manual_icon);
		} else {
			// Cancelling stops a load started for this recycled view's previous row from filling
			// the icon after it is cleared.
			imageLoader.cancelDisplayTask(viewHolder.iv_manual_icon);
			viewHolder.iv_manual_icon.setImageDrawable(null);
		}
		// Title and subtitle are set on every call so recycled rows never keep an earlier item's
		// text.
		viewHolder.tv_manual_title.setText(mList.get(postion).getTitle());
		viewHolder.tv_manual_sub_title.setText(mList.get(postion).getSub_title());
		return convertview;
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
		// Memory-cached bitmaps are limited to 600 by 400 pixels, loading uses three threads, and
		// only one size per image is kept in memory.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				mContext).memoryCacheExtraOptions(600, 400)
				.threadPoolSize(3).memoryCacheSize(1024)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
	}

	public static class ViewHolder {
		ImageView iv_manual_icon;
		TextView tv_manual_title, tv_manual_sub_title;
	}
}
