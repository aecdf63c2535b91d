/*
 * Builds a second-level screen whose title and tabs come from the app's main menu config. The
 * "position" intent extra picks an AppMenu entry, and each of its sub-items with a recognized id
 * becomes a FragmentTabHost tab showing one of two fragments with an "extra_data" string chosen by
 * that id. The back button and system back both just finish the activity.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.AppConfigData;
import com.meltazo.main.fragment.MotorHomeAndCampFragment;
import com.meltazo.main.fragment.MotorHomesFragment;
import com.meltazo.utils.CzbApplication;
import com.meltazo.widget.TabItemTextView;

import java.util.List;

/**
 * 房车页面
 */
public class MotorHomesActivity extends BaseActivity{
    
    private FragmentTabHost mTabHost;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_level);
        initView();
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
     * 初始化视图
     */
    private void initView(){
        // 本应用中需要显示的界面数据，包括主界面分页数据
        CzbApplication czbAppState = (CzbApplication) getApplication();
        // The caller must pass a valid "position" extra; the -1 default is not a usable index into
        // the menu list.
        int positionInMainMenu = getIntent().getIntExtra("position", -1);
        AppConfigData.AppMenu data = czbAppState.getConfigData().getMainMenuArray()
                .get(positionInMainMenu);
        TextView title = (TextView) findViewById(R.id.tv_second_level_tb_title);
        title.setText(data.getTitle());
        // 设置返回键
        View backButton = findViewById(R.id.ib_second_level_tb_back);
        backButton.setOnClickListener(this);
        
        // 设置标题左上角的图标
        View firstIcon = findViewById(R.id.second_level_tb_icon);
        firstIcon.setBackgroundResource(R.drawable.ic_home_house_car_normal);
        mTabHost = (FragmentTabHost) findViewById(R.id.fth_tabs);
        // setup binds the tab host to the fl_container layout and must be called before addTab.
        mTabHost.setup(MotorHomesActivity.this, getSupportFragmentManager(), R.id.fl_container);
        // Disable the divider between each tab
        mTabHost.getTabWidget().setDividerDrawable(null);
        
        List<AppConfigData.AppMenuData> menuDatas = data.getSubItems();
        // Tab tags are the loop index, so they stay unique even when ids that match no case below
        // leave gaps in the tabs.
        for (int i = 0; i < menuDatas.size(); i++) {
            AppConfigData.AppMenuData menuDataItem = menuDatas.get(i);
            String menuId = menuDataItem.getId();
            // Each tab gets its own indicator view, sized from the textSize_level4 dimension in
            // pixels.
            TabItemTextView mTabItem = new TabItemTextView(this);
            mTabItem.setText(menuDataItem.getTitle());
            // 字号大小
            mTabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.textSize_level4));
            Bundle bundle = new Bundle();
            if ("1033".equals(menuId)) {
                // 买房车
                bundle.putString("extra_data", "buy_lift");
                mTabHost.addTab(
                        mTabHost.newTabSpec(String.valueOf(i))
                                .setIndicator(mTabItem), MotorHomesFragment.class,
                        bundle);
            } else if ("1034".equals(menuId)) {
                // 房车租赁
                bundle.putString("extra_data", "lease_lift");
                mTabHost.addTab(
                        mTabHost.newTabSpec(String.valueOf(i))
                                .setIndicator(mTabItem), MotorHomeAndCampFragment.class,
                        bundle);
            } else if ("1035".equals(menuId)) {
                // 露营地
                bundle.putString("extra_data", "camping_lift");
                mTabHost.addTab(
                        mTabHost.newTabSpec(String.valueOf(i))
                                .setIndicator(mTabItem), MotorHomeAndCampFragment.class,
                        bundle);
            }
            
        }
    }
}
