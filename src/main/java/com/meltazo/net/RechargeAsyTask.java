/*
 * Requests a balance recharge by POST on construction, sending the amount and payment code before
 * the credentials. The reply is parsed into ResultForSetCash for the success callback, and a
 * failed request only triggers the fail callback.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForSetCash;
import com.google.gson.Gson;

public class RechargeAsyTask {
	public RechargeAsyTask(String amount, String code, String key, String timestamp,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=predeposit&op=recharge_add", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ResultForSetCash res = gson.fromJson(result, ResultForSetCash.class);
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
		}, "pdr_amount",amount,"payment_code",code,"key",key,"t",timestamp,"token",token);
	}
	public interface SuccessCallback {
		public void onSuccess(ResultForSetCash res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
