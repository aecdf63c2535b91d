/*
 * Lists service providers page by page and opens a web page for a tapped store. Results are
 * filtered by a province/city/region dropdown and by a keyword returned from a search screen.
 * loadData, refreshData and loadMoreData each build their request through getRequestParams and
 * post the response to mHandler as MESSAGE_LOAD, MESSAGE_REFRESH or MESSAGE_MORE. The handler then
 * replaces or extends the shared list that the adapter displays. Load and refresh both bump
 * loadGeneration, and a "more" result is applied only if the generation it captured when sent is
 * still current.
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
import com.meltazo.bean.resp.GetFacilitatorListResp;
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

/**
 * 车主服务商列表
 */
public class CarOwnerFacilitatorActivity extends BaseActivity {
	public final static String TAG = "CarOwnerFacilitator";
	// 数据接口返回信息
	private List<ItemForStoreList> list = new ArrayList<ItemForStoreList>();
	private int totalPage = 0;
	/**
	 * 1-based index of the last page shown. It is reset to 1 by load and by a successful refresh,
	 * and advanced only by a successful "more" page.
	 */
	private int currentPage = 1;
	/**
	 * Bumped whenever the list restarts from page 1, so an older "more" page can be recognised.
	 */
	private int loadGeneration = 0;
	/**
	 * Sent unchanged as the request's page value on every call; the 1-based page number goes
	 * separately in curpage.
	 */
	private String page = "10";
	private boolean hasmore = false;

	// 切换城市信息
	public class Address {
		public Province province;
		public City city;
		public Region region;
	}

	private Address selectedAddress = new Address();
	private String keyword = "";

	// 界面私有数据
	private XListView xl_stores_list;
	private StoreListAdapter adapter;
	private DropdownSelector dropdownSelector;

	public static final int SELECT_CITY_MSG = 1;
	private static final int MESSAGE_LOAD = 1;

	private static final int MESSAGE_REFRESH = 2;

	private static final int MESSAGE_MORE = 3;

	// 在主线程处理请求结果
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			GetFacilitatorListResp response = (GetFacilitatorListResp) msg.obj;
			// loadData posts only responses that carry data, so this branch is reached from
			// refresh or more. Only the refresh indicator is stopped here because loadMoreData's
			// callback stops its own footer.
			if (response == null || response.getDatas() == null) {
				if (msg.what == MESSAGE_REFRESH) {
					xl_stores_list.stopRefresh();
				}
				showShortToast(R.string.error_msg);
				return;
			}
			switch (msg.what) {
			case MESSAGE_LOAD:
				// The list is cleared before the error check, so an error response to a new filter
				// or keyword leaves an empty list instead of rows from the old filter.
				list.clear();
				if (response.getDatas().getError() != null) {
					showShortToast(response.getDatas().getError());
				} else {

					List<ItemForStoreList> storeList = response.getDatas().getStore_list();

					// Boolean.valueOf on a string yields true only for "true" in any letter case;
					// any other value, including null, counts as no more pages.
					hasmore = Boolean.valueOf(response.getHasmore());
					list.addAll(storeList);
				}
				adapter.notifyDataSetChanged();
				break;
			case MESSAGE_REFRESH:
				xl_stores_list.stopRefresh();
				if (response.getDatas().getError() != null) {
					showShortToast(response.getDatas().getError());
				}

				// The store list is read even after an error toast. Rows are replaced, and
				// currentPage goes back to 1, only when a list is present.
				List<ItemForStoreList> rlist = response.getDatas().getStore_list();
				hasmore = Boolean.valueOf(response.getHasmore());

				if (rlist != null) {
					currentPage = 1;
					list.clear();
					list.addAll(rlist);
					adapter.notifyDataSetChanged();
					Log.e(TAG, "刷新得到服务端数据:" + list.size());
					Log.e(TAG, "停止刷新");
					showShortToast("刷新成功");
				}
				break;
			case MESSAGE_MORE:
				// A mismatch means a load or refresh began after this page was requested, so
				// appending it would mix two result sets. For example, a request sent at
				// generation 2 is dropped once a refresh has raised the counter to 3.
				if (msg.arg1 != loadGeneration) {
					break;
				}

				if (response.getDatas().getError() != null) {
					showShortToast(response.getDatas().getError());
				} else {
					hasmore = Boolean.valueOf(response.getHasmore());
					List<ItemForStoreList> addlist = response.getDatas().getStore_list();
					list.addAll(addlist);
					// The page count advances only after a successful append, so a page that
					// returned an error is requested again on the next pull.
					currentPage++;
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_stores_list);
		initViews();
		// 加载服务商列表
		loadData();

	}

