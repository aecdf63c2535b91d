/*
 * Shows a paged, pull-to-refresh list of activity projects and opens a detail screen for a tapped
 * item; the request operation comes from the launching intent's "extra_data" string. onCreate
 * reads that type, builds the views in initView and requests page 1. A pull to refresh asks for
 * page 1 again, and a pull for more asks for mCurrentPage + 1 only while hasMore is set. loadData
 * sends a signed request through HttpAsyncTask, and its result callback stops both list spinners.
 * It then either shows an error toast, or clears the adapter for page 1 and appends the returned
 * projects, updating hasMore and mCurrentPage only on success.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cybezo.R;
import com.meltazo.adapter.CarMallAdapter;
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.req.ActivityListReq;
import com.meltazo.bean.resp.ProjectListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.xlistview.XListView;

/**
 * 车辆活动项目列表页
 */
public class CarListActivity extends BaseActivity {

	private static final int RC_PROJECT_DETAIL = 101;

	private CarMallAdapter mAdapter;

	private XListView mListView;
	private EditText mEditText;

	/**
	 * 1-based number of the last page that loaded successfully. It changes only in loadData's
	 * success branch, so a failed load-more leaves it as is and the next pull asks for the same
	 * page again.
	 */
	private int mCurrentPage = 1;
	/**
	 * Starts false, so pulling for more before the first response only shows the no-more toast.
	 * Each successful response sets it from the server's hasmore flag.
	 */
	private boolean hasMore = false;

	private int mPosition = -1;
	private String mActivityType = "car_half_price";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_mall);

		// Replaces the field's default with the intent extra. The value picks the search hint in
		// initView and is appended as the request operation in loadData.
		mActivityType = getIntent().getStringExtra("extra_data");
		initView();
		loadData(mCurrentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_member_activities_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView() {
		mEditText = (EditText) findViewById(R.id.filter_edit);
		// Only the exact value "car_half_price" gets the motor-home hint; any other type gets the
		// house hint.
		if (mActivityType.equals("car_half_price")) {
			mEditText.setHint(R.string.str_motor_homes_search_hint);
		} else {
			mEditText.setHint(R.string.str_house_search_hint);
		}

		findViewById(R.id.iv_member_activities_back).setOnClickListener(this);

		mListView = (XListView) findViewById(R.id.xl_car_mall_list);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadData(1);
			}

			@Override
			public void onLoadMore() {
				if (hasMore) {
					loadData(mCurrentPage + 1);
				} else {
					showShortToast(R.string.str_no_more_data);
					// No request is sent in this branch, so the footer's loading state is stopped
					// here rather than in a result callback.
					mListView.stopLoadMore();
				}
			}
		});
		
		mAdapter = new CarMallAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count header rows, so the header count is subtracted to index the
				// adapter; with one header, position 3 maps to adapter item 2.
				ProjectBean data = mAdapter.getItem(position - mListView.getHeaderViewsCount());
				if (data != null) {
					mPosition = position;
					Intent intent = new Intent(CarListActivity.this, ProjectDetailNativeActivity.class);
					intent.putExtra("extra_data", data);
					startActivity(intent);
				}
			}
		});
	}

	private void loadData(final int page) {
		long t = PublicUtils.getCurrentTimestamp();
		String membersortkey = MemberInfoManager.getInstance().getCurrentMemberKey();
		// The token is derived from the same timestamp t that is sent alongside it.
		ActivityListReq reqParam = new ActivityListReq(t, PublicUtils.getToken(t), membersortkey);
		reqParam.setCurpage(page);

		HttpAsyncTask<ProjectListResp> task = new HttpAsyncTask<ProjectListResp>();
		task.execute(
				"https://app.example//m/index.php?act=activity&op=" + mActivityType,
				reqParam, ProjectListResp.class,
				new HttpAsyncTask.Callback<ProjectListResp>() {
					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCanceled(AsyncTask task) {
						removeTask(task);
					}

					@Override
					public void onResult(AsyncTask task, ProjectListResp result) {
						removeTask(task);
						// One callback serves both refresh and load-more, so both indicators are
						// stopped whichever one started this request.
						mListView.stopRefresh();
						mListView.stopLoadMore();

						if (result == null) {
							showShortToast(R.string.str_app_error);
						} else {
							ProjectListResp.ProjectListRespData datas = result.getDatas();
							if (datas == null) {
								showShortToast(R.string.str_app_error);
							} else if (!StringUtils.isEmpty(datas.getError())) {
								showShortToast(datas.getError());
							} else {
								// Page 1 replaces the rows and later pages append. The clear
								// happens only after a good response, so a failed refresh keeps
								// the old rows.
								if (page == 1) {
									mAdapter.clear(false);
								}

								mAdapter.addAll(datas.getProject_list(), true);
								hasMore = result.hasmore();
								mCurrentPage = page;
							}
						}
					}
				});

		// Registers the task with the base activity; each callback path removes it again with
		// removeTask.
		addTask(task.getTask());
	}
}
