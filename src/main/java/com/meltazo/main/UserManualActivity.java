/*
 * Builds a user-manual screen from three lists the server returns for the "manual" project type.
 * After the views are set up, one request goes out for each position from 1 to 3, and each answer
 * is stored in mHomeList at position minus one. Position 1 fills the banner, position 2 backs
 * three fixed introduction rows, and position 3 feeds the list adapter. Tapping a row or list item
 * opens a web page when the item's URL starts with "http", or a native detail screen otherwise.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cybezo.R;
import com.meltazo.adapter.ManualListAdapter;
import com.meltazo.bean.ProjectHomeItem;
import com.meltazo.bean.req.ProjectHomeListReq;
import com.meltazo.bean.resp.ProjectHomeListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserManualActivity extends BaseActivity {

	/**
	 * Each slot is null until its response arrives. The requests run independently, so the slots
	 * can fill in any order.
	 */
	private List<ProjectHomeItem>[] mHomeList = new ArrayList[3];
	private ListView mListView;
	private ManualListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		// initView must run first because the result callbacks use mAdapter and the banner view
		// that it sets up.
		getHomeListData(1, 1);
		getHomeListData(2, 1);
		getHomeListData(3, 1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Stays null when the clicked row's item has not loaded yet, so a tap made before position
		// 2 answers does nothing.
		ProjectHomeItem homeItem = null;
		int id = v.getId();
		switch (id) {
			case R.id.ll_overall_introduction: {
				// The rows map to fixed indexes of the position-2 list: overall is item 0, safety
				// is item 1 and management is item 2. With a two-item list, for example, the size
				// check leaves the management row inactive.
				if (mHomeList[1] != null && mHomeList[1].size() > 0) {
					homeItem = mHomeList[1].get(0);
				}

				break;
			}

			case R.id.ll_safety_introduction: {
				if (mHomeList[1] != null && mHomeList[1].size() > 1) {
					homeItem = mHomeList[1].get(1);
				}

				break;
			}

			case R.id.ll_management_introduction: {
				if (mHomeList[1] != null && mHomeList[1].size() > 2) {
					homeItem = mHomeList[1].get(2);
				}

				break;
			}

			case R.id.btn_titlebar_left: {
				this.finish();

				return;
			}
		}

		if (homeItem != null) {
			String url = homeItem.getUrl();
			// An item with an http or https URL opens in WebViewActivity with its title. Any other
			// item, including one with a null URL, passes its content to NativeDetailActivity
			// under type "manual".
			if (url != null && url.startsWith("http")) {
				Intent intent = new Intent(UserManualActivity.this, WebViewActivity.class);
				intent.putExtra("extra_title_str", homeItem.getTitle());
				intent.putExtra("extra_url", url);
				startActivity(intent);
			} else {
				Intent intent = new Intent(UserManualActivity.this, NativeDetailActivity.class);
				intent.putExtra("type", "manual");
				intent.putExtra("extra_data", homeItem.getContent());
				startActivity(intent);
			}
		}

	}

	private void initView() {
		setContentView(R.layout.activity_user_manual);

		TitleBar title = (TitleBar) findViewById(R.id.tb_contact_us);
		title.setTitleText(R.string.str_contact_us_manual);
		title.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
		title.setTitleTextColor(R.color.color_text_black);

		View view = findViewById(R.id.iv_contact_us_banner);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// The banner is one third of the screen width, so a 1080 px wide screen gives a 360 px
		// tall banner.
		layoutParams.height = getResources().getDisplayMetrics().widthPixels / 3;

		findViewById(R.id.ll_overall_introduction).setOnClickListener(this);
		findViewById(R.id.ll_safety_introduction).setOnClickListener(this);
		findViewById(R.id.ll_management_introduction).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.lv_manual_list);
		// mHomeList[2] is still null here. The position-3 callback later hands the loaded list to
		// the adapter through setDataList.
		mAdapter = new ManualListAdapter(this, mHomeList[2]);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a tap before position 3 has loaded, or a position beyond the
				// stored list.
				if (mHomeList[2] != null && mHomeList[2].size() > position) {
					ProjectHomeItem homeItem = mHomeList[2].get(position);
					String url = homeItem.getUrl();
					if (url != null && url.startsWith("http")) {
						Intent intent = new Intent(UserManualActivity.this, WebViewActivity.class);
						intent.putExtra("extra_title_str", homeItem.getTitle());
						intent.putExtra("extra_url", url);
						startActivity(intent);
					} else {
						Intent intent = new Intent(UserManualActivity.this, NativeDetailActivity.class);
						intent.putExtra("type", "manual");
						intent.putExtra("extra_data", homeItem.getContent());
						startActivity(intent);
					}
				}
			}
		});
	}

	private void getHomeListData(int pos, int what) {
		long currTime = PublicUtils.getCurrentTimestamp();
		String token = PublicUtils.getToken(currTime);
		String key = MemberInfoManager.getInstance().getCurrentMemberKey();
		ProjectHomeListReq req = new ProjectHomeListReq(currTime, token, key);
		req.setProject_type("manual");
		req.setPosition(pos);

		HttpAsyncTask<ProjectHomeListResp> asyncTask = new HttpAsyncTask<>();
		asyncTask.execute("https://app.example//m/index.php?act=activity&op=home_list", req, ProjectHomeListResp.class,
				new HttpAsyncTask.Callback<ProjectHomeListResp>() {
					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCanceled(AsyncTask task) {
						removeTask(task);
					}

					@Override
					public void onResult(AsyncTask task, ProjectHomeListResp result) {
						removeTask(task);
						// Only a 200 code with a data body is handled, and any other response is
						// dropped silently. A non-empty error string in the body is shown as a
						// toast instead of storing data.
						if (result != null && result.getCode() == 200
								&& result.getDatas() != null) {
							if (StringUtils.isEmpty(result.getDatas().getError())) {
								// Positions are 1-based, list slots 0-based
								mHomeList[pos - 1] = result.getDatas().getHome_list();

								// Position 2 needs no refresh here because onClick reads
								// mHomeList[1] at the moment of the tap.
								if (pos == 1) {
									updateBanner();
								} else if (pos == 3) {
									mAdapter.setDataList(mHomeList[2]);
									mAdapter.notifyDataSetChanged();
								}
							} else {
								showShortToast(result.getDatas().getError());
							}
						}
					}
				});
		addTask(asyncTask.getTask());
	}

	private void updateBanner() {
		ImageView ivBanner = (ImageView) findViewById(R.id.iv_contact_us_banner);
		// Uses the image of the first position-1 item. A missing or empty list leaves the banner
		// as laid out.
		if (mHomeList[0] != null && mHomeList[0].size() > 0) {
			Picasso.with(this)
					.load(mHomeList[0].get(0).getImage_name())
					.placeholder(R.drawable.logo_full)
					.into(ivBanner);
		}
	}
}
