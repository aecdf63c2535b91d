/*
 * Builds a tabbed screen for one entry of the app's main menu. The entry is picked by the
 * "position" intent extra from the menu list held in the application's config data. The entry's
 * title goes into the toolbar. Each of its sub-items becomes a tab hosting CrowdFundingFragment,
 * with a category string in the fragment arguments chosen from the sub-item's id.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.AppConfigData;
import com.meltazo.main.fragment.CrowdFundingFragment;
import com.meltazo.utils.CzbApplication;
import com.meltazo.widget.TabItemTextView;

import java.util.List;

public class CrowdfundingActivity extends BaseActivity{
	/**Tab容器**/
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
    
	 // Instance state is deliberately not saved.
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	 }

	private void initView(){
        mTabHost = (FragmentTabHost) findViewById(R.id.fth_tabs);
        // setup must run before any addTab call; fl_container is where the selected tab's fragment
        // is placed.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_container);
        mTabHost.getTabWidget().setDividerDrawable(null);
		CzbApplication application = (CzbApplication)getApplication();
		// The caller must supply "position"; the -1 default is not a valid index for get() on the
		// menu list.
		int positionInMainMenu = getIntent().getIntExtra("position", -1);
		AppConfigData.AppMenu data = application.getConfigData().getMainMenuArray().get(positionInMainMenu);
		
		
		TextView title = (TextView) findViewById(R.id.tv_second_level_tb_title);
		title.setText(data.getTitle());
		
		View backButton = (View) findViewById(R.id.ib_second_level_tb_back);
		backButton.setOnClickListener(this);
		
		findViewById(R.id.second_level_tb_icon).setBackgroundResource(R.drawable.ic_house_car_collect_normal);
		
		List<AppConfigData.AppMenuData> menuDatas = data.getSubItems();
		 for (int i=0;i<menuDatas.size();i++) {
			 AppConfigData.AppMenuData menuDataItem = menuDatas.get(i);
			 String menuId = menuDataItem.getId();
	        	
			 TabItemTextView mTabItem = new TabItemTextView(this);
			 mTabItem.setText(menuDataItem.getTitle());
			 // getDimensionPixelSize already returns pixels, so the size is applied with
			 // COMPLEX_UNIT_PX to avoid scaling it a second time.
			 mTabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.textSize_level4));
			 Bundle args = new Bundle();
			 
			 // Only the ids 1026 to 1029 map to a category; any other sub-item gets an empty
			 // Bundle, so its fragment receives no "extra_data".
			 if("1026".equals(menuId)){
				 args.putString("extra_data", "car_crowd_funding");
			 }else if("1027".equals(menuId)){
				 args.putString("extra_data", "yacht_crowd_funding");
			 }else if("1028".equals(menuId)){
				 args.putString("extra_data", "camping_crowd_funding");
			 }else if("1029".equals(menuId)){
				 args.putString("extra_data", "fund_crowd_funding");
			 }
			 
			 // Tab tags are the loop index as a string, such as "0" and "1", so they stay unique
			 // even if two sub-items share an id.
			 mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mTabItem), CrowdFundingFragment.class, args);
        }
     }
}
