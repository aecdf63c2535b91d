/*
 * Posts content to the agent feedback endpoint on construction, together with key, timestamp,
 * token and a fixed client name. The raw reply is logged and then parsed into ResultForLogin for
 * the success callback, and a failure calls the fail callback.
 */
package com.meltazo.net;

import android.util.Log;

import com.meltazo.entity.ResultForLogin;
import com.google.gson.Gson;

public class JoinAsAgentAsyTask {
	public JoinAsAgentAsyTask(String key,String content, String t,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=agent&op=feedback", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				// Logs the whole raw reply at debug level before parsing, so it appears even when
				// parsing then fails.
				Log.d("JoinAsAgentAsyTask","result"+result);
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
		}, "key",key,"content",content,"t",t,"token",token,"client","android");

	}
	public interface SuccessCallback {
		public void onSuccess(ResultForLogin res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
