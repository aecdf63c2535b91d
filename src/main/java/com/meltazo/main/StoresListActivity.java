/*
 * Shows a paged list of stores filtered by a province/city/region selector and an optional search
 * keyword, and opens a store's detail page in WebViewActivity when a row is tapped. loadData,
 * refreshData and loadMoreData each build a request through getRequestParams, run it as an
 * HttpAsyncTask registered with addTask, and pass the response to mHandler. Each request is tagged
 * with MESSAGE_LOAD, MESSAGE_REFRESH or MESSAGE_MORE. mHandler is the only place that changes the
 * shared list, hasmore and the confirmed currentPage, and it calls notifyDataSetChanged after each
 * change. Changing the selector, submitting a search or clearing the keyword reloads from page 1.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.cybezo.R;
import com.meltazo.adapter.StoreListAdapter;
import com.meltazo.bean.req.GetStoreListReq;
import com.meltazo.bean.resp.GetStoreListResp;
import com.meltazo.entity.City;
import com.meltazo.entity.ItemForStoreList;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;
import com.meltazo.widget.dropdownselector.DropdownSelector;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class StoresListActivity extends BaseActivity{

	public static final String TAG = "StoresListActivity";
	/** 消息类型：展示数据 **/
	private static final int MESSAGE_LOAD = 1;
	/** 消息类型：刷新 **/
	private static final int MESSAGE_REFRESH = 2;
	/** 消息类型：上拉查看更多 **/
	private static final int MESSAGE_MORE = 3;

	/**
	 * Backing list shared with StoreListAdapter by reference, so the handler edits it in place and
	 * then notifies the adapter instead of replacing it.
	 */
	private List<ItemForStoreList> list = new ArrayList<ItemForStoreList>() {
	};
	private int totalPage = 0;
	/** 当前加载页面 **/
	private int currentPage = 1;
	/** 列表默认显示条数 **/
	private String page = "10";

	// XListView组件
	private XListView xl_stores_list;

	private StoreListAdapter adapter;

	private DropdownSelector dropdownSelector;

	/**
	 * Whether the server reported more pages in the last successful response; false until then, so
	 * pulling up before any successful load only stops the footer.
	 */
	private boolean hasmore = false;

	/**
	 * Current area filter; any level may be null, and getRequestParams sends an empty string for
	 * each null level.
	 */
	public class Address {
		public Province province;
		public City city;
		public Region region;
	}

	/**
	 * Starts with all levels null; initViews fills it from the selector's initial selection before
	 * the first request.
	 */
	private Address selectedAddress = new Address();

	/**
	 * Search keyword sent with every request; empty means no keyword, and the left title button
	 * uses that to decide between clearing the search and closing the screen.
	 */
	private String keyword = "";

	/**
	 * Request code for SearchActivity, checked in onActivityResult; it shares the value 1 with
	 * MESSAGE_LOAD, but the two are never compared with each other.
	 */
	public static final int SELECT_CITY_MSG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_stores_list);

		// init views
		initViews();

		// Runs after initViews so the first request already carries the selector's initial
		// province, city and region.
		loadData();
	}

	private void initViews() {
		TitleBar tb_store_list = (TitleBar) findViewById(R.id.tb_store_list);
		tb_store_list.setLeftButtonWithText(R.drawable.ic_title_back, 0,
				R.string.str_back, this);
		tb_store_list.setLeftButton2WithText(0,
				R.string.str_close, this);
		tb_store_list.setRightButton(R.drawable.ic_search, this);
		// The launching Intent must carry a Bundle with a "title" string, because getExtras() is
		// dereferenced directly.
		String title = this.getIntent().getExtras().getString("title");
		tb_store_list.setTitleText(title);

		xl_stores_list = (XListView) findViewById(R.id.xl_stores_list);
		xl_stores_list.setPullLoadEnable(true);
		xl_stores_list
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh goes back to page 1; refreshData sets this again itself,
						// so calling it directly gives the same result.
						currentPage = 1;
						refreshData();
					}

					@Override
					public void onLoadMore() {
						loadMoreData();
					}
				});

		xl_stores_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Log.d(TAG, "click position = " + (position - 1));

				// The clicked position is shifted down by one before indexing list, so row 0 of
				// the data is at list position 1; for example, position 3 opens list.get(2).
				ItemForStoreList item = list.get(position - 1);
				String store_detail_url = "http://app.example//m/index.php?act=store&op=view&store_id="
						+ item.store_id;
				Intent intent = new Intent(StoresListActivity.this,
						WebViewActivity.class);
				intent.putExtra("extra_title_res",
						R.string.str_store_slide);
				intent.putExtra("extra_url", store_detail_url);
				startActivity(intent);
			}
		});

		adapter = new StoreListAdapter(this, list);
		xl_stores_list.setAdapter(adapter);

		dropdownSelector = (DropdownSelector) findViewById(R.id.ds_store_list_filter);
		dropdownSelector.setOnDataChangedListener(new DropdownSelector.OnDataChangedListener() {
			@Override
			public void onDataChanged(View dv, int category, HashMap<String, Object> data) {
				// A fresh Address replaces the old one, so a level missing from the new selection
				// data is sent as empty instead of keeping its earlier value.
				selectedAddress = new Address();
				selectedAddress.province = (Province) data.get("province");
				selectedAddress.city = (City) data.get("city");
				selectedAddress.region = (Region) data.get("region");
				loadData();
			}
		});
		// Seeds the filter from whatever the selector currently shows; the listener above only
		// fires on later changes.
		HashMap<String, Object> data = dropdownSelector.getCurrentSeletedData();
		selectedAddress.province = (Province) data.get("province");
		selectedAddress.city = (City) data.get("city");
		selectedAddress.region = (Region) data.get("region");
	}

	/**
	 * Builds a signed request for one page: a fresh timestamp, a token derived from it and the
	 * stored key, the three area ids, the page size, the requested page number and the keyword.
	 */
	private GetStoreListReq getRequestParams(int curPage) {
		String key = util.getKey(this);
		long timestamp = PublicUtils.getCurrentTimestamp();
		String token = util.getToken(String.valueOf(timestamp));
		GetStoreListReq reqParam = new GetStoreListReq(timestamp, token, key);
		if(selectedAddress.province != null){
			reqParam.setCompany_province(selectedAddress.province.getArea_id());
		}else{
			reqParam.setCompany_province("");
		}
		if(selectedAddress.city != null){
			reqParam.setCompany_city(selectedAddress.city.getArea_id());
		}else{
			reqParam.setCompany_city("");
		}
		if(selectedAddress.region != null){
			reqParam.setCompany_region(selectedAddress.region.getArea_id());
		}else{
			reqParam.setCompany_region("");
		}
		// Page size is the fixed string "10" and curpage is the 1-based page number, so curPage 3
		// asks for items 21 to 30.
		reqParam.setPage(page);
		reqParam.setCurpage(String.valueOf(curPage));
		reqParam.setKeyword(keyword);
		return reqParam;
	}

	/**
	 * Full reload from page 1, used for the first load and after filter or keyword changes; its
	 * response replaces the list through MESSAGE_LOAD.
	 */
	private void loadData() {

		currentPage = 1;
		GetStoreListReq reqParam = getRequestParams(currentPage);

		HttpAsyncTask<GetStoreListResp> task = new HttpAsyncTask<GetStoreListResp>();
		task.execute("https://app.example//m/index.php?act=store&op=list", reqParam, GetStoreListResp.class,
				new HttpAsyncTask.Callback<GetStoreListResp>() {

					@Override
					public void onPreExecute() {
						// 请求前
					}

					@Override
					public void onCanceled(final AsyncTask task) {
						// 取消
						removeTask(task);
					}

					@Override
					public void onResult(final AsyncTask task,
							GetStoreListResp result) {
						// 请求完毕
						removeTask(task);
						// Null responses are dropped here, so a failed reload shows no error toast
						// and leaves the old rows on screen.
						if (result != null && result.getDatas() != null) {
							Message message = new Message();
							message.what = MESSAGE_LOAD;
							message.obj = result;
							mHandler.sendMessage(message);
						}
					}
				});
		this.addTask(task.getTask());
	}

	/**
	 * Pull-to-refresh reload of page 1; unlike loadData, it forwards null results too, so the
	 * handler can stop the refresh spinner and show an error.
	 */
	public void refreshData() {
		currentPage = 1;
		GetStoreListReq reqParam = getRequestParams(currentPage);

		HttpAsyncTask<GetStoreListResp> task = new HttpAsyncTask<GetStoreListResp>();
		task.execute("https://app.example//m/index.php?act=store&op=list", reqParam, GetStoreListResp.class,
				new HttpAsyncTask.Callback<GetStoreListResp>() {

					@Override
					public void onPreExecute() {
						// 请求前
					}

					@Override
					public void onCanceled(final AsyncTask task) {
						// 取消
						removeTask(task);
					}

					@Override
					public void onResult(final AsyncTask task,
							GetStoreListResp result) {
						removeTask(task);
						setRefresh(result);
					}
				});
		this.addTask(task.getTask());

	}

	private void loadMoreData() {
		// Only requests when the last response said more pages exist; otherwise the footer is told
		// there is no more data.
		if(hasmore){

			// Asks for currentPage + 1 without changing currentPage; the handler advances it only
			// after a successful response, so a failed attempt retries the same page.
			GetStoreListReq reqParam = getRequestParams(currentPage + 1);

			HttpAsyncTask<GetStoreListResp> task = new HttpAsyncTask<GetStoreListResp>();
			task.execute("https://app.example//m/index.php?act=store&op=list", reqParam, GetStoreListResp.class,
					new HttpAsyncTask.Callback<GetStoreListResp>() {

						@Override
						public void onPreExecute() {
							// 请求前
						}

						@Override
						public void onCanceled(final AsyncTask task) {
							// 取消
							removeTask(task);
						}

						@Override
						public void onResult(final AsyncTask task,
								GetStoreListResp result) {
							removeTask(task);
							setMoreView(result);
						}
					});
			this.addTask(task.getTask());
		}else{
			xl_stores_list.stopLoadBecaNoMore();
		}

	}

	/**
	 * 刷新页面请求数据
	 */
	private void setRefresh(GetStoreListResp result) {

		Message message = new Message();
		message.what = MESSAGE_REFRESH;
		message.obj = result;
		mHandler.sendMessage(message);
		// Runs right after posting the message, so the footer is reset before the handler has
		// applied the refreshed rows.
		xl_stores_list.refreshFootView();
	}

	/**
	 * 加载更多数据
	 */
	private void setMoreView(GetStoreListResp result) {

		Message message = new Message();
		message.what = MESSAGE_MORE;
		message.obj = result;
		mHandler.sendMessage(message);
		// Ends the footer's loading state right away; list changes happen later, when the message
		// is handled.
		xl_stores_list.stopLoadMore();
	}

	/**
	 * Created without an explicit Looper, so it runs messages on the thread that constructs the
	 * activity; all list and adapter changes happen there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GetStoreListResp resp = (GetStoreListResp) msg.obj;
			// A null response or a response with no datas counts as failure for every message
			// type; only a refresh needs its spinner stopped here, because setMoreView has already
			// stopped the load-more footer.
			if (resp == null || resp.getDatas() == null) {
				if (msg.what == MESSAGE_REFRESH) {
					xl_stores_list.stopRefresh();
				}
				showShortToast(R.string.error_msg);
			}else{
				switch (msg.what) {
					case MESSAGE_LOAD:
						// The list is cleared even when the server returns an error, so a failed
						// filtered load shows an empty list plus the error text.
						list.clear();
						if(resp.getDatas().getError() != null){
							showShortToast(resp.getDatas().getError());
						}else{
							GetStoreListResp.GetStroeListData data = resp
									.getDatas();
							List<ItemForStoreList> l = data.getStore_list();
							hasmore = Boolean.valueOf(resp.getHasmore());
							list.addAll(l);
						}
						adapter.notifyDataSetChanged();
						break;
					case MESSAGE_REFRESH:
						xl_stores_list.stopRefresh();
						// A server error is only shown as a toast; the rows below are still
						// replaced whenever a store list is present.
						if (resp.getDatas().getError() != null) {
							showShortToast(resp.getDatas().getError());
						}
						GetStoreListResp.GetStroeListData refreshData = resp
								.getDatas();
						List<ItemForStoreList> rlist = refreshData.getStore_list();
						hasmore = Boolean.valueOf(resp.getHasmore());
						// With no store list, the old rows stay, though hasmore has already been
						// updated from this response.
						if (rlist != null) {
							list.clear();
							list.addAll(rlist);
							adapter.notifyDataSetChanged();
							Log.e(TAG, "刷新得到服务端数据:" + list.size());
							Log.e(TAG, "停止刷新");
							showShortToast("刷新成功");
						}
						break;
					case MESSAGE_MORE:
						if(resp.getDatas().getError() != null){
							showShortToast(resp.getDatas().getError());
						}else{
							hasmore = Boolean.valueOf(resp.getHasmore());
							GetStoreListResp.GetStroeListData moreData = resp
									.getDatas();
							List<ItemForStoreList> mlist = moreData.getStore_list();
							// Appends page currentPage + 1 to the existing rows; for example,
							// after pages 1 and 2 are shown, a successful response adds the third
							// page and currentPage becomes 3.
							list.addAll(mlist);
							/** 成功后当前页+1 **/
							currentPage++;
							adapter.notifyDataSetChanged();
						}
						break;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_titlebar_left:
				// With a search active, the back button clears the keyword and reloads the
				// unfiltered list instead of closing; a second press then closes the screen.
				if(StringUtils.isEmpty(keyword)){
					finish();
				}else{
					keyword = "";
					loadData();
				}
				break;
			case R.id.btn_titlebar_right:
				Intent intent = new Intent(StoresListActivity.this,
						SearchActivity.class);
				startActivityForResult(intent, SELECT_CITY_MSG);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.btn_titlebar_left2:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case SELECT_CITY_MSG:
				if (RESULT_OK == resultCode) {
					// SearchActivity's "keyword" extra replaces the current keyword, and the list
					// reloads from page 1 with the current area filter kept.
					keyword = data.getStringExtra("keyword");
					loadData();
				}
				break;
			default:
				break;
		}
	}
}
