/*
 * Fetches the bank card list by POST on construction, with key, timestamp and token as name and
 * value pairs. The reply becomes a ResultForMyBankCard for the success callback, and a failed
 * request calls the fail callback.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForMyBankCard;
import com.google.gson.Gson;

public class MyCardAsyTask {
	public MyCardAsyTask(String key, String timestamp,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=member_bank&op=myBankList", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				// A new Gson is made for each reply; no instance is shared between calls.
				ResultForMyBankCard res = gson.fromJson(result, ResultForMyBankCard.class);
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
		}, "key",key,"t",timestamp,"token",token);
	}
	public interface SuccessCallback {
		public void onSuccess(ResultForMyBankCard res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
