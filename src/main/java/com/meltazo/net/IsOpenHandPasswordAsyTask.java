/*
 * Posts a value to the changeSign endpoint on construction, along with key, timestamp and token.
 * The JSON reply becomes a ResultForIsOpenHandPassword for the success callback, and a failure
 * calls the fail callback with no detail.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForIsOpenHandPassword;
import com.google.gson.Gson;

public class IsOpenHandPasswordAsyTask {
	public IsOpenHandPasswordAsyTask(String value, String key, String timestamp,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=member_info&op=changeSign", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ResultForIsOpenHandPassword res = gson.fromJson(result, ResultForIsOpenHandPassword.class);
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
		}, "value",value,"key",key,"t",timestamp,"token",token);
	}
	public interface SuccessCallback {
		public void onSuccess(ResultForIsOpenHandPassword res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
