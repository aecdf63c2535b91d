/*
 * Builds a second-level screen from one entry of the app's main menu configuration, chosen by the
 * "position" intent extra. The entry's title goes in the title bar, and each of its sub-items may
 * become a FragmentTabHost tab whose fragment shows in fl_container. Which tab a sub-item yields
 * depends on its id and, for the remaining ids, on whether the current member is a store. The back
 * button and the system back key both finish the activity.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.AppConfigData;
import com.meltazo.bean.MemberInfo;
import com.meltazo.main.fragment.BusinessApplyFragment;
import com.meltazo.main.fragment.BusinessCenterFragment;
import com.meltazo.main.fragment.BusinessManagementFragment;
import com.meltazo.main.fragment.UserSuggestionFragment;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.widget.TabItemTextView;

import java.util.List;

/**
 * 商家服务中心
 * 
 */
public class BusinessCenterActivity extends BaseActivity {

	/**
	 * 添加fragment专用Tab控件
	 */
	private FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_second_level);

		initView();
	}

	/**
	 * Skipping the super call means nothing, fragment state included, is written to outState, so a
	 * recreated activity rebuilds its tabs only through initView.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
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



	/**
	 * 初始化上面布局
	 */
	private void initView() {
		CzbApplication application = (CzbApplication) getApplication();
		
		// Precondition: the caller sets "position" to this entry's index in getMainMenuArray().
		int positionInMainMenu = getIntent().getIntExtra("position", -1);

		AppConfigData.AppMenu data = application.getConfigData().getMainMenuArray().get(positionInMainMenu);

		/*
		 * titlebar处理
		 */
		TextView title = (TextView) findViewById(R.id.tv_second_level_tb_title);
		title.setText(data.getTitle());

		View backButton = findViewById(R.id.ib_second_level_tb_back);
		
		backButton.setOnClickListener(this);
		
		findViewById(R.id.second_level_tb_icon).setBackgroundResource(R.drawable.ic_home_alliance_mall_normal);

		/*
		 * Tab标签处理
		 */
		mTabHost = (FragmentTabHost) findViewById(R.id.fth_tabs);

		// setup must run before any addTab call; it ties the tab host to the support fragment
		// manager and to the container that shows the selected tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_container);

		mTabHost.getTabWidget().setDividerDrawable(null);

		List<AppConfigData.AppMenuData> menuDatas = data.getSubItems();
		
		for (int i = 0; i < menuDatas.size(); i++){
			AppConfigData.AppMenuData menuDataItem = menuDatas.get(i);
			/*id*/
			String menuId= menuDataItem.getId();
			/** Tab项布局 */
			TabItemTextView mTabItem = new TabItemTextView(this);
			
			/*设置tab项的标题*/
			mTabItem.setText(menuDataItem.getTitle());
			
			// The size from getDimensionPixelSize is already in pixels, so it is not scaled a
			// second time.
			mTabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSize_level4));
			
			/*
			 * 处理需要显示Fragment的子项
			 */
			Bundle bundle = new Bundle();
			// Id 1036 adds a BusinessCenterFragment with extra_data "fund", and 1039 adds a
			// UserSuggestionFragment with "meeting"; the bundle becomes the fragment's arguments.
			// The tab tag is the loop index, so tags stay unique and follow the configured order.
			if ("1036".equals(menuId)){
				bundle.putString("extra_data", "fund");
				mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), BusinessCenterFragment.class, bundle);
				
			} else if ("1039".equals(menuId)){//会议活动
				bundle.putString("extra_data", "meeting");
				mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), UserSuggestionFragment.class, bundle);
			} else {
				
				// For other ids the tab depends on membership. A store member (is_store "1") gets
				// only the 1037 management tab, and any other member gets only the 1038 apply tab.
				// An id that matches neither branch adds no tab, so there can be fewer tabs than
				// sub-items.
				MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
				boolean isStore = memberInfo.getIs_store().equals("1");
				
				if (isStore){
					if ("1037".equals(menuId)){//商家管理
						bundle.putString("extra_data", "driving");
						mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), BusinessManagementFragment.class, bundle);
					}
				} else {
					if ("1038".equals(menuId)){//商家入住
						bundle.putString("extra_data", "party");
						mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), BusinessApplyFragment.class, bundle);
					}
				}
			}
		}
	}
}
