/*
 * Logs in by POST on construction, sending the phone number, password, timestamp, token and a
 * fixed client name. The reply is parsed into ResultForLogin for the success callback, and a
 * failure reaches the fail callback.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForLogin;
import com.google.gson.Gson;

public class LoginAsyTask {
	public LoginAsyTask(String phone, String password, String t,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=login", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ResultForLogin res = gson.fromJson(result, ResultForLogin.class);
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
		}, "mobile_phone",phone,"password",password,"t",t,"token",token,"client","android");

	}
	public interface SuccessCallback {
		public void onSuccess(ResultForLogin res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
