/*
 * Shows stores in a list with name, area-prefixed address, phone or seller name, and an avatar
 * loaded by Universal Image Loader. The constructor configures the loader before any row is bound.
 * getView reads the passed list directly on each bind. Avatar results go through one shared
 * listener that shows the launcher icon when a load fails or is cancelled. The list reference is
 * kept as given, so later changes to it appear only after the caller notifies the adapter.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.entity.ItemForStoreList;
import com.meltazo.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class StoreListAdapter extends BaseAdapter {
    private final static  String TAG = "StoreListAdapter";
    private Context mContext;
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private List<ItemForStoreList> mList;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;

    public StoreListAdapter(Context context, List<ItemForStoreList> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        initImageLoader();
    }

    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when the list is null or the position is past its end.
        return (mList == null || mList.size() <= position) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int postion, View convertview, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertview == null) {

            convertview = mInflater.inflate(R.layout.item_store_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_store_name = (TextView) convertview
                    .findViewById(R.id.tv_store_name);
            viewHolder.tv_store_address = (TextView) convertview
                    .findViewById(R.id.tv_store_address);
            viewHolder.tv_phone_no = (TextView) convertview
                    .findViewById(R.id.tv_phone_no);
            viewHolder.iv_store_avatar = (ImageView) convertview
                    .findViewById(R.id.iv_store_avatar);
            convertview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertview.getTag();
        }
        viewHolder.tv_store_name.setText(mList.get(postion).store_name);
        String address = mList.get(postion).store_address;
        // A non-null area is joined in front of the street address with a hyphen; for example,
        // area "A" and address "B" give "A-B".
        if (mList.get(postion).area_info != null) {
            address = mList.get(postion).area_info + "-" + address;
        }
        viewHolder.tv_store_address.setText(address);
        String phone = mList.get(postion).store_phone;
        // Falls back to the seller name when StringUtils reports the phone as empty.
        if (StringUtils.isEmpty(phone)) {
            viewHolder.tv_phone_no.setText(mList.get(postion).seller_name);
        } else {
            viewHolder.tv_phone_no.setText(phone);
        }
        String imageUrl = mList.get(postion).store_avatar;
        // Cancelling the display task keeps an earlier load on this recycled view from replacing
        // the launcher icon.
        if (StringUtils.isEmpty(imageUrl)) {
            imageLoader.cancelDisplayTask(viewHolder.iv_store_avatar);
            viewHolder.iv_store_avatar.setImageResource(R.drawable.ic_launcher);
        } else {
            imageLoader.displayImage(imageUrl, viewHolder.iv_store_avatar,
                    mImageLoadingListener);
        }

        return convertview;
    }

    /**
     * Holds a row's views, found once when the row is inflated and stored as the row view's tag.
     */
    public static class ViewHolder {
        TextView tv_store_name;
        TextView tv_store_address;
        TextView tv_phone_no;
        ImageView iv_store_avatar;
    }



	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader() {
		// Images are cached on disk but not in memory, subsampled by an integer factor when
		// decoded, and faded in over 100 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				mContext).memoryCacheExtraOptions(600, 400).threadPoolSize(3)
				.memoryCacheSize(1024).denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options).build();
		// getInstance returns a process-wide singleton, so this configuration is shared with every
		// other user of the loader, including VideoListAdapter, which sets up the same one.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
	}

	/**
	 * Shared by every avatar load started in getView, and invoked for each row's image view.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		public void onLoadingStarted(String imageUri, View view) {
			// 开始
		}

		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// 失败
			displayDefaultImage(view);
			// Only logs the failure type; the default image has already been set above.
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

		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// 完成
			displayLoadedImage(view, bitmap);

		}

		public void onLoadingCancelled(String imageUri, View view) {
			// 取消
			if (imageLoader.getLoadingUriForView((ImageView) view) != null) {
				displayDefaultImage(view);
			}
		}
	};

    /**
     * display default image when loading the image failed or was cancelled,
     * called from onLoadingFailed and onLoadingCancelled
     *
     * @param view the image view you want to display
     */
    private void displayDefaultImage(View view) {
        ((ImageView) view).setImageResource(R.drawable.ic_launcher);
    }

    /**
     * hook called from onLoadingComplete; currently does nothing
     *
     * @param view   the image view
     * @param bitmap the loaded bitmap
     */
    private void displayLoadedImage(View view, Bitmap bitmap) {
    }

}
