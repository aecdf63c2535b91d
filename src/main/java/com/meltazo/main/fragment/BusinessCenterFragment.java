/*
 * Builds a store browsing screen with a top banner, area and category filter buttons, and two
 * store sections, all filled from five HTTP requests. onCreateView calls loadData, which sends the
 * filter-property request and three home-list requests (positions 1 to 3). Each callback stores
 * its result in a field and posts an empty message to mHandler, which makes every view change.
 * Only after the filter properties arrive does the handler pick an area and then request the store
 * list, so that request can carry the chosen area and category. Click listeners open either the
 * company list with the current filters or a company detail screen.
 */
package com.meltazo.main.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cybezo.R;
import com.meltazo.bean.Banner;
import com.meltazo.bean.FilterProperties;
import com.meltazo.bean.ProjectHomeItem;
import com.meltazo.bean.Store;
import com.meltazo.bean.req.GetFilterPropertiesListReq;
import com.meltazo.bean.req.ProjectHomeListReq;
import com.meltazo.bean.req.StoreListReq;
import com.meltazo.bean.resp.ProjectHomeListResp;
import com.meltazo.bean.resp.PropertiesFilterResp;
import com.meltazo.bean.resp.StoreListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.main.BaseFragment;
import com.meltazo.main.CompanyDetailActivity;
import com.meltazo.main.CompanyListActivity;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.view.SectionTitleView;
import com.meltazo.widget.BannerView;
import com.meltazo.widget.DropdownListDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BusinessCenterFragment extends BaseFragment {

    private static final String TAG = "BCFragment";
    /**
     * Message codes posted to mHandler once a request's data is stored; the banner, recommend and
     * nearest codes pair with home-list positions 1, 2 and 3 in loadData.
     */
    private static final int GET_PROPERTIES_LIST_FINISH_MSG = 1;
    private static final int GET_BANNER_LIST_FINISH_MSG = 2;
    private static final int GET_ACTIVITY_LIST_FINISH_MSG = 3;
    private static final int GET_RECOMMEND_BANNER_FINISH_MSG = 4;
    private static final int GET_NEAREST_BANNER_FINISH_MSG = 5;
    /**
     * Request code passed with every startActivityForResult call that opens a company detail.
     */
    private static final int RC_PROJECT_DETAIL = 1;

    private BannerView mBannerView;
    private  int screenWidth;

    /**
     * Sent as project_type on the filter and home-list requests and as the type extra to the
     * company list; nothing in this class changes it.
     */
    private String mActivityType = "store_lbs"; // 活动类型
    /**
     * Either empty or "2", fixed in onCreate. It selects the image set in updateSection, enables
     * the category dropdown, and is the fallback category for the store-list request and the
     * company list.
     */
    private String mCategoryId = "";//类别id
    private Button mAreaSelector;
    private Button mCategorySelector;
    /**
     * Display names for the two dropdowns. Index i matches index i of the area or category list in
     * mFilterProperties, because both are filled in the same order with no entries skipped. A
     * dropdown position can therefore index straight into getArea_list or getCate_list.
     */
    private List<String> mAreaList = new ArrayList<String>();
    private List<String> mCategoryList = new ArrayList<String>();
    private DropdownListDialog dropdownListDialog;
    private DropdownListDialog categoryListDialog;

    private SectionTitleView mSectionTitleView1;
    private SectionTitleView mSectionTitleView2;
    private SectionTitleView mSectionTitleView3;
    private LinearLayout mSection1;
    private LinearLayout mSection2;
    private LinearLayout mSection3;
    private LinearLayout mHeaderDataPanel;
    private Button mBtnMore;

    private List<Store> mStoreList;
    private FilterProperties mFilterProperties;
    /**
     * Home-list results stored at request position minus one: slot 0 feeds the top banner, slot 1
     * the recommended section and slot 2 the nearest section.
     */
    private List<ProjectHomeItem> mHomeList[] = new ArrayList[3]; // 活动banner列表
    /**
     * Chosen area and category maps, read by the keys area_id and cate_id; while null, the
     * matching intent extra or request field is left out.
     */
    private HashMap<String,String> mCurrentAreaInfo;
    private HashMap<String,String> mCurrentCategory;
    /**
     * Dropdown index of mCurrentCategory, passed on as cate_index; stays -1 until a category is
     * picked from the dropdown.
     */
    private int mCurrentCategoryIndex=-1;
    private BDLocation mBDLocation;
    private ImageView mSection1ImageView;
    private  ImageLoader mImageLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断是否是汽车维修
        Bundle args = getArguments();
        // Only an argument value of 3 switches the screen to category "2"; any other value, or no
        // argument, leaves the category empty.
        if(args!=null && args.containsKey("extra_int")){
            int itemType = args.getInt("extra_int");
            if(itemType == 3){
                mCategoryId = "2";
            }
        }
        // Used only to size the banner, so rotation after onCreate does not resize it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Kept across onCreateView calls, so the same view tree, with its listeners and loaded images,
     * is returned when the fragment's view is recreated.
     */
    private View layout;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if(layout == null) {
            layout = inflater.inflate(R.layout.fragment_car_maintenance, null);
            initViews(layout);
        }else{
            // A view that still has a parent cannot be attached again, so the cached layout is
            // first detached from the container it had before.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if(parent != null){
                parent.removeView(layout);
            }
        }
        // Runs on every view creation, so each recreation sends all five requests again against
        // the cached views.
        initImageLoader();
        loadData();
        return layout;
    }

    private void loadData(){
        // Location is read once per load. A null location makes area auto-selection fall back to
        // the first area and leaves the store request without coordinates.
        mBDLocation = ((CzbApplication)getActivity().getApplication()).getCurrentLocation();
        // Only the filter request chains on to the store-list request; the three home-list
        // requests run independently and may finish in any order.
        getFilterPropertiesData(); // 获取筛选条件
        getHomeListData(1,GET_BANNER_LIST_FINISH_MSG);  // 广告banner
        getHomeListData(2,GET_RECOMMEND_BANNER_FINISH_MSG);  // 推荐广告
        getHomeListData(3,GET_NEAREST_BANNER_FINISH_MSG);  // 附近商家广告
    }

    private void initViews(View layout) {

        mBannerView = (BannerView) layout.findViewById(R.id.bv_second_level);
        mBannerView.initialize(getFragmentManager(), 3.0F);
        ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
        // Fallback params for a banner that has none yet, so the height below can still be
        // applied.
        if(lp==null){
            lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The banner is one third of the screen width high; for example, 1080 px wide gives 360
        // px.
        lp.height = screenWidth/3;
        mBannerView.setLayoutParams(lp);
        mHeaderDataPanel = (LinearLayout) layout.findViewById(R.id.ll_header_data_panel);

        // A click maps the position into getArea_list. mAreaList is only filled after
        // mFilterProperties is set, so an item can only be clicked once that list exists.
        dropdownListDialog = new DropdownListDialog(getActivity(), mAreaList, new DropdownListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialog, String itemString, int position) {
                mCurrentAreaInfo= mFilterProperties.getArea_list().get(position);
                mAreaSelector.setText(itemString);
                dialog.dismiss();
            }
        });
        // Keeps both the category map and its position, because mGotoStoreListener forwards the
        // position as cate_index.
        categoryListDialog = new DropdownListDialog(getActivity(), mCategoryList,new DropdownListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialog, String itemString, int position) {
                mCurrentCategory= mFilterProperties.getCate_list().get(position);
                mCurrentCategoryIndex = position;
                mCategorySelector.setText(itemString);
                dialog.dismiss();
            }
        });
        // Tapping outside either dropdown closes it without changing the selection.
        dropdownListDialog.setCanceledOnTouchOutside(true);
        categoryListDialog.setCanceledOnTouchOutside(true);

        // The buttons are assigned after the dialogs are built; the dialog callbacks only use them
        // on click, by which time they are set.
        mAreaSelector = (Button) layout.findViewById(R.id.bt_area_selector);
        mAreaSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropdownListDialog.showAndAlign(v);
            }
        });
        mCategorySelector = (Button) layout.findViewById(R.id.bt_category_selector);
        mCategorySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryListDialog.showAndAlign(v);
            }
        });

        mSectionTitleView1 = (SectionTitleView) layout.findViewById(R.id.ll_section1_title);
        mSectionTitleView2 = (SectionTitleView) layout.findViewById(R.id.ll_section2_title);
        mSectionTitleView3 = (SectionTitleView) layout.findViewById(R.id.ll_section3_title);
        mSection1 = (LinearLayout) layout.findViewById(R.id.ll_section1_list);
        mSection2 = (LinearLayout) layout.findViewById(R.id.ll_section2_list);
        mSection3 = (LinearLayout) layout.findViewById(R.id.ll_section3_list);
        mBtnMore = (Button) layout.findViewById(R.id.btn_second_level_more);
        // The more button and the filter_edit view both open the company list with whatever
        // filters are current at click time.
        mBtnMore.setOnClickListener(mGotoStoreListener);

        // Inflates the two section cards before any data arrives. The later update methods look up
        // image views inside them, so this must run before any handler message.
        updateSection();
        layout.findViewById(R.id.filter_edit).setOnClickListener(mGotoStoreListener);
    }

    private void updateBanner(){
        // Rebuilds from slot 0 on each call, turning each home item into a Banner of type 0 with
        // the item's url and image name; a null slot leaves the banner empty.
        mBannerView.clear();
        if(mHomeList[0]!= null) {
            int size = mHomeList[0].size();
            List<Banner> data = new ArrayList<Banner>();
            for (int i = 0; i < size; i++) {
                Banner banner = new Banner();
                banner.setUrl(mHomeList[0].get(i).getUrl());
                banner.setImage_name(mHomeList[0].get(i).getImage_name());
                banner.setType(0);
                data.add(banner);
            }
            mBannerView.addData(data);
        }
    }

    /**
     * A no-argument Handler uses the looper of the thread that creates the fragment. Network
     * callbacks only set fields and send empty messages, and all view changes happen in
     * handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PROPERTIES_LIST_FINISH_MSG:
                    // Without properties both selectors are hidden, yet the store list is still
                    // requested, then with no area and no picked category.
                    if (mFilterProperties!=null){
                        mAreaList.clear();
                        List<HashMap<String,String>> areaList = mFilterProperties.getArea_list();
                        if (areaList != null) for (HashMap<String,String> areaProperty : areaList) {  //依次读取里面的每个元素
                            mAreaList.add(areaProperty.get("area_name"));
                        }
                        // The area button stays visible only with two or more areas; with one or
                        // none it is hidden, no area is chosen and area_id is left out of later
                        // requests.
                        if(mAreaList.size()>1){
                            autoSelectedCurrentPosition();
                        }else{
                            mAreaSelector.setVisibility(View.GONE);
                        }

                        // 汽车维修时读取类别列表
                        if(!StringUtils.isEmpty(mCategoryId)){
                            mCategoryList.clear();
                            List<HashMap<String,String>> cateList = mFilterProperties.getCate_list();
                            if(cateList !=null) {
                                for (HashMap<String, String> cateProperty : cateList) {
                                    mCategoryList.add(cateProperty.get("cate_name"));
                                }
                            }
                            if(mCategoryList.size()<1){
                                mCategorySelector.setVisibility(View.GONE);
                            }
                        }else{
                            mCategorySelector.setVisibility(View.GONE);
                        }
                    }else{
                        mAreaSelector.setVisibility(View.GONE);
                        mCategorySelector.setVisibility(View.GONE);
                    }
                    // Runs after area selection, so the store request carries the area that
                    // autoSelectedCurrentPosition chose.
                    getActivityListData();
                    break;
                case GET_BANNER_LIST_FINISH_MSG:
                    updateBanner();
                    break;
                case GET_RECOMMEND_BANNER_FINISH_MSG:
                    updateRecommendSectionBanner();
                    break;
                case GET_NEAREST_BANNER_FINISH_MSG:
                    updateNearestSectionBanner();
                    break;
                case GET_ACTIVITY_LIST_FINISH_MSG:
                    updateActivitySection();
                    break;
            }
        }
    };

    /**
     * Opens the company list with the current filters: the type, the area id if one is chosen, and
     * the category id and index if one is picked.
     */
    private View.OnClickListener mGotoStoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), CompanyListActivity.class);
            i.putExtra("type", mActivityType);
            if(mCurrentAreaInfo!=null) {
                i.putExtra("area_id", mCurrentAreaInfo.get("area_id")); // 地区属性id
            }
            if(mCurrentCategory!=null) {
                i.putExtra("cate_id", mCurrentCategory.get("cate_id")); // 类别属性id
                i.putExtra("cate_index",mCurrentCategoryIndex);

            }else if(mCategoryId.equals("2")){
                i.putExtra("cate_id", "2"); // 类别属性id
            }
            // mCategoryList is filled only when mFilterProperties is non-null, so the category
            // list read here comes from loaded properties.
            if(mCategoryList!=null && !mCategoryList.isEmpty()) {
                // 传递列表显示数据
                i.putExtra("cate", mFilterProperties.getCate_list());
            }
            getActivity().startActivity(i);
        }
    };

    private View.OnClickListener mGotoStoreDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is a home item's url, set by the section banner updates. It is matched
            // against loaded store ids so that the full Store can be passed; with no match, only
            // the id string is sent.
            if(v.getTag()!=null){
                String storeId = (String) v.getTag();
                if(mStoreList!=null && mStoreList.size()>0){
                    for (Store store : mStoreList) {
                        if (store.store_id.equals(storeId)) {
                            gotoCompanyDetail(store);
                            return;
                        }
                    }
                }
                gotoCompanyDetail(storeId);
            }
        }
    };

    // 自动选择所选地区
    private void  autoSelectedCurrentPosition(){
        if(mFilterProperties != null){
            if(mBDLocation!=null){
                String currentCity = mBDLocation.getCity();
                Log.d(TAG,"当前市为："+currentCity);
                String defaultStr = null;
                int defaultIndex = -1;
                int size = mAreaList.size();
                String areaStrItem = null;
                for (int i = 0; i < size;i++) {  //依次读取里面的每个元素
                    areaStrItem = mAreaList.get(i);
                    // A null city never matches, so only the fallback label or the first entry can
                    // be chosen.
                    if(currentCity != null && areaStrItem.contains(currentCity)){ // 如果包含
                        mCurrentAreaInfo= mFilterProperties.getArea_list().get(i);
                        mAreaSelector.setText(areaStrItem);
                        return;
                    }else if (areaStrItem.contains("全国")){
                        defaultStr = areaStrItem;
                        defaultIndex = i;
                    }
                }
                if(defaultStr!=null) {
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(defaultIndex);
                    mAreaSelector.setText(defaultStr);
                }else{
                    // 否则使用第一个
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                    mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                }
            }else{// 否则使用第一个
                // With no location, the first area is taken whenever the list exists.
                if(mFilterProperties.getArea_list() != null) {
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                    mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                }
            }
        }
    }

    /**
     * Inflates one section card into each of the first two sections and titles them; the third
     * section's title is hidden and its list is left empty.
     */
    private void updateSection(){
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View sectionItem1 = layoutInflater.inflate(R.layout.layout_section_style4,null);
        mSectionTitleView1.setText(R.string.str_recommended_shop);
        ((TextView)sectionItem1.findViewById(R.id.tv_section_type)).setText(R.string.str_recommended_shop);
        mSection1.addView(sectionItem1);
        mSectionTitleView2.setText(R.string.str_nearest_shop);
        View sectionItem2 = layoutInflater.inflate(R.layout.layout_section_style4,null);
        mSection2.addView(sectionItem2);
        ((TextView)sectionItem2.findViewById(R.id.tv_section_type)).setText(R.string.str_nearest_shop);

        mSectionTitleView3.setVisibility(View.GONE);

        ImageView image1 = (ImageView)mSection1.findViewById(R.id.iv_section_desc_image);
        image1.setOnClickListener(mGotoStoreListener);
        ImageView image2 = (ImageView)mSection2.findViewById(R.id.iv_section_desc_image);
        image2.setOnClickListener(mGotoStoreListener);
        // The fixed category mode swaps in its own pair of section description images; both images
        // open the company list.
        if(mCategoryId.equals("2")){
            image1.setImageResource(R.drawable.ic_car_brands1);
            image2.setImageResource(R.drawable.ic_car_brands2);
        }else{
            image1.setImageResource(R.drawable.ic_car_brands);
            image2.setImageResource(R.drawable.ic_shop_brands);
        }
    }

    /**
     * Stores 0 and 1 go into section 1's two image slots, and stores 2 and 3 into section 2's;
     * with fewer stores the later slots are left untouched. Each call sets both progress bars to
     * 50.
     */
    private void updateActivitySection() {
        ImageView image1;
        mSection1ImageView = (ImageView) mSection1.findViewById(R.id.iv_section_image1);
        ProgressBar pb = (ProgressBar) mSection1.findViewById(R.id.pb_section);
        pb.setProgress(50);
        if (mStoreList != null && mStoreList.size() > 0) {
            // These image views are also filled by the section banner updates, so whichever
            // message is handled later decides the picture and the click target.
            mImageLoader.displayImage(mStoreList.get(0).live_store_logo, mSection1ImageView);
            mSection1ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Store data = mStoreList.get(0);
                    gotoCompanyDetail(data);
                }
            });
        }
        if (mStoreList != null && mStoreList.size() > 1) {
            ImageView mSection1ImageView2 = (ImageView) mSection1.findViewById(R.id.iv_section_image2);
            mImageLoader.displayImage(mStoreList.get(1).live_store_logo, mSection1ImageView2);
            mSection1ImageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Store data = mStoreList.get(1);
                    gotoCompanyDetail(data);
                }
            });
        }
        image1 = (ImageView) mSection2.findViewById(R.id.iv_section_image1);
        ProgressBar pb2 = (ProgressBar) mSection2.findViewById(R.id.pb_section);
        pb2.setProgress(50);
        if (mStoreList != null && mStoreList.size() > 2) {
            mImageLoader.displayImage(mStoreList.get(2).live_store_logo, image1);
            updateHeaderDataPanel(mStoreList.get(2));
            image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Store data = mStoreList.get(2);
                    gotoCompanyDetail(data);
                }
            });
        }
        if (mStoreList != null && mStoreList.size() > 3) {
            ImageView mSection2ImageView2 = (ImageView) mSection2.findViewById(R.id.iv_section_image2);
            mImageLoader.displayImage(mStoreList.get(3).live_store_logo, mSection2ImageView2);
            updateHeaderDataPanel(mStoreList.get(3));
            mSection2ImageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Store data = mStoreList.get(3);
                    gotoCompanyDetail(data);
                }
            });
        }
    }

    /**
     * Opens the detail screen with the whole Store as extra_data; a null store does nothing.
     */
    private void gotoCompanyDetail( Store data){
        if(data!=null){
            Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
            intent.putExtra("extra_data", data);
            startActivityForResult(intent, RC_PROJECT_DETAIL);
        }
    }

    /**
     * Opens the detail screen with only the store_id extra, for tags that match no loaded store.
     */
    private void gotoCompanyDetail( String storeId){
        if(storeId!=null){
            Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
            intent.putExtra("store_id", storeId);
            startActivityForResult(intent, RC_PROJECT_DETAIL);
        }
    }


    /**
     * Only a null store hides the header panel; any other store leaves it as it is.
     */
    private void updateHeaderDataPanel(Store item){
        if(item==null){
            mHeaderDataPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Fills section 1's two image slots from home-list slot 1, tagging each with its url for
     * mGotoStoreDetailListener.
     */
    private void updateRecommendSectionBanner() {
        List<ProjectHomeItem> item;
        ImageView image1;
        item = mHomeList[1];
        if(item != null && item.size()>0) {
            image1 = (ImageView) mSection1.findViewById(R.id.iv_section_image1);
            mImageLoader.displayImage(item.get(0).getImage_name(), image1);
            image1.setOnClickListener(mGotoStoreDetailListener);
            image1.setTag(item.get(0).getUrl());
        }
        if(item != null && item.size()>1) {
            image1 = (ImageView) mSection1.findViewById(R.id.iv_section_image2);
            mImageLoader.displayImage(item.get(1).getImage_name(), image1);
            image1.setOnClickListener(mGotoStoreDetailListener);
            image1.setTag(item.get(1).getUrl());
        }
    }

    /**
     * Same as the recommended update, but reads slot 2 and fills section 2.
     */
    private void updateNearestSectionBanner() {
        List<ProjectHomeItem> item;
        ImageView image1;
        item = mHomeList[2];
        if(item != null &&item.size()>0) {
            image1 = (ImageView) mSection2.findViewById(R.id.iv_section_image1);
            mImageLoader.displayImage(item.get(0).getImage_name(), image1);
            image1.setOnClickListener(mGotoStoreDetailListener);
            image1.setTag(item.get(0).getUrl());
        }
        if(item != null && item.size()>1) {
            image1 = (ImageView) mSection2.findViewById(R.id.iv_section_image2);
            mImageLoader.displayImage(item.get(1).getImage_name(), image1);
            image1.setOnClickListener(mGotoStoreDetailListener);
            image1.setTag(item.get(1).getUrl());
        }
    }

    /**
     * Requests the area and category filter lists. Success requires code 200, non-null datas and
     * an empty error; a server error text is toasted as is, and anything else shows the generic
     * error message.
     */
    private void getFilterPropertiesData(){
        // 获取在谁在什么时间，什么参数下请求数据
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        // All three request builders sign the same way: a current timestamp, a token derived from
        // it, and the current member key.
        GetFilterPropertiesListReq req = new GetFilterPropertiesListReq(timestamp, token, key);
        req.setProject_type(mActivityType);

        HttpAsyncTask<PropertiesFilterResp> task = new HttpAsyncTask<>();
        task.execute("https://app.service.example//m/index.php?act=activity&op=property_list", req, PropertiesFilterResp.class, new HttpAsyncTask.Callback<PropertiesFilterResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, PropertiesFilterResp result) {
                removeTask(task);
                if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                    if (StringUtils.isEmpty(result.getDatas().getError())) {
                        mFilterProperties = result.getDatas().getProperty_list();
                        mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
                    } else {
                        showShortToast(result.getDatas().getError());
                    }
                } else {
                    showShortToast(R.string.error_msg);
                }
            }
        });
        addTask(task.getTask());
    }

    /**
     * position selects which home list the server returns and which slot stores it; msg is the
     * handler code to post on success.
     */
    private void getHomeListData(final int position, final int msg){
        // 获取在谁在什么时间，什么参数下请求数据
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ProjectHomeListReq req = new ProjectHomeListReq(timestamp, token, key);
        req.setProject_type(mActivityType);
        req.setPosition(position);

        HttpAsyncTask<ProjectHomeListResp> task = new HttpAsyncTask<>();
        task.execute("https://app.service.example//m/index.php?act=activity&op=home_list", req, ProjectHomeListResp.class, new HttpAsyncTask.Callback<ProjectHomeListResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ProjectHomeListResp result) {
                // Once the activity is finishing, the callback skips all work, including
                // removeTask and the toasts.
                if(!getActivity().isFinishing()) {
                    removeTask(task);
                    if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                        if (StringUtils.isEmpty(result.getDatas().getError())) {
                            // For positions 1, 2 and 3 this writes slots 0, 1 and 2. A null list
                            // shows the error toast and posts no message, so the old view content
                            // stays.
                            mHomeList[position-1] = result.getDatas().getHome_list();
                            if (mHomeList[position-1] != null) {
                                mHandler.sendEmptyMessage(msg);
                            } else {
                                showShortToast(R.string.error_msg);
                            }
                        } else {
                            showShortToast(result.getDatas().getError());
                        }
                    } else {
                        showShortToast(R.string.error_msg);
                    }
                }
            }
        });
        addTask(task.getTask());
    }

    /**
     * Requests recommended stores for the current location, area and category; it is called only
     * from the handler once the filter step is done.
     */
    private void getActivityListData(){
        // 获取在谁在什么时间，什么参数下请求数据
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        final StoreListReq reqParam = new StoreListReq(timestamp, token, key);

        // 获取位置信息，发送给网络端
        if(mBDLocation!=null){
            reqParam.setLat(mBDLocation.getLatitude());
            reqParam.setLng(mBDLocation.getLongitude());
        }
        if(mCurrentAreaInfo != null) {
            reqParam.setArea_id(mCurrentAreaInfo.get("area_id")); // 地区属性id
        }
        // Sends page 4 and curpage 1, asks for recommended stores only and no goods;
        // updateActivitySection reads at most indices 0 to 3.
        reqParam.setPage(4);
        reqParam.setCurpage(1);
        reqParam.setIs_recommend("1"); // 请求推荐商家
        reqParam.setShow_goods("0"); // 不查询商品信息
        // A picked category wins; otherwise a non-empty mCategoryId sends "2"; otherwise no
        // category is sent.
        if(mCurrentCategory != null &&  mCurrentCategory.get("cate_id") != null) {
            reqParam.setStore_lbs_cate_id(mCurrentCategory.get("cate_id")); // 类别属性id
        }else if(!StringUtils.isEmpty(mCategoryId)){ // 汽车维修类别
            reqParam.setStore_lbs_cate_id("2"); // 类别属性id
        }

        HttpAsyncTask<StoreListResp> task = new HttpAsyncTask<>();
        task.execute("https://app.service.example//m/index.php?act=store_lbs_goods&op=store_list", reqParam, StoreListResp.class, new HttpAsyncTask.Callback<StoreListResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, StoreListResp result) {
                if(!getActivity().isFinishing()) {
                    removeTask(task);
                    if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                        if (StringUtils.isEmpty(result.getDatas().getError())) {
                            // A null store list toasts an error and posts no message, leaving any
                            // earlier store images in place.
                            mStoreList = result.getDatas().getStore_list();
                            if (mStoreList != null) {
                                mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FINISH_MSG);
                            } else {
                                showShortToast(R.string.error_msg);
                            }
                        } else {
                            showShortToast(result.getDatas().getError());
                        }
                    } else {
                        showShortToast(R.string.error_msg);
                    }
                }
            }
        });
        addTask(task.getTask());
    }



    /**
     * Default display options cache in memory and on disk, decode in ARGB_8888 with integer
     * subsampling and fade images in over 100 ms; every displayImage call in this class uses them.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCacheExtraOptions(640, 480) // default = device screen dimensions
                .threadPoolSize(5)
                .memoryCacheSize(1024)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options)
                .build();
        // ImageLoader is a process-wide singleton, so this configuration applies to every user of
        // it in the app.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(configuration);
    }

    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {}

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            switch (failReason.getType()){
                case IO_ERROR://本地缓存失败
                    Log.e(TAG, "本地缓存失败");
                    break;
                case DECODING_ERROR://解析出错
                    Log.e(TAG, "解析出错");
                    break;
                case NETWORK_DENIED://网络不给力
                    Log.e(TAG, "网络连接失败");
                    break;
                case OUT_OF_MEMORY://内存不足
                    Log.e(TAG, "内存不足");
                    break;
                case UNKNOWN://未知
                    Log.e(TAG, "加载失败");
                    break;
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            displayLoadedImage(view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {}
    };

    private ImageLoadingListener mSquareImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {}

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Log.e(TAG, "加载图片失败" + failReason.getType());
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            displaySquareImage(view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };


    private void displayLoadedImage(View view, Bitmap loadedImage) {
        if(mSection1ImageView == view){
            int imageWidth = loadedImage.getWidth();
            int imageHeight = loadedImage.getHeight();
            int newHeight = (int)((float)screenWidth/imageWidth*imageHeight);
            mSection1ImageView.getLayoutParams().height = newHeight;
        }
    }

    private void displaySquareImage(View view, Bitmap loadedImage) {
        int imageWidth = loadedImage.getWidth();
        int imageHeight = loadedImage.getHeight();
        int newHeight = (int)((float)view.getWidth()/imageWidth*imageHeight);
        view.getLayoutParams().height = newHeight;
    }
}
