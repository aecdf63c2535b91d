/*
 * Asks the getQrcode endpoint for data by POST at construction, passing key, timestamp and token.
 * The reply is parsed into a ResultForQRCode for the success callback, and a failed request
 * reaches the fail callback.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForQRCode;
import com.google.gson.Gson;

public class GetQRCodeAsyTask {
	public GetQRCodeAsyTask(String key, String timestamp,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=member_info&op=getQrcode", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				// fromJson throws on a body that does not fit this type's JSON shape, and nothing
				// here catches it, so the success callback is then skipped.
				ResultForQRCode resultForQRCode = gson.fromJson(result, ResultForQRCode.class);
				if(successCallback != null){
					successCallback.onSuccess(resultForQRCode);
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
		public void onSuccess(ResultForQRCode res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
