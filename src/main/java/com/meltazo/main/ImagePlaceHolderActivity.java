/*
 * Shows a single image loaded from the URL passed in the intent extras, with a title and a phone
 * number taken from the same extras. Universal Image Loader fetches the image, and its listener
 * switches the screen between loading, failed and loaded states through three visibility helpers.
 * Tapping the failure text retries the load. Tapping the loaded image asks whether to call the
 * number and, if confirmed, starts a direct call. initImageLoader must run before any loadImage
 * call, because loadImage uses the imageLoader field it sets.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.utils.StringUtils;
import com.meltazo.view.LoadingSpinner;
import com.meltazo.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 广告图片占位activity
 */
public class ImagePlaceHolderActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ImagePlaceHolder";

	private View ll_refresh_placeholder;
	private ImageView iv_placeholder;
	private TextView tv_refresh_placeholder;
	private LoadingSpinner loadingSpinner;
	private ImageLoader imageLoader;

	/**
	 * Raw number from the "tel" extra, shown in the dialog and turned into a tel: URI.
	 */
	private String telNumber;
	private Dialog phoneCallDialog;
	// 图片路径
	private String imageurl;
	//标题
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_placeholder);
		initViews();
	}

	private void initViews() {
		// Runs before the title bar is set up because it fills title, and before loading because
		// it fills imageurl.
		getData();
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_image_placeholder);
		titleBar.setLeftButton(R.drawable.ic_title_back, this);
		titleBar.setTitleText(title);

		iv_placeholder = (ImageView) findViewById(R.id.iv_placeholder);
		iv_placeholder.setOnClickListener(this);

		loadingSpinner = (LoadingSpinner) findViewById(R.id.iv_placeholder_loading);
		ll_refresh_placeholder = findViewById(R.id.ll_refresh_placeholder);
		tv_refresh_placeholder = (TextView) findViewById(R.id.tv_refresh_placeholder);
		ll_refresh_placeholder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The container stays clickable in every state, so this check limits retries to
				// when the failure text is showing.
				if (tv_refresh_placeholder.getVisibility() == View.VISIBLE) { //点击重新加载图片
					loadImage(imageurl);
					displayLoading();
				}
			}
		});
		initImageLoader();
		// No load starts for an empty or missing URL, so the screen stays in its layout's initial
		// state.
		if (!StringUtils.isEmpty(imageurl)) {
			loadImage(imageurl);
		}
	}

	private void getData() {
		Bundle data = this.getIntent().getExtras();
		// getExtras must not be null: the activity has to be started with extras holding these
		// keys.
		imageurl = data.getString("imageurl"); // 得到bundle中图片的url地址
		telNumber = data.getString("tel");
		title = data.getString("title");
	}


	private void displayLoadFail() {
		tv_refresh_placeholder.setVisibility(View.VISIBLE);
		loadingSpinner.setVisibility(View.INVISIBLE);
		iv_placeholder.setVisibility(View.INVISIBLE);
	}

	private void displayLoading() {
		tv_refresh_placeholder.setVisibility(View.INVISIBLE);
		loadingSpinner.setVisibility(View.VISIBLE);
		iv_placeholder.setVisibility(View.INVISIBLE);
	}

	private void displayLoadedImage() {
		// Hides the whole retry container, spinner and failure text included, rather than its
		// children one by one.
		ll_refresh_placeholder.setVisibility(View.INVISIBLE);
		iv_placeholder.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_placeholder:
				showPhoneCallDialog();
				break;
			case R.id.btn_titlebar_left: // 返回主界面
				this.finish();
				break;
			default:
				break;
		}
	}

	private void showPhoneCallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否拨打热线：" + telNumber);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// ACTION_CALL places the call without a dialer confirmation and needs the
				// CALL_PHONE permission; an exception from startActivity is logged instead of
				// crashing.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + telNumber));
				try {
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "拨号失败", e);
				}
			}
		});
		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		phoneCallDialog = builder.create();
		phoneCallDialog.show();
	}

	private void loadImage(String url) {
		if (url != null) {
			Log.d(TAG, "image url is " + url);
			imageLoader.displayImage(url, iv_placeholder, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					displayLoading();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					displayLoadFail();
					// Failure types not listed here show no toast, but the failed state is still
					// displayed.
					switch (failReason.getType()) {
						case IO_ERROR:
							Toast.makeText(ImagePlaceHolderActivity.this, "本地缓存失败", Toast.LENGTH_SHORT).show();
							break;
						case DECODING_ERROR:
							Toast.makeText(ImagePlaceHolderActivity.this, "解析出错", Toast.LENGTH_SHORT).show();
							break;
						case NETWORK_DENIED:
							Toast.makeText(ImagePlaceHolderActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
							break;
						case OUT_OF_MEMORY:
							Toast.makeText(ImagePlaceHolderActivity.this, "内存不足", Toast.LENGTH_SHORT).show();
							break;
						case UNKNOWN:
							Toast.makeText(ImagePlaceHolderActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
							break;
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					displayLoadedImage();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// A cancelled load is treated like a failure, so the retry text appears.
					displayLoadFail();
				}
			});
		}
	}

	private void initImageLoader() {
		// Create default options which will be used for every
		// displayImage(...)
		// call if no options will be passed to this method
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 根据图片的大小，决定图片的缩放大小
				.displayer(new FadeInBitmapDisplayer(100)).build();

		// Decoded images kept in memory are limited to 800 by 1280 pixels, the memory cache to
		// 4096 bytes, and each URI to one cached size.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(800, 1280)
				.threadPoolSize(3)
				.memoryCacheSize(4096) // 内存缓存大小
				.denyCacheImageMultipleSizesInMemory().defaultDisplayImageOptions(options).build();
		// ImageLoader.getInstance returns a shared singleton, initialised here with the
		// configuration above.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
	}
}
