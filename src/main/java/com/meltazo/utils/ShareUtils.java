/*
 * Sharing helpers: showShare builds and opens a one-key share panel with title, text, link and
 * image and only logs the outcome. requestQRCode fetches the member's invite URL from the server
 * and stores it in a SharedPrefHelper file, and getCachedURL reads it back from there, returning
 * null until some request has stored a URL. getShareDetailUrl appends id and type parameters to a
 * share link.
 */
package com.meltazo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cybezo.R;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.resp.MyQRCodeResp;
import com.meltazo.http.HttpAsyncTask;

import java.util.HashMap;

/**
 * 分享工具类
 */
public class ShareUtils {
	public static final String TAG = "ShareUtils";
	/**
	 * requestQRCode writes under this key in the SP_FILE_MEMBER_INFO file, and getCachedURL reads
	 * the same key and file.
	 */
	private static final String SHARE_URL = "share_url";

	private static final String SP_FILE_MEMBER_INFO = "member_info_config";

	public static final String IMAGE = "http://cdn.example/image/view/app_icons/951e8c30471a9efe1d58d939542e967b/120";

	public static void showShare(Activity activity, String shareTitle,
			String shareContent, String url, String imageUrl) {
		Log.d(TAG, url);
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle(shareTitle);
		// The same url serves as both the title link and the shared link.
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText(shareContent);
		// 分享网络图片
		oks.setImageUrl(imageUrl);

		// 分享链接
		oks.setUrl(url);
		// 站点名称
		oks.setSite(activity.getString(R.string.app_name));
		// 站点地址
		oks.setSiteUrl("http://www.site.example");

		oks.setSilent(true);
		// These callbacks only log, so the caller is never told whether the share succeeded.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Log.e(TAG, "share failed", throwable);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				Log.e(TAG, "share onComplete" + result.toString());
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.e(TAG, "share onCancel" + action);
			}
		});
		// 显示分享界面
		oks.show(activity);
	}

	/**
	 * 请求分享链接并缓存
	 */
	public static void requestQRCode(String key, final Context context) {
		// A null key is filled from util.getKey; if that is also null, no request is sent.
		if (key == null) {
			key = util.getKey(context);
			if (key == null) {
				return;
			}
		}

		HttpAsyncTask<MyQRCodeResp> httpAsyncTask = new HttpAsyncTask<>();
		// The token is derived from the same timestamp that BaseReq carries, so both must come
		// from this one value.
		long timestamp = PublicUtils.getCurrentTimestamp();
		String token = util.getToken(String.valueOf(timestamp));
		// 表单数据
		BaseReq reqParam = new BaseReq(timestamp, token, key);
		httpAsyncTask
				.execute(
						"https://app.service.example//m/index.php?act=member_info&op=getInviteUrl",
						reqParam,
						MyQRCodeResp.class,
						new HttpAsyncTask.Callback<MyQRCodeResp>() {
							@Override
							public void onPreExecute() {

							}

							@Override
							public void onCanceled(AsyncTask task) {

							}

							@Override
							public void onResult(AsyncTask task,
									MyQRCodeResp result) {
								// Any failure, including a response without data, is logged and
								// leaves the cached URL unchanged.
								try {
									SharedPrefHelper sharedPrefHelper = SharedPrefHelper
											.newInstance(context,
													SP_FILE_MEMBER_INFO);
									sharedPrefHelper.saveString(SHARE_URL,
											result.getDatas().getUrl());
								} catch (Exception e) {
									Log.e(TAG, "get share url fail", e);
								}
							}
						});
	}

	public static String getCachedURL(Context context) {
		SharedPrefHelper sharedPrefHelper = SharedPrefHelper.newInstance(
				context, SP_FILE_MEMBER_INFO);
		return sharedPrefHelper.getString(SHARE_URL, null);
	}

	/**
	 * The id and type values are appended as given after an ampersand, so url must already hold a
	 * query string, e.g. ...?a=1 becomes ...?a=1&id=7&type=goods.
	 */
	public static String getShareDetailUrl(String url, String id, String type) {
		StringBuffer sb = new StringBuffer(url);
		sb.append("&id=").append(id).append("&type=").append(type);
		String uri = sb.toString();
		LogUtils.d(TAG, "share uri= " + uri);
		return uri;
	}
}
