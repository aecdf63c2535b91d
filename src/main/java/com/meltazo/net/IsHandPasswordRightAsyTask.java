/*
 * Sends a hand password to the checkSign endpoint by POST on construction, together with key,
 * timestamp and token. The reply is parsed into ResultForIsHandPasswordRight for the success
 * callback, and a failed request only triggers the fail callback.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForIsHandPasswordRight;
import com.google.gson.Gson;

public class IsHandPasswordRightAsyTask {
	public IsHandPasswordRightAsyTask(String handpassword, String key, String timestamp,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=member_info&op=checkSign", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ResultForIsHandPasswordRight res = gson.fromJson(result, ResultForIsHandPasswordRight.class);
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
		}, "sign",handpassword,"key",key,"t",timestamp,"token",token);
	}
	public interface SuccessCallback {
		public void onSuccess(ResultForIsHandPasswordRight res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
