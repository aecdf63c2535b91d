/*
 * Fetches one page of the recommend list by POST on construction, passing curpage, is_store, key,
 * timestamp and token as name and value pairs. The reply is parsed into MyRecommendResp for the
 * success callback, while a failure only triggers the fail callback.
 */
package com.meltazo.net;

import com.meltazo.bean.resp.MyRecommendResp;
import com.google.gson.Gson;

public class GetStarVipAsyTask {
	public GetStarVipAsyTask(String curpage,String is_store, String key, String timestamp,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		// The request starts inside the constructor, so creating the object is the call; the
		// instance keeps no state and exposes nothing afterward.
		new NetConnection("https://app.shop-api.example//m/index.php?act=member_points&op=recommend_list", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				MyRecommendResp res = gson.fromJson(result, MyRecommendResp.class);
				if(successCallback != null){
					successCallback.onSuccess(res);
				}
			}
		
		}, new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				if(failCallback != null){
					failCallback.onFail();
				}
			}
		}, "curpage",curpage,"is_store",is_store,"key",key,"t",timestamp,"token",token);
	}
	public interface SuccessCallback {
		public void onSuccess(MyRecommendResp res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
