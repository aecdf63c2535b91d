/*
 * Requests the points log by POST on construction, with credentials as name and value pairs and
 * the paging values inside the URL. The reply is parsed into ResultForYunbiBill for the success
 * callback, and failure reaches the fail callback.
 */
package com.meltazo.net;

import com.meltazo.entity.ResultForYunbiBill;
import com.google.gson.Gson;

public class GetYunbiBillsAsyTask {
	public GetYunbiBillsAsyTask(String  page,String  curpage, String key, String timestamp,String token, final SuccessCallback successCallback, final FailCallback failCallback) {
		// page and curpage are joined into the query raw, with no encoding: page "10" and curpage
		// "2" give "...op=points_log&page=10&curpage=2", and a value holding & or a space would
		// change the query.
		new NetConnection("https://app.shop-api.example//m/index.php?act=member_points&op=points_log"+"&page="+page+"&curpage="+curpage, HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ResultForYunbiBill res = gson.fromJson(result,ResultForYunbiBill.class);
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
		public void onSuccess(ResultForYunbiBill res);
	}
	public interface FailCallback {
		public void onFail();
	}
}
