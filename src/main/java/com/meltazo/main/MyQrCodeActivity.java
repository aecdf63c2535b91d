/*
 * Shows an invite QR code image fetched from the server and lets the user share the matching
 * invite link. onCreate wires the back, share and refresh views, configures the ImageLoader and
 * starts getQRCode. getQRCode signs a request and runs GetInviteQRCodeAsyTask. Its success
 * callback stores the image address in url and the share link in shareurl, then loads the image.
 * The image listener moves the screen between the loading, failed and loaded states. Sharing reads
 * shareurl, so it has something to send only after a fetch has returned a link.
 */
package com.meltazo.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cybezo.R;
import com.meltazo.entity.ResultForQRCode;
import com.meltazo.net.GetInviteQRCodeAsyTask;
import com.meltazo.utils.util;
import com.meltazo.view.LoadingSpinner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;
import java.util.HashMap;

public class MyQrCodeActivity extends BaseActivity{
	protected static final String TAG = "MyQrCodeActivity";
	private ImageView iv_back;
	private ImageView iv_myqr;
	private ImageLoader imageLoader;
	private LoadingSpinner loadingSpinner;
	/**
	 * Address of the QR code image; when a response has no such address, the failed state is shown
	 * instead of loading an image.
	 */
	private String url;
	/**
	 * Link passed to showShare. It is assigned even when url is null, so sharing can work without
	 * a visible image.
	 */
	private String shareurl;
	private Button bt_share_qrcode;
	private View ll_refresh_myqr;
	private TextView tv_refresh_myqr;
	/**
	 * key, timestamp and token are recomputed on every getQRCode call, so a refresh never reuses
	 * an old signature.
	 */
	private String key;
	private String timestamp;
	private String token;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myqrcode);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_myqr = (ImageView) findViewById(R.id.iv_myqr);
		iv_back.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				
				MyQrCodeActivity.this.finish();
			}
		});
		bt_share_qrcode = (Button) findViewById(R.id.bt_share_qrcode);
		ll_refresh_myqr = findViewById(R.id.ll_refresh_myqr);
		tv_refresh_myqr = (TextView) findViewById(R.id.tv_refresh_myqr);
		
		bt_share_qrcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// shareurl is null until a fetch succeeds and may be empty in a response; either
				// case shows the error toast instead of opening the share sheet.
				if(shareurl == null || shareurl.length() < 1){
					Toast.makeText(MyQrCodeActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
				}else{
					showShare(shareurl);
				}
			}
		});
		ll_refresh_myqr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 0 is View.VISIBLE. The refresh text is visible only after displayLoadFail, so
				// taps during loading or after success do not start another request.
				if(tv_refresh_myqr.getVisibility() == 0){
					getQRCode();
					displayLoading();
				}
			}
		});
		loadingSpinner = (LoadingSpinner) findViewById(R.id.iv_qrcode_loading);
		// imageLoader must be set up here, before the fetch that getQRCode starts can reach the
		// displayImage call in its callback.
		initImageLoader();
		getQRCode();
	}

	/**
	 * Failed state. This is the only state in which a tap on the refresh area starts a new fetch.
	 */
	private void displayLoadFail() {
		tv_refresh_myqr.setVisibility(View.VISIBLE);
		loadingSpinner.setVisibility(View.INVISIBLE);
		iv_myqr.setVisibility(View.INVISIBLE);
		
	}

	private void displayLoading() {
		tv_refresh_myqr.setVisibility(View.INVISIBLE);
		loadingSpinner.setVisibility(View.VISIBLE);
		iv_myqr.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Hides the whole refresh container rather than just the text, so its click listener can no
	 * longer be reached after a successful load.
	 */
	private void displayLoadedImage() {
		ll_refresh_myqr.setVisibility(View.INVISIBLE);
		iv_myqr.setVisibility(View.VISIBLE);
	}

	private void getQRCode() {
		
		key = util.getKey(this);
		// The token is derived from this Unix timestamp, so the pair must come from the same call
		// to match on the server.
		timestamp = String.valueOf(util.toUnix(new Date()));
		token = util.getToken(timestamp);
		displayLoading();
		new GetInviteQRCodeAsyTask(key, timestamp, token, new GetInviteQRCodeAsyTask.SuccessCallback() {
			@Override
			public void onSuccess(ResultForQRCode result) {
				// A null result or a result without datas is treated like a failed request and
				// shows the refresh option.
				if(result != null && result.getDatas() != null){		
					url = result.getDatas().getInvite();
					shareurl = result.getDatas().getUrl();
					if (url == null) {
						displayLoadFail();
					}
					if (url != null) {
						Log.d(TAG, "my qr code is " + url);
						imageLoader.displayImage(url, iv_myqr, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// Repeats the loading state because displayImage may start after
								// the view has already changed state.
								displayLoading();
								
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								displayLoadFail();
								// Shows a short message for each known failure kind; any other
								// type shows the failed state with no toast.
								switch (failReason.getType()) {
								case IO_ERROR:
									Toast.makeText(MyQrCodeActivity.this, "本地缓存失败", Toast.LENGTH_SHORT).show();
									break;
								case DECODING_ERROR:
									Toast.makeText(MyQrCodeActivity.this, "解析出错", Toast.LENGTH_SHORT).show();
									break;
								case NETWORK_DENIED:
									Toast.makeText(MyQrCodeActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
									break;
								case OUT_OF_MEMORY:
									Toast.makeText(MyQrCodeActivity.this, "内存不足", Toast.LENGTH_SHORT).show();
									break;
								case UNKNOWN:
									Toast.makeText(MyQrCodeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
									break;
								default:
									break;

								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								displayLoadedImage();
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								// A cancelled load is handled as a failure, so the user can tap
								// refresh and try again.
								displayLoadFail();
								
							}
						});
					}					
				}else{
					displayLoadFail();
				}
			}
			
		}, new GetInviteQRCodeAsyTask.FailCallback() {
			
			@Override
			public void onFail() {
				// A request that fails outright shows the generic error text and then the refresh
				// option.
				Toast.makeText(MyQrCodeActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
				displayLoadFail();
			}
		});
		
	}
	private void initImageLoader(){
		// RGB_565 stores 2 bytes per pixel instead of 4, and IN_SAMPLE_INT lets the decoder shrink
		// large images by a whole-number factor. Each image fades in over 100 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
		// Cached bitmaps are capped at 640×480, three threads load images, and the memory cache
		// size is given in bytes, here 2048.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
				.Builder(this)
				.memoryCacheExtraOptions(640, 480)
				.threadPoolSize(3)
				.memoryCacheSize(2048)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options)
				.build();
		// ImageLoader is a process-wide singleton that keeps the configuration from its first init
		// call and ignores later ones. Whichever of this screen and MyRecommendationActivity
		// initialises it first decides the settings for both.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
		
	}
	/**
	 * The url parameter shadows the field of the same name. Callers pass shareurl here, not the
	 * image address.
	 */
	private void showShare(String url) {
		Log.d(TAG, url);
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
		oks.setTitle(getString(R.string.share_qrcode));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText("车族宝下载注册地址，点击获取");
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间、
		// Linked-In支持此字段
		oks.setImageUrl("http://cdn.example/image/view/app_icons/icon/120");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.site.example");

		// Silent mode shares directly to the chosen platform instead of first opening an editing
		// page.
		oks.setSilent(true);

		// The results are only logged, so the user gets no on-screen feedback after sharing.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Log.e(TAG, "share failed", throwable);
			}

			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				Log.e(TAG, "share onComplete" + hashMap.toString());
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Log.e(TAG, "share onCancel" + i);
			}
		});
		
		oks.show(this);
	}

}
