/*
 * Requests a grade upgrade by POST on construction, sending credentials followed by grade_id and
 * payment_code. The reply is parsed into ResultForLevelUp for the success callback, and a failed
 * request only triggers the fail callback.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForLevelUp;
import com.google.gson.Gson;

public class LevelUpAsyTask {
	public LevelUpAsyTask(String grade_id,String payment_code, String key, String timestamp,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection("https://app.shop-api.example//m/index.php?act=predeposit&op=upgrade", HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ResultForLevelUp res = gson.fromJson(result, ResultForLevelUp.class);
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
		}, "key",key,"t",timestamp,"token",token,"grade_id",grade_id,"payment_code",payment_code);
	}
	public interface SuccessCallback {
		public void onSuccess(ResultForLevelUp res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
