/*
 * Builds a tabbed screen for one entry of the app's main menu, picked by the "position" int extra
 * from the launching Intent. initView looks up that menu entry in the application's config, shows
 * its title in the title bar, and adds one FragmentTabHost tab per sub-item, each backed by
 * MemberActivitiesFragment. Both the title bar back button and the system back key just finish the
 * activity.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.AppConfigData;
import com.meltazo.utils.CzbApplication;
import com.meltazo.widget.TabItemTextView;

import java.util.List;

/**
 * 活动二级页,该页需要根据首页传递过来的position来创建TabHost
 *
 */
public class ActivitiesSecondLevelActivity extends BaseActivity {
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
                finish(); // 返回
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
        // 根据首页传递过来的当前position,计算出TabHost的个数和显示内容
        CzbApplication application = (CzbApplication) getApplication();
        // Index into getMainMenuArray, as set by whoever started this screen.
        int positionInMainMenu = getIntent().getIntExtra("position", -1);
        AppConfigData.AppMenu data = application.getConfigData().getMainMenuArray().get(positionInMainMenu);

        // titlebar
        TextView title = (TextView) findViewById(R.id.tv_second_level_tb_title);
        title.setText(data.getTitle());
        View backButton = findViewById(R.id.ib_second_level_tb_back);
        backButton.setOnClickListener(this);
        findViewById(R.id.second_level_tb_icon).setBackgroundResource(R.drawable.ic_home_vip_activity_normal);

        mTabHost = (FragmentTabHost) findViewById(R.id.fth_tabs);
        // setup must run before any addTab; tab fragments are swapped into fl_container through
        // the support FragmentManager.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_container);
        mTabHost.getTabWidget().setDividerDrawable(null);
        List<AppConfigData.AppMenuData> menuDatas = data.getSubItems();
        for (int i = 0; i < menuDatas.size(); i++) {
            AppConfigData.AppMenuData menuDataItem = menuDatas.get(i);
            String menuId = menuDataItem.getId();
            TabItemTextView mTabItem = new TabItemTextView(this);
            mTabItem.setText(menuDataItem.getTitle());
            // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX applies the
            // dimension without scaling it a second time.
            mTabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSize_level4));

            Bundle args = new Bundle();
            // Each tab's fragment receives an extra_data string chosen by the sub-item id; ids
            // other than these four leave the Bundle empty.
            if ("1019".equals(menuId)) {
                args.putString("extra_data", "fund"); // 基金活动
            } else if ("1017".equals(menuId)) {
                args.putString("extra_data", "driving"); // 自驾活动
            } else if ("1018".equals(menuId)) {
                args.putString("extra_data", "party"); // 聚会活动
            } else if ("1016".equals(menuId)) {
                args.putString("extra_data", "meeting"); // 会议
            }

            // Tab tags are the loop index as text, "0", "1" and so on, so they stay unique even
            // when two sub-items share a title.
            mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), MemberActivitiesFragment.class, args);
        }
    }

}
