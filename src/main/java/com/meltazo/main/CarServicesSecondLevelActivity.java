/*
 * Builds a tabbed screen for one car-services entry of the app's main menu, chosen by the
 * "position" intent extra. initView reads that menu entry from the application's config data, sets
 * the toolbar title and back button, then turns each recognised sub-item into a FragmentTabHost
 * tab whose fragment class is picked by the sub-item id. Both the toolbar back button and the
 * system back key simply finish the activity.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.AppConfigData;
import com.meltazo.main.fragment.BusinessCenterFragment;
import com.meltazo.main.fragment.CarViolationInquiryFragment;
import com.meltazo.main.fragment.InsuranceFragment;
import com.meltazo.main.fragment.OilCardMarketFragment;
import com.meltazo.utils.CzbApplication;
import com.meltazo.widget.TabItemTextView;

import java.util.List;

public class CarServicesSecondLevelActivity extends BaseActivity {
	/**
	 * Passed to each tab's fragment under "extra_int" so the fragment knows which service tab it
	 * was opened for.
	 */
	public static final int CAR_SERVICES_OIL_CARD = 1;
	public static final int CAR_SERVICES_INSURANCE = 2;
	public static final int CAR_SERVICES_MAINTENANCE = 3;
	public static final int CAR_SERVICES_ENQUIRY_RECORDS = 4;

	private FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_level);
		initView();
	}

	/**
	 * Writes nothing into outState and does not call the superclass, so view and fragment state
	 * are not saved here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_second_level_tb_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	public void onBackPressed() {
		this.finish();
	}

	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(R.id.fth_tabs);
		// setup must run before any addTab call; tab fragments are placed in fl_container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_container);
		mTabHost.getTabWidget().setDividerDrawable(null);
		CzbApplication app = (CzbApplication) getApplication();
		// Index into the config's main menu array; -1 is the default when the extra is absent.
		int position = getIntent().getIntExtra("position", -1);
		AppConfigData.AppMenu data = app.getConfigData().getMainMenuArray().get(position);
		TextView tvTitle = (TextView) findViewById(R.id.tv_second_level_tb_title);
		tvTitle.setText(data.getTitle());
		View back = findViewById(R.id.ib_second_level_tb_back);
		back.setOnClickListener(this);
		findViewById(R.id.second_level_tb_icon).setBackgroundResource(
				R.drawable.ic_home_car_service_normal);
		List<AppConfigData.AppMenuData> menuDatas = data.getSubItems();
		// Tab tags are the sub-item index, not a running tab count, so ids that match no branch
		// leave gaps: sub-items 1001, 9999, 1025 give tabs tagged "0" and "2".
		for (int i = 0; i < menuDatas.size(); i++) {
			AppConfigData.AppMenuData menuDataItem = menuDatas.get(i);	
			String menuId = menuDataItem.getId();
			
			TabItemTextView mTabItem = new TabItemTextView(this);
			mTabItem.setText(menuDataItem.getTitle());
			// The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
			// scaling it twice.
			mTabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSize_level4));
			Bundle args = new Bundle();
			// Sub-item ids that match none of these four strings get no tab at all.
			if ("1001".equals(menuId)) {
				args.putInt("extra_int", CAR_SERVICES_OIL_CARD);
				mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i))
						.setIndicator(mTabItem), OilCardMarketFragment.class,
						args);
			} else if ("1025".equals(menuId)) {
				args.putInt("extra_int", CAR_SERVICES_INSURANCE);
				mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i))
						.setIndicator(mTabItem), InsuranceFragment.class, args);
			} else if ("1030".equals(menuId)) {
				args.putInt("extra_int", CAR_SERVICES_MAINTENANCE);
				mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i))
						.setIndicator(mTabItem),
						BusinessCenterFragment.class, args);
			} else if ("1031".equals(menuId)) {
				args.putInt("extra_int", CAR_SERVICES_ENQUIRY_RECORDS);
				mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i))
						.setIndicator(mTabItem),
						CarViolationInquiryFragment.class, args);
			}
		}
	}
}
