/*
 * Sub-menu screen for one main-menu entry taken from the application's config data. The entry is
 * chosen by the "position" intent extra; its title fills the title bar and its sub-items become
 * the list, minus store-only items for members marked as non-stores. A tap dispatches on the
 * item's URL type and, for type "3", on its menu id to a matching activity, falling back to an
 * image placeholder screen that gets the item's image URL, phone and title.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cybezo.R;
import com.meltazo.adapter.SecondLevelMenuAdapter;
import com.meltazo.bean.AppConfigData;
import com.meltazo.bean.MemberInfo;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SecondLevelMenuActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "SecondLevelMenuActivity";
	private SecondLevelMenuAdapter secondLevelMenuAdapter;
	/**
	 * Filled once by setupData before the adapter is built; the adapter reads from this list.
	 */
	private ArrayList<AppConfigData.AppMenuData> menuItemList = new ArrayList<AppConfigData.AppMenuData>();
	private ListView lv_second_level_menu;
	/**
	 * Stays -1 when the launching intent has no "position" extra.
	 */
	private int positionInMainMenu = -1;
	private String tile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_second_level_menu);
		initViews();
	}

	private void initViews() {
		// setupData must run first because the title bar and the adapter below use the title and
		// item list it fills.
		setupData();
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_second_level_menu);
		titleBar.setLeftButton(R.drawable.ic_title_back, this);
		titleBar.setTitleText(tile);
		lv_second_level_menu = (ListView) findViewById(R.id.lv_second_level_menu);
		secondLevelMenuAdapter = new SecondLevelMenuAdapter(this, this.menuItemList);
		lv_second_level_menu.setAdapter(secondLevelMenuAdapter);
		lv_second_level_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String type = secondLevelMenuAdapter.getItem(position).getUrlType();
				// Type "3" items open native screens chosen by menu id; any id not listed falls
				// through to the placeholder screen.
				if ("3".equals(type)) {
					String menuId = secondLevelMenuAdapter.getItem(position).getId();
					if ("1019".equals(menuId)) {
						startActivity(new Intent(SecondLevelMenuActivity.this, PublicInterestActivity.class));
					} else if ("1021".equals(menuId)) {
						startActivity(new Intent(SecondLevelMenuActivity.this, ElectronicCouponsActivity.class));
					} else if ("1022".equals(menuId)) {
						Intent crowdfunding = new Intent(SecondLevelMenuActivity.this, CrowdfundingActivity.class);
						List<AppConfigData.AppMenu> mainMenu = ((CzbApplication) getApplication()).getConfigData().getMainMenuArray();
						// The loop does not stop at the first match, so the last main-menu index
						// whose id is "1022" is passed as "position"; if none matches, the extra
						// is left unset.
						for (int i = 0; i < mainMenu.size(); i++) {
							if ("1022".equals(mainMenu.get(i).getId())) {
								crowdfunding.putExtra("position", i);
							}
						}
						startActivity(crowdfunding);
					} else if ("1001".equals(menuId)) {
						callBuyOilCad();
					} else if ("1024".equals(menuId)) {
						startActivity(new Intent(SecondLevelMenuActivity.this, ConsumeCouponsActivity.class));
					} else if ("1025".equals(menuId)) {
						callCarInsurance();
					} else if ("1018".equals(menuId)) {
						// Ids 1018, 1017 and 1016 map to class ids 1, 2 and 3; 1015 uses the
						// review variant with class id 4.
						callMemberActivities(secondLevelMenuAdapter.getItem(position), 1);
					} else if ("1017".equals(menuId)) {
						callMemberActivities(secondLevelMenuAdapter.getItem(position), 2);
					} else if ("1016".equals(menuId)) {
						callMemberActivities(secondLevelMenuAdapter.getItem(position), 3);
					} else if ("1015".equals(menuId)) {
						callMemberActivitiesReview(secondLevelMenuAdapter.getItem(position), 4);
					} else {
						Intent intent = new Intent(SecondLevelMenuActivity.this, ImagePlaceHolderActivity.class);
						Bundle data = new Bundle();
						data.putString("imageurl", secondLevelMenuAdapter.getItem(position).getImageUrl());
						data.putString("tel", secondLevelMenuAdapter.getItem(position).getTelString());
						data.putString("title", secondLevelMenuAdapter.getItem(position).getTitle());
						intent.putExtras(data);
						startActivity(intent);
					}
				} else if ("2".equals(type)) {
					// Type "2" items open a mall page with the item's URL and title.
					Intent i = new Intent(SecondLevelMenuActivity.this, MallActivity.class);
					i.putExtra("url", secondLevelMenuAdapter.getItem(position).getUrl());
					i.putExtra("title", secondLevelMenuAdapter.getItem(position).getTitle());
					startActivity(i);
				} else if ("1".equals(type)) {
					// For type "1" only id "1001" is handled; other type "1" items do nothing on
					// tap.
					if (secondLevelMenuAdapter.getItem(position).getId().equalsIgnoreCase("1001")) {
						callBuyOilCad();
					}
				}
			}
		});
		secondLevelMenuAdapter.notifyDataSetChanged();
	}

	public void setupData() {
		positionInMainMenu = this.getIntent().getIntExtra("position", -1);
		final CzbApplication application = (CzbApplication) getApplication();
		// positionInMainMenu indexes the main-menu list directly, so the caller has to pass a
		// valid index.
		final AppConfigData.AppMenu data = application.getConfigData().getMainMenuArray().get(positionInMainMenu);
		tile = data.getTitle();
		List<AppConfigData.AppMenuData> menuDatas = data.getSubItems();
		MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
		// An item is left out only when member info exists, its is_store is non-empty and equal to
		// "0", and the item's is_store is "1"; with no member info every item is kept.
		for (AppConfigData.AppMenuData menu : menuDatas) {
			// store-only items are hidden from members who are not stores
			if (memberInfo != null && !StringUtils.isEmpty(memberInfo.getIs_store()) && memberInfo.getIs_store().equals("0") && "1".equals(menu.getIs_store())) {
			} else {
				menuItemList.add(menu);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_titlebar_left:
			this.finish();
			break;
		}
	}

	private void callBuyOilCad() {
		Intent i = new Intent(SecondLevelMenuActivity.this, OilCardListActivity.class);
		startActivity(i);
	}

	private void callCarInsurance() {
		Intent i = new Intent(SecondLevelMenuActivity.this, CarInsuranceActivity.class);
		startActivity(i);
	}

	private void callMemberActivities(AppConfigData.AppMenuData item, int classId) {
		Intent intent = new Intent(SecondLevelMenuActivity.this, MemberActivitiesListActivity.class);
		intent.putExtra("title", item.getTitle());
		// The type string comes from the id: "1018" gives "party", "1017" gives "driving", and any
		// other id, such as "1016", gives "meeting".
		intent.putExtra("type", "1018".equals(item.getId()) ? "party" : "1017".equals(item.getId()) ? "driving" : "meeting");
		intent.putExtra("class_id", classId);
		startActivity(intent);
	}

	private void callMemberActivitiesReview(AppConfigData.AppMenuData item, int classId) {
		Intent intent = new Intent(SecondLevelMenuActivity.this, MemberActivitiesListActivity.class);
		intent.putExtra("title", item.getTitle());
		// Unlike callMemberActivities, "type" here is the int 2 rather than a string.
		intent.putExtra("type", 2);
		intent.putExtra("class_id", classId);
		startActivity(intent);
	}
}
