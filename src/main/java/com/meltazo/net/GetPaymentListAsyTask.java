/*
 * Requests the member's payment list by POST as soon as an instance is constructed, sending key,
 * timestamp and token as name and value pairs. The JSON reply is turned into a
 * ResultForPaymentList and handed to the success callback, and a failed request only triggers the
 * fail callback, with no detail.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForPaymentList;
import com.google.gson.Gson;

public class GetPaymentListAsyTask {
	public GetPaymentListAsyTask(String key, String timestamp,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=member_payment&op=payment_list", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ResultForPaymentList res = gson.fromJson(result, ResultForPaymentList.class);
				// Either callback may be null; the reply is then parsed and simply dropped.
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
		public void onSuccess(ResultForPaymentList res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
