/*
 * Shows a paged list of messages of one type, whose code comes from the "type" string in the
 * launching intent's "extra_data" bundle. Each request goes through GetSystemMessageAsyTask, and
 * its callbacks post Message objects to the handler. The handler then updates the shared list, the
 * hasmore flag and the adapter on the main thread, where the handler was created. The first load
 * appends page 1, pull-to-refresh resets to page 1 and replaces the list, and load-more advances
 * curpage and appends. The static maps turn type codes "0" to "6" into icon and title resources.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.cybezo.R;
import com.meltazo.adapter.MessageAdapter;
import com.meltazo.bean.MessageData;
import com.meltazo.entity.ResultForSystemMessage;
import com.meltazo.net.GetSystemMessageAsyTask;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends BaseActivity {
	protected static final String TAG = "selectFragment";
	/**
	 * Maps each message type code to its icon drawable, keyed by the same codes as the string map
	 * below.
	 */
	public static HashMap<String, Integer> MSG_TYPE_ICON_MAPPING = new HashMap<>();
	/**
	 * Maps each type code to a string resource; initViews uses it for the title bar text.
	 */
	public static HashMap<String, Integer> MSG_TYPE_STRING_MAPPING;
	static {
		MSG_TYPE_ICON_MAPPING.put("0", R.drawable.small_default_user_avatar);	//站内P2P消息
		MSG_TYPE_ICON_MAPPING.put("1", R.drawable.ic_msg_system);				//站内系统消息
		MSG_TYPE_ICON_MAPPING.put("2", R.drawable.ic_msg_system);				//站内留言消息
		MSG_TYPE_ICON_MAPPING.put("3", R.drawable.ic_msg_public);				//平台公告
		MSG_TYPE_ICON_MAPPING.put("4", R.drawable.ic_msg_financial);			//分期理财动态
		MSG_TYPE_ICON_MAPPING.put("5", R.drawable.ic_msg_transaction);			//交易动态
		MSG_TYPE_ICON_MAPPING.put("6", R.drawable.small_default_user_avatar);	//我的信息

		MSG_TYPE_STRING_MAPPING = new HashMap<>();
		MSG_TYPE_STRING_MAPPING.put("0", R.string.str_msg_type_p2p);			//站内P2P消息
		MSG_TYPE_STRING_MAPPING.put("1", R.string.str_msg_type_system);			//站内系统消息
		MSG_TYPE_STRING_MAPPING.put("2", R.string.str_msg_type_leave_msg);		//站内留言消息
		MSG_TYPE_STRING_MAPPING.put("3", R.string.str_msg_type_public);			//平台公告
		MSG_TYPE_STRING_MAPPING.put("4", R.string.str_msg_type_financial);		//分期理财动态
		MSG_TYPE_STRING_MAPPING.put("5", R.string.str_msg_type_transaction);	//交易动态
		MSG_TYPE_STRING_MAPPING.put("6", R.string.str_msg_type_personal);		//我的信息
	}
	//加载消息
	private static final int MESSAGE_LOAD=1;
	//刷新消息
	private static final int MESSAGE_REFRESH=2;
	//加载更多消息
	private static final int MESSAGE_MORE=3;
	/**
	 * Sent unchanged as the second argument of every request, next to the page number.
	 */
	private String page="10";
	/**
	 * One-based page number. It starts at 1, refresh resets it to 1 and load-more adds one; a
	 * failed load-more subtracts one again, so 2 goes back to 1.
	 */
	private int curpage=1;
	/**
	 * Overwritten by every handled response and checked by onLoadMore before it asks for another
	 * page.
	 */
	private boolean hasmore=false;
	private XListView xl_messagelist;
	/**
	 * The same instance is given to the adapter; the handler changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<MessageData> list=new ArrayList<>();
	/**
	 * Recomputed from the current Unix time before each request, so every request carries a fresh
	 * timestamp and token.
	 */
	private String key,timestamp,token;
	private MessageAdapter adapter;
	private String mMessageType;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				//加载消息
				case MESSAGE_LOAD:
					ResultForSystemMessage lres=(ResultForSystemMessage) msg.obj;
					// A null result or null datas shows the error toast and leaves the list as it
					// is.
					if(lres!=null&&lres.getDatas()!=null){
						List<MessageData> llist=lres.getDatas().getMessage_list();
						hasmore=Boolean.valueOf(lres.getHasmore());
						if(llist!=null&&llist!=null){
							list.addAll(llist);
							adapter.notifyDataSetChanged();
						}
					}else{
						showShortToast(getString(R.string.error_msg));
					}
					break;
				//刷新消息
				case MESSAGE_REFRESH:
					Log.e(TAG,"接收到发送的消息");
					ResultForSystemMessage re=(ResultForSystemMessage) msg.obj;
					// Also reached through the refresh fail callback, which sends an empty message
					// whose obj is null; stopping the refresh here hides the pull indicator.
					if(re==null||re.getDatas()==null){
						xl_messagelist.stopRefresh();
						showShortToast(getString(R.string.error_msg));
						break;
					}
					List<MessageData> rlist=re.getDatas().getMessage_list();
					hasmore=Boolean.valueOf(re.getHasmore());
					// A response without a list stops the refresh but keeps the entries already
					// shown.
					if(rlist==null){
						xl_messagelist.stopRefresh();
						break;
					}
					// Clearing before addAll makes a refresh replace the list instead of appending
					// page 1 a second time.
					list.clear();
					list.addAll(rlist);
					adapter.notifyDataSetChanged();
					Log.e(TAG, "刷新得到服务端数据:"+list.size());
					// 调用Xlistview 停止刷新
					xl_messagelist.stopRefresh();
					Log.e(TAG, "停止刷新");
					showShortToast("刷新成功");
					break;
				case MESSAGE_MORE:
					ResultForSystemMessage mre=(ResultForSystemMessage) msg.obj;
					// Reached on a bad response or through the load-more fail callback's empty
					// message. Rolling back curpage makes the next load-more ask for the same
					// page: page 3 fails, curpage returns to 2, and the next attempt asks for 3
					// again.
					if(mre==null||mre.getDatas()==null||mre.getDatas().getMessage_list()==null){
						showShortToast(getString(R.string.error_msg));
						curpage--;
						break;
					}
					hasmore=Boolean.valueOf(mre.getHasmore());
					List<MessageData> addlist=mre.getDatas().getMessage_list();
					list.addAll(addlist);
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// The launching intent must carry the "extra_data" bundle with the type, which is used for
		// the title, the adapter and every request.
		mMessageType = getIntent().getBundleExtra("extra_data").getString("type");
		initViews();
		// initViews creates the list view and adapter under the same stored-user check, so the
		// handler only touches them when they exist.
		if (util.getUserFromSP(this) != null) {
			loadData();
		}
	}

	@Override public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_titlebar_left) {
			finish();
		}
	}

	//加载数据
	private void loadData(){
		Log.e(TAG, "开始加载数据");
		key= util.getKey(this);
		timestamp=String.valueOf(util.toUnix(new Date()));
		token=util.getToken(timestamp);
		// The fail callback is null here, so a failed first load posts nothing to the handler.
		new GetSystemMessageAsyTask(mMessageType,page,String.valueOf(curpage),key,
				timestamp,token,new GetSystemMessageAsyTask.SuccessCallback() {
			@Override public void onSuccess(ResultForSystemMessage result) {
				Log.e(TAG, "0000000加载成功，向主线程发送消息");
				android.os.Message message = new android.os.Message();
				message.what= MESSAGE_LOAD;
				message.obj=result;
				handler.sendMessage(message);
				Log.e(TAG, "加载成功，向主线程发送消息");
			}
		}, null);
	}
	private void initViews() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_message);
		titleBar.setLeftButton(R.drawable.ic_title_back, this);
		titleBar.setTitleText(MSG_TYPE_STRING_MAPPING.get(mMessageType));

		if(util.getUserFromSP(this)!=null){
			xl_messagelist=(XListView) findViewById(R.id.xl_messagelist);
			xl_messagelist.setPullLoadEnable(true);
			xl_messagelist.setPullRefreshEnable(true);
			xl_messagelist.setXListViewListener(new XListView.IXListViewListener() {
				//刷新
				@Override
				public void onRefresh() {
					Log.e(TAG, "开始刷新");
					// A refresh always fetches page 1 again, whatever page load-more had reached.
					curpage=1;
					key= util.getKey(MessageActivity.this);
					timestamp=String.valueOf(util.toUnix(new Date()));
					token=util.getToken(timestamp);
					new GetSystemMessageAsyTask(mMessageType,page,String.valueOf(curpage),key,
							timestamp,token,new GetSystemMessageAsyTask.SuccessCallback() {
						@Override public void onSuccess(ResultForSystemMessage result) {
							android.os.Message message = new android.os.Message();
							message.what= MESSAGE_REFRESH;
							message.obj=result;
							handler.sendMessage(message);
							Log.e(TAG, "刷新成功，向主线程发送消息");
							xl_messagelist.refreshFootView();
						}
					}, new GetSystemMessageAsyTask.FailCallback() {
						// 请求失败时交给 handler 的失败分支：停止刷新并提示
						@Override public void onFail() {
							// The empty message leaves obj null, which sends the handler into its
							// failure branch.
							handler.sendEmptyMessage(MESSAGE_REFRESH);
						}
					});
				}

				//加载更多
				@Override
				public void onLoadMore() {
					// Without more pages, no request is made and the footer is told that loading
					// stopped because nothing is left.
					if(hasmore){
						curpage++;
						Log.e(TAG, ""+curpage);
						key= util.getKey(MessageActivity.this);
						timestamp=String.valueOf(util.toUnix(new Date()));
						// This local token shadows the field, so the field keeps the previous
						// request's value.
						String token=util.getToken(timestamp);
						new GetSystemMessageAsyTask(mMessageType,page,String.valueOf(curpage),key,
								timestamp,token,new GetSystemMessageAsyTask.SuccessCallback() {
							@Override public void onSuccess(ResultForSystemMessage result) {
								android.os.Message message = new android.os.Message();
								message.what= MESSAGE_MORE;
								message.obj=result;
								handler.sendMessage(message);
								xl_messagelist.stopLoadMore();
							}
						}, new GetSystemMessageAsyTask.FailCallback() {
							// 请求失败时交给 handler 的失败分支退回页码，并结束加载更多
							@Override public void onFail() {
								// The empty message makes the handler roll back curpage, and
								// stopLoadMore ends the footer's loading state.
								handler.sendEmptyMessage(MESSAGE_MORE);
								xl_messagelist.stopLoadMore();
							}
						});
					}else{
						xl_messagelist.stopLoadBecaNoMore();
					}
				}
			});
			adapter=new MessageAdapter(this,list,mMessageType);
			xl_messagelist.setAdapter(adapter);
		}
	}
}
