/*
 * Registers a member by POST on construction, sending phone, verification code, invite code, cache
 * key, timestamp and token. The reply is parsed into ResultForRegister for the success callback,
 * and a failure reaches the fail callback.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForRegister;
import com.google.gson.Gson;

public class RegisterAsyTask {
	public RegisterAsyTask(String mobile_phone, String identifying_code,
			String invite_code, String cachekey ,
			String timestamp, String token, final SuccessCallback successCallback,
			final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=login&op=register", HttpMethod.POST,
				new NetConnection.SuccessCallback() {

					@Override
					public void onSuccess(String result) {
						Gson gson = new Gson();
						ResultForRegister res = gson.fromJson(result,
								ResultForRegister.class);
						if (successCallback != null) {
							successCallback.onSuccess(res);
						}
					}

				}, new NetConnection.FailCallback() {

			@Override
			public void onFail() {
				if (failCallback != null) {
					failCallback.onFail();
				}
			}
		}, "mobile_phone", mobile_phone, "identifying_code",
				identifying_code, "invite_code", invite_code,"cache_key",cachekey,
				 "t", timestamp, "token", token);
	}

	public interface SuccessCallback {
		public void onSuccess(ResultForRegister res);
	}

	public interface FailCallback {
		public void onFail();
	}
}
