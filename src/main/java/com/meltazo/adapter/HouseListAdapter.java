/*
 * Renders a list of ProjectBean rows. Each row shows the project name twice, its description and a
 * picture sized to half the screen width. The constructor configures the Universal Image Loader
 * singleton and computes the picture height once. getView reuses rows through ViewHolder tags,
 * then either hands the picture URL to the loader with a listener or shows the default photo. The
 * listener shows the default photo on every failure and on some cancellations, and logs the
 * failure type.
 */
package com.meltazo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.ProjectBean;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HouseListAdapter extends BaseAdapter {

	/**
	 * Log tag for the image failure messages written by the loading listener.
	 */
	private static final String TAG = "houseListAdapter";

	private Context activity;
	private LayoutInflater mInflater;
	/**
	 * The caller's list is kept by reference. The caller's changes appear after
	 * notifyDataSetChanged.
	 */
	private List<ProjectBean> mList;
	private ImageLoader imageLoader;

	/**
	 * 图片的宽和高之比
	 **/
	private float IMAGE_WIDTH_HEIGHT_RATIO = 2;

	/**
	 * 图片高度
	 **/
	private int imgHeight = 0;

	public HouseListAdapter(Activity activity, List<ProjectBean> list) {
		this.activity = activity;
		this.mList = list;
		mInflater = LayoutInflater.from(activity);
		initImageLoader();
		int screenWidth = UIUtil.getScreenWidth(activity);
		// Integer height from the 2:1 ratio, computed once for all rows. For example, a screen
		// 1080 pixels wide gives 1080 / 2 = 540 pixels.
		imgHeight = (int) (screenWidth / IMAGE_WIDTH_HEIGHT_RATIO);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ProjectBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int postion, View convertview, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertview == null) {
			convertview = mInflater.inflate(R.layout.item_xlistview_house, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_house_name = (TextView) convertview
					.findViewById(R.id.tv_house_name);
			viewHolder.tv_house_intro = (TextView) convertview
					.findViewById(R.id.tv_house_intro);
			viewHolder.iv_house_avatar = (ImageView) convertview
					.findViewById(R.id.iv_house_avatar);
			// The cast requires the avatar's parent in item_xlistview_house to be a LinearLayout.
			// The params object is changed in place before the row is first laid out, so only
			// newly inflated rows need this and recycled rows keep the height.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.iv_house_avatar
					.getLayoutParams();
			layoutParams.height = imgHeight;
			viewHolder.tv_house_des_title = (TextView) convertview
					.findViewById(R.id.tv_house_des_title);

			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}
		viewHolder.tv_house_name.setText(mList.get(postion).getProject_name());
		viewHolder.tv_house_des_title.setText(mList.get(postion).getProject_name());
		viewHolder.tv_house_intro.setText(mList.get(postion).getProject_desc());
		String imageUrl = mList.get(postion).getProject_pic();
		// Cancelling first stops a load started for this recycled view's previous row from later
		// replacing the default photo.
		if (StringUtils.isEmpty(imageUrl)) {
			imageLoader.cancelDisplayTask(viewHolder.iv_house_avatar);
			viewHolder.iv_house_avatar.setImageResource(R.drawable.defaultphoto);
		} else {
			imageLoader.displayImage(imageUrl, viewHolder.iv_house_avatar,
					mImageLoadingListener);
		}
		return convertview;
	}

	private void initImageLoader() {
		// These become the default options for every displayImage call: no memory caching, disk
		// caching on, full ARGB_8888 bitmaps subsampled by an integer factor, and a 100 ms
		// fade-in.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				activity).memoryCacheExtraOptions(800, 400)
				.threadPoolSize(3).memoryCacheSize(1024 * 8)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options).build();
		// ImageLoader is a process-wide singleton, and other adapters also configure it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
	}

	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			displayDefaultImage(view);
			// Only the log message depends on the reason, because the default photo is already
			// shown for every failure type.
			switch (failReason.getType()) {
			case IO_ERROR:
				Log.e(TAG, "本地缓存失败");
				break;
			case DECODING_ERROR:
				Log.e(TAG, "解析出错");
				break;
			case NETWORK_DENIED:
				Log.e(TAG, "网络连接失败");
				break;
			case OUT_OF_MEMORY:
				Log.e(TAG, "内存不足");
				break;
			case UNKNOWN:
				Log.e(TAG, "加载失败");
				break;
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			displayLoadedImage(view, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			// The default photo is shown only while the loader still records a URI for this view.
			if (imageLoader.getLoadingUriForView((ImageView) view) != null) {
				displayDefaultImage(view);
			}
		}
	};

	private void displayLoadedImage(View view, Bitmap loadedImage) {

	}

	private void displayDefaultImage(View view) {
		((ImageView) view).setImageResource(R.drawable.defaultphoto);
	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder {
		TextView tv_house_name, tv_house_intro, tv_house_des_title;
		ImageView iv_house_avatar;
	}

}
