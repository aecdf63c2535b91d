/*
 * Drives a three-level province, city and region picker with one header tab per level and a shared
 * panel. The panel shows the list for whichever tab was clicked. Picking a row at one level
 * reloads the lists below it: each reloaded list starts at its first row, or at -1 when it gets
 * null data. The three tab texts are then rewritten, and any OnDataChangedListener gets the level
 * number and a map of the current choices. The choices live both in the holders' adapters and in
 * the selectedProvince, selectedCity and selectedRegion fields, and each handler keeps the two in
 * step.
 */
package com.meltazo.widget.dropdownselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.entity.City;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.entity.Root;
import com.meltazo.utils.PublicUtils;

import java.util.HashMap;
import java.util.List;

public class DropdownSelector extends LinearLayout {

	/**
	 * Equal to the tab layout ids, so callers can match them against clicked views.
	 */
	public static final int CATEGORY1 = R.id.rl_category1;
	public static final int CATEGORY2 = R.id.rl_category2;
	public static final int CATEGORY3 = R.id.rl_category3;
	
	TextView mCategoryTv1;
	TextView mCategoryTv2;
	TextView mCategoryTv3;
	RelativeLayout mCategoryLl1;
	RelativeLayout mCategoryLl2;
	RelativeLayout mCategoryLl3;
	/**
	 * Arrow for each tab: index i belongs to category i + 1.
	 */
	ImageView[] mImageIndicatorList = new ImageView[3];
	RelativeLayout mContent;
	
	/**
	 * 1 to 3 while that tab's panel is open, -1 after hideContent.
	 */
	int mSelectedCategory = -1;
	/** data changed listener */
	OnDataChangedListener mOnDataChangedListener = null;
	
	/**
	 * list holder
	 */
	ProvinceListHolder mProvinceProvinceListHolder;
	CityListHolder mCityListHolder;
	RegionListHolder mRegionListHolder;
	/**list item click listener*/
	AdapterView.OnItemClickListener mProvinceItemClickListener;
	AdapterView.OnItemClickListener mCityItemClickListener;
	AdapterView.OnItemClickListener mRegionItemClickListener;
	/**area data loaded from assets*/
	Root mAreaData;
	List<Province> provinceList;
	List<City> cityList;
	List<Region> regionList;
	/**current select item data*/
	Province selectedProvince;
	City selectedCity;
	Region selectedRegion;
	
	
	public DropdownSelector(Context context) {
        super(context);
        initView(context, null);
    }

