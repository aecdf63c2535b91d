/*
 * Builds a tabbed screen for one main-menu entry, chosen from the application's config data by the
 * intent's "position" extra. initView sets the title bar from that entry and adds one
 * FragmentTabHost tab per sub-item whose id is one of three known values. Each of those ids maps
 * to its own fragment class, and all three tabs get the same "extra_data" argument. Sub-items with
 * any other id get no tab. The back button and the system back key both finish the activity.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.AppConfigData;
import com.meltazo.main.fragment.CarMarketFragment;
import com.meltazo.main.fragment.CarSearchFragment;
import com.meltazo.main.fragment.CarSellFragment;
import com.meltazo.utils.CzbApplication;
import com.meltazo.widget.TabItemTextView;

import java.util.List;

public class CarMarketActivity extends BaseActivity {
	
	private FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_level);
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_second_level_tb_back:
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
	
	private void initView() {
		CzbApplication application = (CzbApplication) getApplication();
		int positionInMainMenu = getIntent().getIntExtra("position", -1);
		AppConfigData.AppMenu data = application.getConfigData().getMainMenuArray().get(positionInMainMenu);

		TextView title = (TextView) findViewById(R.id.tv_second_level_tb_title);
		title.setText(data.getTitle());
		View backButton = findViewById(R.id.ib_second_level_tb_back);
		backButton.setOnClickListener(this);
		findViewById(R.id.second_level_tb_icon).setBackgroundResource(R.drawable.ic_home_car_mall_normal);

		mTabHost = (FragmentTabHost)this.findViewById(R.id.fth_tabs); 
		// setup must run before any addTab call; it binds the fragment manager and names
		// fl_container as the view that holds each tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_container);
		mTabHost.getTabWidget().setDividerDrawable(null);

		List<AppConfigData.AppMenuData> menuDatas = data.getSubItems();
		for (int i=0; i< menuDatas.size(); i++) {
			AppConfigData.AppMenuData menuDataItem = menuDatas.get(i);
			String menuId = menuDataItem.getId();

			TabItemTextView mTabItem = new TabItemTextView(this);
			mTabItem.setText(menuDataItem.getTitle());
			// getDimensionPixelSize already returns pixels, so the unit is COMPLEX_UNIT_PX to keep
			// the size from being scaled a second time.
			mTabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSize_level4));
			Bundle args = new Bundle();

			// The id comparisons are written as constant.equals(menuId), so a null id matches none
			// of them and its sub-item is skipped.
			if ("1040".equals(menuId)) {
				args.putString("extra_data", "car_half_price");
				// Tab tags are the loop index, not a running tab count, so skipped sub-items leave
				// gaps; if item 0 is skipped, the first tab's tag is "1".
				mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), CarMarketFragment.class, args);
			} else if ("1041".equals(menuId)) {
				args.putString("extra_data", "car_half_price");
				mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), CarSellFragment.class, args);
			} else if ("1042".equals(menuId)) {
				args.putString("extra_data", "car_half_price");
				mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), CarSearchFragment.class, args);
			}
		}
	}
}
