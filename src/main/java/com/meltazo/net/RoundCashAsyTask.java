/*
 * Submits a transfer by POST on construction, sending amount, password, recipient name, remark,
 * cache key and verification code, followed by key, timestamp and token. The reply is parsed into
 * ResultForRoundCash for the success callback, and a failed request only calls the fail callback.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForRoundCash;
import com.google.gson.Gson;

public class RoundCashAsyTask {
	public RoundCashAsyTask(String amount, String password, String member_name,String remark, String cache_key, String identifying_code, String key, String timestamp,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=predeposit&op=transfer_add", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ResultForRoundCash res = gson.fromJson(result, ResultForRoundCash.class);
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
		}, "pdt_amount",amount,"password",password,"pdt_to_member_name",member_name,"pdt_remark",remark, "cache_key",cache_key,"identifying_code",identifying_code,"key",key,"t",timestamp,"token",token);
	}
	public interface SuccessCallback {
		public void onSuccess(ResultForRoundCash res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