	private void initViews() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_store_list);
		titleBar.setLeftButtonWithText(R.drawable.ic_title_back, 0, R.string.str_back, this);
		titleBar.setLeftButton2WithText(0, R.string.str_close, this);
		titleBar.setRightButton(R.drawable.ic_search, this);
		String title = getIntent().getExtras().getString("title");
		titleBar.setTitleText(title); 

		// 初始化列表
		xl_stores_list = (XListView) findViewById(R.id.xl_stores_list);
		xl_stores_list.setPullLoadEnable(true);
		xl_stores_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		xl_stores_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * @param position
			 *            0 表示header
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.d(TAG, "click position = " + (position - 1));
				// The adapter was built on this same list, so position minus the header row
				// indexes the row that was tapped.
				ItemForStoreList item = list.get(position - 1);

				String store_detail_url = "http://app.example//m/index.php?"
						+ "act=store_lbs&op=view&store_id=" + item.store_id;
				Intent intent = new Intent(CarOwnerFacilitatorActivity.this,
						WebViewActivity.class);
				intent.putExtra("extra_title_res", R.string.str_store_slide);
				intent.putExtra("extra_url", store_detail_url);
				startActivity(intent);
			}
		});

		adapter = new StoreListAdapter(CarOwnerFacilitatorActivity.this, list);
		xl_stores_list.setAdapter(adapter);
		dropdownSelector = (DropdownSelector) findViewById(R.id.ds_store_list_filter);
		dropdownSelector
				.setOnDataChangedListener(new DropdownSelector.OnDataChangedListener() {

					@Override
					public void onDataChanged(View view, int category,
							HashMap<String, Object> data) {
						// A fresh Address replaces the old one, so any part missing from the new
						// selection becomes null and is sent as an empty string. loadData then
						// restarts the list from page 1.
						selectedAddress = new Address();
						selectedAddress.province = (Province) data
								.get("province");
						selectedAddress.city = (City) data.get("city");
						selectedAddress.region = (Region) data.get("region");
						loadData();
					}
				});

		// Reads the dropdown's initial selection once without sending a request; the loadData call
		// in onCreate then uses it.
		HashMap<String, Object> data = (HashMap<String, Object>) dropdownSelector
				.getCurrentSeletedData();

		selectedAddress.province = (Province) data.get("province"); // Default
		selectedAddress.city = (City) data.get("city"); // Default
		selectedAddress.region = (Region) data.get("region"); // Default

	}
	
	private GetStoreListReq getRequestParams(
			int curPage) {
		String key = util.getKey(this);
		long t = PublicUtils.getCurrentTimestamp();
		String token = util.getToken(String.valueOf(t));
		GetStoreListReq reqParam = new GetStoreListReq(t, token, key);

		// Each missing part of the address is sent as an empty string rather than left out of the
		// request.
		if (selectedAddress.province != null) {
			reqParam.setCompany_province(selectedAddress.province.getArea_id());
		} else {
			reqParam.setCompany_province("");
		}

		if (selectedAddress.city != null) {
			reqParam.setCompany_city(selectedAddress.city.getArea_id());
		} else {
			reqParam.setCompany_city("");
		}

		if (selectedAddress.region != null) {
			reqParam.setCompany_region(selectedAddress.region.getArea_id());
		} else {
			reqParam.setCompany_region("");
		}

		reqParam.setPage(page);
		reqParam.setCurpage(String.valueOf(curPage));
		reqParam.setKeyword(keyword);

		return reqParam;
	}

	private void loadData() {

		// The page is reset and the generation bumped before the request is built, so any "more"
		// response still in flight is dropped by the handler.
		currentPage = 1;
		loadGeneration++;
		GetStoreListReq reqParam = getRequestParams(currentPage);

		HttpAsyncTask<GetFacilitatorListResp> task = new HttpAsyncTask<GetFacilitatorListResp>();
		task.execute("https://app.example//m/index.php?act=store_lbs&op=list", reqParam,
				GetFacilitatorListResp.class,
				new HttpAsyncTask.Callback<GetFacilitatorListResp>() {
					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCanceled(AsyncTask task) {
						removeTask(task);
					}

					@Override
					public void onResult(AsyncTask task,
							GetFacilitatorListResp result) {
						removeTask(task);
						// Failed results are not posted here, so a failed load shows no toast and
						// keeps the rows already shown.
						if (result != null && result.getDatas() != null) {
							Message message = new Message();
							message.what = MESSAGE_LOAD;
							message.obj = result;
							mHandler.sendMessage(message);
						}
					}
				});
		addTask(task.getTask());
	}

	public void refreshData() {
		// Unlike loadData, this does not reset currentPage; the handler does that only when the
		// refresh returns a store list.
		loadGeneration++;
		GetStoreListReq reqParam = getRequestParams(1);
		HttpAsyncTask<GetFacilitatorListResp> task = new HttpAsyncTask<GetFacilitatorListResp>();
		task.execute("https://app.example//m/index.php?act=store_lbs&op=list", reqParam,
				GetFacilitatorListResp.class,
				new HttpAsyncTask.Callback<GetFacilitatorListResp>() {
					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCanceled(AsyncTask task) {
						removeTask(task);
					}

					@Override
					public void onResult(AsyncTask task,
							GetFacilitatorListResp result) {
						removeTask(task);

						Message message = new Message();
						message.what = MESSAGE_REFRESH;
						message.obj = result;

						mHandler.sendMessage(message);
						xl_stores_list.refreshFootView();
					}
				});
		addTask(task.getTask());
	}

	private void loadMoreData() {
		if (hasmore) {
			// Asks for the page after the last one shown; with currentPage at 2 the request
			// carries curpage "3".
			GetStoreListReq reqParam = getRequestParams(currentPage + 1);
			// Captured at send time and carried in arg1, so the handler can compare it with the
			// generation current when the result arrives.
			final int generation = loadGeneration;
			HttpAsyncTask<GetFacilitatorListResp> task = new HttpAsyncTask<GetFacilitatorListResp>();
			task.execute("https://app.example//m/index.php?act=store_lbs&op=list", reqParam,
					GetFacilitatorListResp.class,
					new HttpAsyncTask.Callback<GetFacilitatorListResp>() {
						@Override
						public void onPreExecute() {

						}

						@Override
						public void onCanceled(AsyncTask task) {
							removeTask(task);
						}

						@Override
						public void onResult(AsyncTask task,
								GetFacilitatorListResp result) {
							removeTask(task);

							Message message = new Message();
							message.what = MESSAGE_MORE;
							message.arg1 = generation;
							message.obj = result;

							mHandler.sendMessage(message);
							xl_stores_list.stopLoadMore();
						}
					});
			addTask(task.getTask());
		} else {
			// When the last response reported no more pages, no request is sent and the footer is
			// put into its no-more state instead.
			xl_stores_list.stopLoadBecaNoMore();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_titlebar_left:
			// While a keyword search is active, the left button first clears the keyword and
			// reloads the unfiltered list; it finishes the activity only when no keyword is set.
			if (StringUtils.isEmpty(keyword)) {
				finish();
			} else {
				keyword = "";
				loadData();
			}
			break;
		case R.id.btn_titlebar_left2:
			finish();
			break;
		case R.id.btn_titlebar_right:
			Intent intent = new Intent(CarOwnerFacilitatorActivity.this,
					SearchActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Request code 1 matches the startActivityForResult call in onClick. The returned
				// keyword replaces the current one, and the list reloads from page 1 with the same
				// address filter.
				keyword = data.getStringExtra("keyword");
				loadData();
			}
			break;
		}
	}
}