    public DropdownSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DropdownSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }
    
    private void initView(final Context context, AttributeSet attrs) {
		// Inflates the header tabs and the panel into this layout itself.
		inflate(context, R.layout.dropdown_selector_layout, this);
		// three categories
		mCategoryTv1 = (TextView) findViewById(R.id.tv_category1);
		mCategoryTv2 = (TextView) findViewById(R.id.tv_category2);
		mCategoryTv3 = (TextView) findViewById(R.id.tv_category3);
		
		mCategoryLl1 = (RelativeLayout) findViewById(R.id.rl_category1);
		mCategoryLl2 = (RelativeLayout) findViewById(R.id.rl_category2);
		mCategoryLl3 = (RelativeLayout) findViewById(R.id.rl_category3);
		
		mImageIndicatorList[0] = (ImageView) findViewById(R.id.iv_indicator1);
		mImageIndicatorList[1] = (ImageView) findViewById(R.id.iv_indicator2);
		mImageIndicatorList[2] = (ImageView) findViewById(R.id.iv_indicator3);
		
		//pop window content  container
		mContent = (RelativeLayout) findViewById(R.id.rl_dropdown_selector_content);
        //Fill model data
		initDataList();
		//pop window content
		mProvinceProvinceListHolder = new ProvinceListHolder(context);
		// Each holder is filled once here from initDataList's lists; clicks refill them later.
		mProvinceProvinceListHolder.refreshView(provinceList);
		mCityListHolder = new CityListHolder(context);
		mCityListHolder.refreshView(cityList);
		mRegionListHolder = new RegionListHolder(context);
		mRegionListHolder.refreshView(regionList);
		//close pop window click listener
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideContent();
			}
		});
    }

    @Override
    protected void onFinishInflate() {
        // The framework calls this after inflating the widget from XML.
        super.onFinishInflate();
        //Default text and data
        handleCategory1ItemClicked(null, null, -1, 0);
        //Category UI click event
		mCategoryLl1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleCategoryClicked(1);
			}
		});
		mCategoryLl2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleCategoryClicked(2);
			}
		});
		mCategoryLl3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleCategoryClicked(3);
			}
		});
		//Listbox event handling
        mProvinceItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleCategory1ItemClicked(parent, view, position, id);
                hideContent();
            }
        };
        mCityItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleCategory2ItemClicked(parent, view, position, id);
                hideContent();
            }
        };
        mRegionItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	handleCategory3ItemClicked(parent, view, position, id);
                hideContent();
            }
        };
        
		// Attached last, after the listeners above exist.
		mProvinceProvinceListHolder.setOnItemClickListener(mProvinceItemClickListener);
		mCityListHolder.setOnItemClickListener(mCityItemClickListener);
		mRegionListHolder.setOnItemClickListener(mRegionItemClickListener);
    }
    
	private void showOrHideDropdownList(int category) {
		// Example: tab 2 open and tab 2 clicked closes the panel; tab 3 clicked while tab 2 is
		// open switches to tab 3 without closing.
		if (mSelectedCategory == category) {
			if (mContent.getVisibility() == View.VISIBLE) {
				hideContent();
			} else {
				showContent(category);
			}
		} else {
			showContent(category);
		}
	}

	private void handleCategoryClicked(int category) {
		// Clears the previous list so the panel holds only the chosen level's view.
		mContent.removeAllViews();
		switch (category) {
		case 1:
			mContent.addView(mProvinceProvinceListHolder.getRootView());
			break;
		case 2:
			mContent.addView(mCityListHolder.getRootView());
			break;
		case 3:
			mContent.addView(mRegionListHolder.getRootView());
			break;
		}
		showOrHideDropdownList(category);
	}

	private void handleCategory1ItemClicked(AdapterView<?> parent, View view, int position, long id) {
		// Skipped in the layout editor, where initDataList loaded nothing.
		if(!isInEditMode()){
			// Toggle rule of the holder: clicking the selected province clears it.
			mProvinceProvinceListHolder.setSelectedPosition(position);
			selectedProvince = mProvinceProvinceListHolder.getSelectedData();
			if (selectedProvince != null) {
				// refreshView selects the first city, so the region list comes from that city.
				cityList = selectedProvince.getCity();
				mCityListHolder.refreshView(cityList);
				selectedCity = mCityListHolder.getSelectedData(); 
				regionList = selectedCity.getRegion();
			} else {
				// With no province, the city and region lists are emptied, so both levels fall
				// back to -1.
				cityList = null;
				regionList = null;
				mCityListHolder.refreshView(cityList);
				selectedCity = mCityListHolder.getSelectedData();
			}
			// Runs on both branches so the region holder always matches regionList.
			mRegionListHolder.refreshView(regionList);
			selectedRegion = mRegionListHolder.getSelectedData();
        	
        	// All three tabs are rewritten because a province change resets the two lower levels.
        	mCategoryTv1.setText(mProvinceProvinceListHolder.getDisplayData());
        	mCategoryTv2.setText(mCityListHolder.getDisplayData());
        	mCategoryTv3.setText(mRegionListHolder.getDisplayData());
        	/** notify the data changed listener */
			if(mOnDataChangedListener != null){
				// view is null for the default call from onFinishInflate.
				mOnDataChangedListener.onDataChanged(view, 1, getCurrentSeletedData());
			}
		}
	}
	
	private void handleCategory2ItemClicked(AdapterView<?> parent, View view, int position, long id){
		// Changes only the city and region levels; the province stays as it is.
		mCityListHolder.setSelectedPosition(position);
    	mCategoryTv2.setText(mCityListHolder.getDisplayData());
		selectedCity = mCityListHolder.getSelectedData();
		if (selectedCity != null) {
			// A deselected city leaves the region list empty, so its tab shows the ALL label.
			regionList = selectedCity.getRegion();
		} else {
			regionList = null;
		}
		mRegionListHolder.refreshView(regionList);
    	mCategoryTv3.setText(mRegionListHolder.getDisplayData());
		selectedRegion = mRegionListHolder.getSelectedData();
		/** notify the data changed listener */
		if(mOnDataChangedListener != null){
			mOnDataChangedListener.onDataChanged(view, 2, getCurrentSeletedData());
		}
	}
	
	private void handleCategory3ItemClicked(AdapterView<?> parent, View view, int position, long id){
		// The lowest level, so nothing below needs refreshing.
		mRegionListHolder.setSelectedPosition(position);
    	mCategoryTv3.setText(mRegionListHolder.getDisplayData());
		selectedRegion = mRegionListHolder.getSelectedData();
		/** notify the data changed listener */
		if(mOnDataChangedListener != null){
			mOnDataChangedListener.onDataChanged(view, 3, getCurrentSeletedData());
		}
	}

	/**
	 * Load the area data from assets, skipped in edit mode
	 */
	public void initDataList() {
		if(!isInEditMode()){
			// Expects at least one province whose first city exists, since the next two lines read
			// index 0 of each list.
			mAreaData = PublicUtils.loadAreaDataFromAssets(getContext());
			provinceList = mAreaData.getProvince();
			cityList = provinceList.get(0).getCity();
			regionList = cityList.get(0).getRegion();
		}
	}
	
	/**
	 * get current seleted data from DropdownSelector
	 */
	public HashMap<String, Object> getCurrentSeletedData(){
		// A new map per call under the keys province, city and region; a level with no choice maps
		// to null.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("province", selectedProvince);
		data.put("city", selectedCity);
		data.put("region", selectedRegion);
		return data;
	}
	
	public void showContent(int category) {
		mSelectedCategory = category;
		mContent.setVisibility(View.VISIBLE);
		// Category 1 to 3 maps to arrow index 0 to 2; e.g. category 2 highlights index 1 and
		// resets the others.
		for (int i = 0; i < 3; i++) {
			if (category == i + 1) {
				mImageIndicatorList[i].setImageResource(R.drawable.yellow_triangle);
			} else {
				mImageIndicatorList[i].setImageResource(R.drawable.black_triangle_down);
			}
		}
		
		// adjust the height of the view to make sure it can fill the available blank space of the parent
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		setLayoutParams(layoutParams);
		// Redraws after the visibility and height change.
		invalidate();
	}
	
	public void hideContent() {
		// Reset to -1 so the next tab click always opens its panel.
		mSelectedCategory = -1;
		mContent.setVisibility(View.GONE);
		mImageIndicatorList[0].setImageResource(R.drawable.black_triangle_down);
		mImageIndicatorList[1].setImageResource(R.drawable.black_triangle_down);
		mImageIndicatorList[2].setImageResource(R.drawable.black_triangle_down);
		
		// shrink the view back to wrap its content
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		setLayoutParams(layoutParams);
		invalidate();
	}
	
	/**
	 * monitor options and data selected
	 * @param listener
	 */
	public void setOnDataChangedListener(OnDataChangedListener listener){
		mOnDataChangedListener = listener;
	}
	
	/**
	 * monitor options and data selected
	 */
	public interface OnDataChangedListener {        
		 /**
		  * category is 1, 2 or 3 for the level whose row was picked; data is the map from
		  * getCurrentSeletedData.
		  */
		 void onDataChanged(View view, int category, HashMap<String, Object> data);
    }
	
}
