/*
 * Shows the member's commission records as a paged list with pull-to-refresh and pull-up loading.
 * Each request sends a page size of 10, the current page number, and a key, timestamp and token,
 * and its success callback posts the result to the handler, whose message code decides whether the
 * list is filled for the first time, replaced or appended. The hasmore flag from the latest
 * response decides whether the next pull-up fetches another page. currentPage is stepped back when
 * a page request fails or returns no items. Row 0 is an empty ItemForYunbiBill inserted on first
 * load and on refresh.
 */
package com.meltazo.main;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.adapter.YunBiBillAdapter;
import com.meltazo.entity.ItemForYunbiBill;
import com.meltazo.entity.ResultForMyComission;
import com.meltazo.net.GetMyComissionAsyTask;
import com.meltazo.utils.util;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyComissionActivity extends BaseActivity {
	private static final String TAG = "MyComissionActivity";
	private ImageView iv_back;
	private XListView xl_yunbilist;
	private List<ItemForYunbiBill> list = new ArrayList<ItemForYunbiBill>();
	private YunBiBillAdapter adapter;
	/**
	 * This is the page size, sent as a string with every request; currentPage is 1-based.
	 */
	private String page = "10";// 每页的查询条数
	private int currentPage = 1;// 当前页数
	private static final int MESSAGE_LOAD = 1, MESSAGE_REFRESH = 2,
			MESSAGE_MORE = 3;
	/**
	 * Stays false until a response arrives, so a pull-up before then only shows the no-more footer
	 * without sending a request.
	 */
	private boolean hasmore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comission);
		initViews();
		loadData();
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		xl_yunbilist = (XListView) findViewById(R.id.xl_yunbilist);
		xl_yunbilist.setPullLoadEnable(true);
		xl_yunbilist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, so the next pull-up continues from page 2.
				currentPage = 1;
				String key = util.getKey(MyComissionActivity.this);
				String timestamp = String
						.valueOf(util.toUnix(new java.util.Date()));
				String token = util.getToken(timestamp);
				new GetMyComissionAsyTask(page, String.valueOf(currentPage),
						key, timestamp, token,
						new GetMyComissionAsyTask.SuccessCallback() {

							@Override
							public void onSuccess(ResultForMyComission result) {
								Message message = new Message();
								message.what = MESSAGE_REFRESH;
								message.obj = result;
								handler.sendMessage(message);
								xl_yunbilist.refreshFootView();
							}
						}, null);
			}

			@Override
			public void onLoadMore() {
				// With page 1 loaded and hasmore true, currentPage becomes 2 and the second batch
				// of 10 is requested.
				if (hasmore) {
					currentPage++;
					Log.e(TAG, "" + currentPage);
					String key = util.getKey(MyComissionActivity.this);
					String timestamp = String.valueOf(util.toUnix(new java.util.Date()));
					String token = util.getToken(timestamp);
					new GetMyComissionAsyTask(page,String.valueOf(currentPage),key,timestamp,token,new GetMyComissionAsyTask.SuccessCallback() {
						
						@Override
						public void onSuccess(ResultForMyComission result) {
							Message message = new Message();
							message.what = MESSAGE_MORE;
							message.obj = result;
							handler.sendMessage(message);
							xl_yunbilist.stopLoadMore();
						}
					}, new GetMyComissionAsyTask.FailCallback() {
						@Override
						public void onFail() {
							// 请求失败：退回页码并结束加载更多
							currentPage--;
							xl_yunbilist.stopLoadMore();
						}
					});
				}else{
					// No request is sent here; the footer switches to its end state.
					xl_yunbilist.stopLoadBecaNoMore();
				}
			}
		});
		adapter = new YunBiBillAdapter(this, list);
		xl_yunbilist.setAdapter(adapter);
	}

	private void loadData() {
		String key = util.getKey(this);
		String timestamp = String.valueOf(util.toUnix(new java.util.Date()));
		String token = util.getToken(timestamp);
		new GetMyComissionAsyTask(page, String.valueOf(currentPage), key,
				timestamp, token, new GetMyComissionAsyTask.SuccessCallback() {

					@Override
					public void onSuccess(ResultForMyComission result) {
						Message message = new Message();
						message.what = MESSAGE_LOAD;
						message.obj = result;
						handler.sendMessage(message);
						Log.e(TAG, "向主线程发送");
					}
				}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_LOAD:
				ResultForMyComission re = (ResultForMyComission) msg.obj;
				hasmore = Boolean.valueOf(re.getHasmore());
				List<ItemForYunbiBill> list1 = re.getDatas()
						.getMember_points_inviter_list();
				// A null first page leaves the list empty, so not even the header row is shown.
				if (list1 == null) {
					break;
				}
				Log.e(TAG, "接收到的list1 size" + list1.size());
				// The placeholder must come before the data so that data rows start at index 1;
				// load-more appends without adding another one.
				list.add(new ItemForYunbiBill()); // 第0行显示为表头
				list.addAll(list1);
				Log.e(TAG, "将值赋值到数据源list，listsize：" + list.size());
				adapter.notifyDataSetChanged();
				break;
			case MESSAGE_REFRESH:
				ResultForMyComission res = (ResultForMyComission) msg.obj;
				hasmore = Boolean.valueOf(res.getHasmore());
				List<ItemForYunbiBill> rlist = res.getDatas()
						.getMember_points_inviter_list();
				// On a null refresh the old rows stay, but the header still has to be closed.
				if(rlist == null){
					xl_yunbilist.stopRefresh();
				}else{
					list.clear();
					list.add(new ItemForYunbiBill()); // 第0行显示为表头
					list.addAll(rlist);
					adapter.notifyDataSetChanged();
					xl_yunbilist.stopRefresh();
					Toast.makeText(MyComissionActivity.this, "刷新成功",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MESSAGE_MORE:
				ResultForMyComission resu = (ResultForMyComission) msg.obj;
				hasmore = Boolean.valueOf(resu.getHasmore());
				List<ItemForYunbiBill> addlist = resu.getDatas()
						.getMember_points_inviter_list();
				if (addlist == null) {
					// Undoing the increment makes the next pull-up ask for the same page again:
					// from currentPage 3 it goes back to 2, and the retry requests 3.
					currentPage--;
					break;
				}
				list.addAll(addlist);
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 判断程序是不是在前台运行
	@Override
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The app counts as foreground only if a running process named exactly like the package
		// has foreground importance; a null process list returns false.
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
