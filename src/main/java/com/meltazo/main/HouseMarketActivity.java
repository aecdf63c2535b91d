/*
 * Builds a tabbed screen from the application's menu configuration. The intent's "position" extra
 * selects a main-menu entry: its title fills the header and its sub-items become fragment tabs.
 * Each sub-item id is compared with three fixed strings to choose a fragment class, and sub-items
 * with any other id get no tab. The back button and the back key both just finish the activity.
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

public class HouseMarketActivity extends BaseActivity {

    private FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_level);
        initView();
    }

    /**
     * Without the super call, neither the base activities nor the views write anything into
     * outState, so tabs and fragments are not restored when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // state is deliberately not saved
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_second_level_tb_back: {
            this.finish();
            break;
        }
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    private void initView() {
        CzbApplication application = (CzbApplication)getApplication();
        // Defaults to -1 when the extra is missing, which is not a valid list index, so callers
        // must pass the menu position.
        int positionInMainMenu = getIntent().getIntExtra("position", -1);
        AppConfigData.AppMenu data = application.getConfigData().getMainMenuArray().get(positionInMainMenu); // 获取相应模块数据信息

        TextView title = (TextView)findViewById(R.id.tv_second_level_tb_title);
        title.setText(data.getTitle());

        View backButton = findViewById(R.id.ib_second_level_tb_back);
        backButton.setOnClickListener(this);

        View actinbarIcon = findViewById(R.id.second_level_tb_icon);
        actinbarIcon.setBackgroundResource(R.drawable.ic_house_mall_normal);

        mTabHost = (FragmentTabHost)findViewById(R.id.fth_tabs);
        // setup must precede addTab; tab contents are placed in fl_container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_container);

        // Null removes the dividers drawn between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);

        List<AppConfigData.AppMenuData> menuDatas = data.getSubItems();
        for (int i = 0; i < menuDatas.size(); i++) {
            AppConfigData.AppMenuData menuDataItem = menuDatas.get(i);
            String menuId = menuDataItem.getId();
            TabItemTextView mTabItem = new TabItemTextView(HouseMarketActivity.this);
            mTabItem.setText(menuDataItem.getTitle());
            // The dimension is read in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time.
            mTabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSize_level4));

            Bundle args = new Bundle();
            // All three matched ids pass the same extra_data value. Tab tags are the loop index,
            // so each tag is unique even when a sub-item is skipped.
            if ("1043".equals(menuId)) {
                args.putString("extra_data", "house_half_price");
                mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), CarMarketFragment.class, args); // 车市
            } else if ("1044".equals(menuId)) {
                args.putString("extra_data", "house_half_price");
                mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), CarSellFragment.class, args); // 卖车
            } else if ("1045".equals(menuId)) {
                args.putString("extra_data", "house_half_price");
                mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), CarSearchFragment.class, args); // 搜车
            }
        }
    }
}
