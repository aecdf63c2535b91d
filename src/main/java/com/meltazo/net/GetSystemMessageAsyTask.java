/*
 * Loads system messages by POST on construction, sending type, page, curpage, key, token and
 * timestamp as name and value pairs. The reply becomes a ResultForSystemMessage for the success
 * callback, and a failed request calls the fail callback without any reason.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForSystemMessage;
import com.google.gson.Gson;

public class GetSystemMessageAsyTask {
	public GetSystemMessageAsyTask(String type,String page,String curpage, String key, String timestamp,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=message&op=list", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ResultForSystemMessage res = gson.fromJson(result, ResultForSystemMessage.class);
				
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
		}, "type",type,"page",page, "curpage",curpage,"key",key,"token",token,"t",timestamp);
	}
	public interface SuccessCallback {
		public void onSuccess(ResultForSystemMessage res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
