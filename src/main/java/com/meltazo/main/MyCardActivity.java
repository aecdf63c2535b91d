/*
 * Shows the member's bank cards in a pull-to-refresh list and lets the user add or delete cards.
 * Each fetch builds a key, a Unix timestamp and a token derived from that timestamp, passes them
 * to MyCardAsyTask, and its success callback posts the result to the handler with a code telling
 * it to append, to replace after a refresh, or to replace after a card was added. The handler and
 * the adapter share one list instance, so every change to it is followed by notifyDataSetChanged.
 * Deletion goes through HttpAsyncTask and removes the card locally only after the response carries
 * data with no error text.
 */
package com.meltazo.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.adapter.MyBankCardAdapter;
import com.meltazo.bean.req.DelBankCardReq;
import com.meltazo.bean.resp.DelBankCardResp;
import com.meltazo.entity.ResultForMyBankCard;
import com.meltazo.entity.ResultForMyBankCard.DataForMyBankCard.ItemForMyBankList;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.net.MyCardAsyTask;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.CardOptDialog;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyCardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 请求码 进行添加银行卡操作
	 */
    public static final int REQUEST_ADDCARD = 0;
    /**
     * 结果码 添加银行卡操作
     */
    public static final int RESULT_ADDCARD = 1;
	private ImageView iv_back, iv_add;
	/**
	 * Handler codes: load appends to the list, refresh replaces it, closes the pull header and
	 * toasts, and add-complete replaces it and closes the header without a toast.
	 */
	private static final int MESSAGE_LOAD = 0, MESSAGE_REFRESH = 1,
			MESSAGE_ADDCOMPELET = 2;
	private XListView xl_mybanklist;
	private List<ItemForMyBankList> list = new ArrayList<ResultForMyBankCard.DataForMyBankCard.ItemForMyBankList>();
	private MyBankCardAdapter adapter;
	/**
	 * Rebuilt before each fetch; the token is computed from the timestamp, so the two must always
	 * be regenerated together.
	 */
	private String key, timestamp, token;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A missing message or payload shows the generic error instead of reaching the casts
			// below.
			if (msg == null || msg.obj == null) {
				Toast.makeText(MyCardActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
				return;
			}
			switch (msg.what) {
			case MESSAGE_LOAD:
				ResultForMyBankCard res = (ResultForMyBankCard) msg.obj;
				List<ItemForMyBankList> llist = res.getDatas().getBank_list();
				list.addAll(llist);
				adapter.notifyDataSetChanged();
				break;
			case MESSAGE_REFRESH:
				ResultForMyBankCard rres = (ResultForMyBankCard) msg.obj;
				List<ItemForMyBankList> rlist = rres.getDatas().getBank_list();
				list.clear();
				list.addAll(rlist);
				adapter.notifyDataSetChanged();
				// Closes the header opened either by the user's pull or by startRefresh in
				// onActivityResult.
				xl_mybanklist.stopRefresh();
				Toast.makeText(MyCardActivity.this, "刷新成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case MESSAGE_ADDCOMPELET:
				ResultForMyBankCard ares = (ResultForMyBankCard) msg.obj;
				List<ItemForMyBankList> alist = ares.getDatas().getBank_list();
				list.clear();
				list.addAll(alist);
				adapter.notifyDataSetChanged();
				xl_mybanklist.stopRefresh();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycard);
		initViews();
		// initViews must run first because the load case in the handler calls
		// adapter.notifyDataSetChanged, and the adapter is created there.
		initData();
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		key = util.getKey(this);
		timestamp = String
				.valueOf(util.toUnix(new java.util.Date()));
		token = util.getToken(timestamp);
		new MyCardAsyTask(key, timestamp, token,
				new MyCardAsyTask.SuccessCallback() {

					@Override
					public void onSuccess(ResultForMyBankCard res) {
						Message message = new Message();
						message.what = MESSAGE_LOAD;
						message.obj = res;
						handler.sendMessage(message);
					}
				}, null);
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		xl_mybanklist = (XListView) findViewById(R.id.xl_mybanklist);
		// Pull-up loading stays off because one request returns the whole card list, which is why
		// onLoadMore below does nothing.
		xl_mybanklist.setPullLoadEnable(false);// 没有更多的时候
		adapter = new MyBankCardAdapter(this, list);
		xl_mybanklist.setAdapter(adapter);
		xl_mybanklist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				key = util.getKey(MyCardActivity.this);
				timestamp = String.valueOf(util.toUnix(new java.util.Date()));
				token = util.getToken(timestamp);
				new MyCardAsyTask(key, timestamp, token,
						new MyCardAsyTask.SuccessCallback() {

							@Override
							public void onSuccess(ResultForMyBankCard res) {
								Message message = new Message();
								message.what = MESSAGE_REFRESH;
								message.obj = res;
								handler.sendMessage(message);
							}
						}, null);
			}

			@Override
			public void onLoadMore() {
			}
		});
		xl_mybanklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new CardOptDialog(MyCardActivity.this).setOnDeleteListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int witch) {
						// The click position counts the list's header views, so they are
						// subtracted to get the adapter index; with one header, a click at
						// position 3 deletes list item 2.
						MyCardActivity.this.delBankCard(position - xl_mybanklist.getHeaderViewsCount());
						dialog.dismiss();
					}
				}).show();
			}
		});
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_add:
			Intent intent = new Intent(this, AddCardActivity.class);
			startActivityForResult(intent, REQUEST_ADDCARD);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ADDCARD:
			// Only an add screen that returns RESULT_ADDCARD with the "addcard" extra set to true
			// reloads the list; a cancel or a false flag leaves it as it is.
			if (resultCode == RESULT_ADDCARD) {
				boolean cardAdded = data.getBooleanExtra("addcard", false);
				if (cardAdded) {
					// Opens the refresh header so that the stopRefresh in the add-complete case
					// has something to close.
					xl_mybanklist.startRefresh();
					key = util.getKey(MyCardActivity.this);
					timestamp = String.valueOf(util
							.toUnix(new java.util.Date()));
					token = util.getToken(timestamp);
					new MyCardAsyTask(key, timestamp, token,
							new MyCardAsyTask.SuccessCallback() {

								@Override
								public void onSuccess(ResultForMyBankCard res) {
									Message message = new Message();
									message.what = MESSAGE_ADDCOMPELET;
									message.obj = res;
									handler.sendMessage(message);
								}
							}, null);
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 执行服务端删除银行卡操作
	 * @param position 删除在adapter中的位置
	 */
	private void delBankCard(final int position) {
		// The token is computed from the string form of this same timestamp, so both travel
		// together in the request.
		long timestamp = PublicUtils.getCurrentTimestamp();
		DelBankCardReq reqParam = new DelBankCardReq(timestamp,
				util.getToken(String.valueOf(timestamp)), util.getKey(this));
		// The item object is captured now so that the removal in onResult targets this card even
		// if a refresh has reordered or replaced the list by the time the response arrives.
		final ItemForMyBankList item = list.get(position);
		reqParam.setId(item.getId());
		HttpAsyncTask<DelBankCardResp> task = new HttpAsyncTask<DelBankCardResp>();
		task.execute("https://api.backend.example//m/index.php?act=member_bank&op=delBank", reqParam,
				DelBankCardResp.class,
				new HttpAsyncTask.Callback<DelBankCardResp>() {

					@Override
					public void onCanceled(AsyncTask asyncTask) {
						// Pairs with the addTask call at the end of this method, for a canceled
						// task as well.
						removeTask(asyncTask);
					}

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onResult(AsyncTask asyncTask,
							DelBankCardResp result) {
						removeTask(asyncTask);
						// A null response or null data gives the generic failure toast; a
						// non-empty error string from the server is shown verbatim instead.
						if (result == null) {
							showShortToast(R.string.str_del_bank_card_error);
							return;
						}
						DelBankCardResp.DelBankCardData data = result.getDatas();
						if (data == null) {
							showShortToast(R.string.str_del_bank_card_error);
							return;
						}
						if (!StringUtils.isEmpty(data.getError())) {
							showShortToast(data.getError());
							return;
						}
						showShortToast(R.string.str_del_bank_card_success);
						// Removes by object rather than by index, matching the item captured
						// before the request.
						list.remove(item);
						adapter.notifyDataSetChanged();
					}
					
				});
		// The task is registered after execute, and each callback path removes it again.
		addTask(task.getTask());
	}
}
