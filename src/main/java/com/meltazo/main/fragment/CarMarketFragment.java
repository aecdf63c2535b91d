/*
 * Builds a home screen for one activity type (default "car_half_price", replaced by the
 * "extra_data" argument) with a banner carousel, three content sections and area and category
 * selectors. onCreateView inflates the layout once, and loadData starts the filter-property
 * request plus three home-list requests for positions 1 to 3. Each network callback stores its
 * result in a field (mFilterProperties, mHomeList or mCarList) and posts a message code to
 * mHandler, which updates the views. The filter-property result also triggers the activity-list
 * request, so section 1 is fetched only after an area has been chosen and its area_id can be sent.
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
import android.util.DisplayMetrics;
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
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.ProjectHomeItem;
import com.meltazo.bean.req.ActivityListReq;
import com.meltazo.bean.req.GetFilterPropertiesListReq;
import com.meltazo.bean.req.ProjectHomeListReq;
import com.meltazo.bean.resp.ProjectHomeListResp;
import com.meltazo.bean.resp.ProjectListResp;
import com.meltazo.bean.resp.PropertiesFilterResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.main.BaseFragment;
import com.meltazo.main.CarListActivity;
import com.meltazo.main.ProjectDetailNativeActivity;
import com.meltazo.main.WebViewActivity;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 汽车品牌页面
 */
public class CarMarketFragment extends BaseFragment {

    private static final String TAG = "BCFragment";
    /**
     * Sent as project_type in every request, used as the op of the activity-list request, chooses
     * the section titles in updateSection and is forwarded to CarListActivity.
     */
    private String mActivityType = "car_half_price";
    /**
     * Starts empty. While it is empty, the category selector is hidden once filter data arrives.
     * The value "2" makes mGotoCarListener send cate_id "2" when no category has been picked.
     */
    private String mCategoryId = "";

    /**
     * Hidden at the end of initViews, and again when the activity list fails while no areas are
     * known or when updateHeaderDataPanel gets null.
     */
    private LinearLayout mHeaderDataPanel;
    private Button mAreaSelector, mCategorySelector;
    /**
     * 第一区域控件
     */
    private LinearLayout mSection1;
    /**
     * Assigned in updateActivitySection. displayLoadedImage compares a loaded view against this
     * exact instance.
     */
    private ImageView mSection1ImageView;
    /**
     * 第二区域控件
     */
    private LinearLayout mSection2;
    /**
     * 第三区域控件
     */
    private LinearLayout mSection3;

    private BannerView mBannerView;
    private Button mBtnMore;
    /**
     * Each dialog is built over the live mAreaList or mCategoryList, so filling those lists later
     * in mHandler changes what the dialogs show.
     */
    private DropdownListDialog dropdownListDialog, categoryListDialog;//筛选列表项
    private SectionTitleView mSectionTitleView1, mSectionTitleView2, mSectionTitleView3;
    /**
     * Kept across onCreateView calls so the view tree and its filled sections are reused rather
     * than re-inflated.
     */
    private View layout;

    private BDLocation mBDLocation;
    private FilterProperties mFilterProperties;
    private List<ProjectBean> mCarList;

    /**
     * Display names in the same order as mFilterProperties.getArea_list(). The dialog listener and
     * autoSelectedCurrentPosition rely on index i here matching index i there.
     */
    private List<String> mAreaList = new ArrayList<>();
    /**
     * Category names in the same order as getCate_list(), so a dialog position indexes straight
     * into that list.
     */
    private List<String> mCategoryList = new ArrayList<>();
    /**
     * Three slots indexed by request position minus one: 0 feeds the banner, 1 feeds section 2 and
     * 2 feeds section 3. A slot stays null until its response arrives with a non-null list.
     */
    @SuppressWarnings("unchecked")
    private List<ProjectHomeItem> mHomeList[] = new ArrayList[3];

    /**
     * Maps taken from the filter lists, read by the keys "area_id", "area_name" and "cate_id".
     * They stay null until chosen.
     */
    private HashMap<String, String> mCurrentAreaInfo, mCurrentCategory;
    /**
     * Position of the picked category, or -1 before any pick. It is forwarded as "cate_index" only
     * together with mCurrentCategory.
     */
    private int mCurrentCategoryIndex = -1;

    /**
     * 打开车辆详情页面
     */
    private static final int RC_PROJECT_DETAIL = 1;
    /**
     * 获取筛选列表数据的完成标识
     */
    private static final int GET_PROPERTIES_LIST_FINISH_MSG = 1;
    /**
     * 获取轮播列表数据的完成标识
     */
    private static final int GET_BANNER_LIST_FINISH_MSG = 2;
    /**
     * 获取活动列表数据的完成标识
     */
    private static final int GET_ACTIVITY_LIST_FINISH_MSG = 3;
    /**
     * Handler codes continue the list above. RC_PROJECT_DETAIL shares the value 1 with
     * GET_PROPERTIES_LIST_FINISH_MSG, but one is a request code for activity results and the other
     * a Handler message code, so they never meet.
     */
    private static final int GET_NEXT_LIST_FINISH_MSG = 4;
    private static final int GET_ACTIVITY_LIST_FAIL_MSG = 6;
    private static final int GET_TOP_LIST_FINISH_MSG = 7;
    /**
     * Screen width in pixels, read in onCreate. It sets the banner height and the scaled height of
     * the section 1 image.
     */
    private int screenWidth;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so
     * configuration arrives through getArguments instead.
     */
    public CarMarketFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an argument bundle holding "extra_data" overrides the default type. A missing key
        // keeps "car_half_price".
        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("extra_data")) {
            mActivityType = bundle.getString("extra_data");
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup root, @Nullable Bundle savedInstanceState) {
        // On the first call the layout is inflated and wired. On later calls the cached view may
        // still be attached to its old container, and a View with a parent cannot be returned for
        // re-attachment, so it is detached first.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_car_maintenance, null);
            initViews(layout);
        } else {
            ViewGroup viewGroup = (ViewGroup) layout.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(layout);
            }
        }
        // Runs on every onCreateView, so each re-display reconfigures the image loader and repeats
        // all four network requests.
        initImageLoader();
        loadData();
        return layout;
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        // The location is read once per load. It may be null, and that case is handled by
        // autoSelectedCurrentPosition and getActivityListData.
        mBDLocation = ((CzbApplication) (getActivity().getApplication())).getCurrentLocation();
        getFilterPropertiesData(); //获取筛选数据
        // The position argument picks the mHomeList slot and the request's position, and the
        // message code picks which view the handler refreshes: 1 is the banner, 2 is section 2, 3
        // is section 3.
        getHomeListData(1, GET_BANNER_LIST_FINISH_MSG);
        getHomeListData(2, GET_TOP_LIST_FINISH_MSG);
        getHomeListData(3, GET_NEXT_LIST_FINISH_MSG);
    }

    /**
     * 初始化控件
     */
    private void initViews(View layout) {

        // Wires the views once per inflation. Dialogs are created before the selector buttons are
        // looked up, which works because the dialog listeners read the button fields only when an
        // item is clicked.
        mBannerView = (BannerView) layout.findViewById(R.id.bv_second_level);
        mBannerView.initialize(getFragmentManager(), 3F);//初始化轮播器
        ViewGroup.LayoutParams layoutParams = mBannerView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The banner is sized to one third of the screen width: on a 1080-pixel-wide screen it is
        // 360 pixels tall.
        layoutParams.height = screenWidth / 3;
        mBannerView.setLayoutParams(layoutParams);
        mHeaderDataPanel = (LinearLayout) layout.findViewById(R.id.ll_header_data_panel);
        dropdownListDialog = new DropdownListDialog(getActivity(), mAreaList, new DropdownListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialogInterface, String selectedTxt, int position) {
                // The position is used as an index into the raw area list. This depends on
                // mAreaList having been built in the same order from it.
                mCurrentAreaInfo = mFilterProperties.getArea_list().get(position);
                mAreaSelector.setText(selectedTxt);
                dialogInterface.dismiss();
            }
        });
        categoryListDialog = new DropdownListDialog(getActivity(), mCategoryList, new DropdownListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialogInterface, String selectedTxt, int position) {
                mCurrentCategory = mFilterProperties.getCate_list().get(position);
                // The index is kept alongside the map so the car list can be opened with the same
                // category preselected.
                mCurrentCategoryIndex = position;
                mCategorySelector.setText(selectedTxt);
                dialogInterface.dismiss();
            }
        });
        dropdownListDialog.setCanceledOnTouchOutside(true);
        categoryListDialog.setCanceledOnTouchOutside(true);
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
        mBtnMore.setOnClickListener(mGotoCarListener);
        // Needs the section containers found just above, because it inserts the template rows that
        // the update methods later fill.
        updateSection();
        mHeaderDataPanel.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the carousel from slot 0. Clearing first stops a repeated response from appending
     * duplicate banners. Every banner gets type 0, and a null slot leaves the carousel empty.
     */
    private void updateBanner() {
        mBannerView.clear();
        if (mHomeList[0] != null) {
            int count = mHomeList[0].size();
            List<Banner> bannerList = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                Banner banner = new Banner();
                banner.setUrl(mHomeList[0].get(i).getUrl());
                banner.setImage_name(mHomeList[0].get(i).getImage_name());
                banner.setType(0);
                bannerList.add(banner);
            }
            mBannerView.addData(bannerList);
        }

    }

    /**
     * 如果定位成功，则自动选择对用的筛选信息
     */
    private void autoSelectedCurrentPosition() {
        // Picks an area from the location. The first area name containing the city wins and sets
        // both the selection and the button text. Example: areas ["全国", "北京市"] with city "北京市"
        // select index 1. If no name matches but one contains "全国", only the button text changes
        // and mCurrentAreaInfo keeps its previous value. Otherwise the first area is selected.
        // Without a location the first area is always selected.
        if (mFilterProperties != null) {
            if (mBDLocation != null) { //存在定位信息
                String currentCity = mBDLocation.getCity();
                Log.d(TAG, "当前市为：" + currentCity);
                String containAllProvince = null;
                for (int i = 0, size = mAreaList.size(); i < size; ++i) {
                    String areaStrItem = mAreaList.get(i);
                    // A null city skips the match test, but the loop still records any "全国" entry
                    // so the fallback can use it.
                    if (currentCity != null && areaStrItem.contains(currentCity)) {
                        mCurrentAreaInfo = mFilterProperties.getArea_list().get(i);
                        mAreaSelector.setText(areaStrItem);
                        return;
                    }
                    if (areaStrItem.contains("全国")) {
                        containAllProvince = areaStrItem;
                    }
                }
                if (containAllProvince != null) {
                    mAreaSelector.setText(containAllProvince);
                } else {
                    if (mFilterProperties.getArea_list() != null && mFilterProperties.getArea_list().size() > 0) {
                        mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                        mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                    }
                }
            } else {
                if (mFilterProperties.getArea_list() != null && mFilterProperties.getArea_list().size() > 0) {
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                    mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                }
            }
        }
    }

    /**
     * 更新显示头部数据
     *
     * @param item project item
     */
    private void updateHeaderDataPanel(ProjectBean item) {
        // Only a null item changes anything, by hiding the panel. A non-null item leaves the
        // panel's visibility as it was.
        if (item == null) {
            mHeaderDataPanel.setVisibility(View.GONE);
        }
    }


    /**
     * The Handler is bound to the looper of the thread that builds the fragment. Callbacks post
     * message codes here, and all view updates from network results happen in handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Copies the area names into mAreaList so the dialog shows them. With one area or
                // none the selector is hidden, because there is nothing to choose. Categories are
                // listed only when mCategoryId is set.
                case GET_PROPERTIES_LIST_FINISH_MSG:
                    if (mFilterProperties != null) {
                        mAreaList.clear();
                        List<HashMap<String, String>> areaList = mFilterProperties.getArea_list();
                        for (HashMap<String, String> areaProperty : areaList) {
                            mAreaList.add(areaProperty.get("area_name"));
                        }
                        if (mAreaList.size() > 1) { //当选择项为1时，不显示
                            autoSelectedCurrentPosition();
                        } else {
                            mAreaSelector.setVisibility(View.GONE);
                        }
                        if (!StringUtils.isEmpty(mCategoryId)) {
                            mCategoryList.clear();
                            List<HashMap<String, String>> cateList = mFilterProperties.getCate_list();
                            if (cateList != null) {
                                for (HashMap<String, String> cateProperty : cateList) {
                                    mCategoryList.add(cateProperty.get("cate_name"));
                                }
                            }
                            // A category list that is empty after loading hides its selector, just
                            // as a single area hides the area selector.
                            if (mCategoryList.size() < 1) {
                                mCategorySelector.setVisibility(View.GONE);
                            }
                        } else {
                            mCategorySelector.setVisibility(View.GONE);
                        }
                    } else {
                        mAreaSelector.setVisibility(View.GONE);
                        mCategorySelector.setVisibility(View.GONE);
                    }
                    // Runs on both paths, whether or not filter data exists. It runs after the
                    // area has been chosen, so the activity request carries the chosen area_id
                    // when there is one.
                    getActivityListData();
                    break;
                case GET_BANNER_LIST_FINISH_MSG:
                    updateBanner();
                    break;
                // Section 1 is hidden when the activity list cannot be used. The header panel is
                // hidden as well only when no area names were loaded.
                case GET_ACTIVITY_LIST_FAIL_MSG:
                    mSection1.setVisibility(View.GONE);
                    mSectionTitleView1.setVisibility(View.GONE);
                    if (mAreaList == null || mAreaList.size() < 1) {
                        mHeaderDataPanel.setVisibility(View.GONE);
                    }
                    break;
                case GET_ACTIVITY_LIST_FINISH_MSG:
                    updateActivitySection();
                    break;
                case GET_NEXT_LIST_FINISH_MSG:
                    // Code 4 comes from position 3 and fills section 3. Code 7 below comes from
                    // position 2 and fills section 2.
                    updateNonActivitySection(3);
                    break;
                case GET_TOP_LIST_FINISH_MSG:
                    updateNonActivitySection(2);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Each clickable image carries its target URL as its view tag, set in
     * updateNonActivitySection. The URL opens in WebViewActivity under the detail-intro title.
     */
    private View.OnClickListener mGotoReadOnlyDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = (String) view.getTag();
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("extra_title_str", getString(R.string.str_detail_intro));
            intent.putExtra("extra_url", url);
            startActivity(intent);
        }
    };

    /**
     * Opens the full list with the current filters. area_id is added only after an area has been
     * selected, and cate_id with cate_index only after a category has been picked. Otherwise the
     * fixed id "2" is sent when mCategoryId equals "2".
     */
    private View.OnClickListener mGotoCarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), CarListActivity.class);
            intent.putExtra("extra_data", mActivityType);
            if (mCurrentAreaInfo != null) {
                intent.putExtra("area_id", mCurrentAreaInfo.get("area_id"));
            }
            if (mCurrentCategory != null) {
                intent.putExtra("cate_id", mCurrentCategory.get("cate_id"));
                intent.putExtra("cate_index", mCurrentCategoryIndex);
            } else {
                if (mCategoryId.equals("2")) {
                    intent.putExtra("cate_id", "2");
                }
            }
            // The whole category list is passed along only when category names were loaded, so the
            // next screen can offer the same choices.
            if (mCategoryList != null && !mCategoryList.isEmpty()) {
                intent.putExtra("cate", mFilterProperties.getCate_list()); //传递属性
            }
            getActivity().startActivity(intent);
        }
    };

    /**
     * 更新栏目
     */
    private void updateSection() {
        // Fills the section containers with template rows. The "car_half_price" and
        // "house_half_price" types set the titles and templates for sections 1 and 2, and section
        // 3 gets a template for every type. Templates are inflated without a parent and then
        // added, so each container gets its own copy.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View sectionItem1 = inflater.inflate(R.layout.layout_section_style1, null);
        if (mActivityType.equals("car_half_price")) {
            mSectionTitleView1.setText(R.string.str_car_new);
            TextView sectionTitle1 = (TextView) sectionItem1.findViewById(R.id.tv_section_type);
            sectionTitle1.setText(R.string.str_car_headline);
            mSection1.addView(sectionItem1);

            mSectionTitleView2.setText(R.string.str_classic_car);
            View sectionItemView2 = inflater.inflate(R.layout.layout_section_style3, null);
            mSection2.addView(sectionItemView2);
            TextView sectionTypeText2 = (TextView) sectionItemView2.findViewById(R.id.tv_section_type);
            sectionTypeText2.setText(R.string.str_incoming);

        } else if (mActivityType.equals("house_half_price")) {
            mSectionTitleView1.setText(R.string.str_house_recommend);
            TextView sectionTitle1 = (TextView) sectionItem1.findViewById(R.id.tv_section_type);
            sectionTitle1.setText(R.string.str_house_headline);
            mSection1.addView(sectionItem1);

            mSectionTitleView2.setText(R.string.str_house_new);
            View sectionItemView2 = inflater.inflate(R.layout.layout_section_style3, null);
            mSection2.addView(sectionItemView2);
            TextView sectionTypeText2 = (TextView) sectionItemView2.findViewById(R.id.tv_section_type);
            sectionTypeText2.setText(R.string.str_incoming);
        }
        mSectionTitleView3.setText(R.string.str_incoming);
        View sectionItemView3 = inflater.inflate(R.layout.layout_section_style3, null);
        mSection3.addView(sectionItemView3);
        TextView sectionTypeText3 = (TextView) sectionItemView3.findViewById(R.id.tv_section_type);
        sectionTypeText3.setText(R.string.str_incoming);
    }

    /**
     * 更新板块1数据，为活动列表
     */
    private void updateActivitySection() {
        // Fills section 1 from the first project of the activity list only. The views are looked
        // up inside mSection1's template row.
        mSection1ImageView = (ImageView) mSection1.findViewById(R.id.iv_section_image1);
        TextView descView = (TextView) mSection1.findViewById(R.id.tv_section_desc);
        ProgressBar pb = (ProgressBar) mSection1.findViewById(R.id.pb_section);
        TextView attendanceView = (TextView) mSection1.findViewById(R.id.tv_section_register_num);

        if (mCarList != null && mCarList.size() > 0) {
            mImageLoader.displayImage(mCarList.get(0).getProject_pic_1(), mSection1ImageView);
            descView.setText(mCarList.get(0).getProject_desc());
            pb.setProgress((int) mCarList.get(0).getPercent());
            // The label's original text is stored in its tag on the first fill, so later refreshes
            // rebuild the text from that base. Example: label "L" and count 12 gives "L12" every
            // time instead of "L1212".
            if (attendanceView.getTag() == null) {
                attendanceView.setTag(attendanceView.getText());
            }
            attendanceView.setText(attendanceView.getTag().toString() + mCarList.get(0).getApply_count());
            updateHeaderDataPanel(mCarList.get(0));
            // The listener reads mCarList when clicked, so it opens whichever project is first at
            // that moment, and expects a result under RC_PROJECT_DETAIL.
            mSection1ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProjectBean data = mCarList.get(0);
                    if (data != null) {
                        Intent intent = new Intent(getActivity(), ProjectDetailNativeActivity.class);
                        intent.putExtra("extra_data", data);
                        startActivityForResult(intent, RC_PROJECT_DETAIL);
                    }
                }
            });
        }
    }

    /**
     * 更新非活动板块
     */
    private void updateNonActivitySection(int type) {
        // Type 2 fills section 2 from slot 1, and any other type fills section 3 from slot 2. The
        // handler posts these codes only after the slot was stored non-null, so size() can be read
        // directly. An empty list hides the section and its title.
        View viewGroup = null;
        List<ProjectHomeItem> homeItems = null;
        if (type == 2) {
            viewGroup = mSection2;
            homeItems = mHomeList[1];
            if (homeItems.size() < 1) {
                mSectionTitleView2.setVisibility(View.GONE);
                mSection2.setVisibility(View.GONE);
                return;
            }
        } else {
            viewGroup = mSection3;
            homeItems = mHomeList[2];
            if (homeItems.size() < 1) {
                mSectionTitleView3.setVisibility(View.GONE);
                mSection3.setVisibility(View.GONE);
                return;
            }
        }
        // At most the first two items are shown, one in each image. An image is made clickable
        // only when its item URL starts with "http".
        ImageView image1 = (ImageView) viewGroup.findViewById(R.id.iv_section_image1);
        ImageView image2 = (ImageView) viewGroup.findViewById(R.id.iv_section_image2);
        mImageLoader.displayImage(homeItems.get(0).getImage_name(), image1, mSquareImageLoadingListener);
        String url = homeItems.get(0).getUrl();
        if (url != null && url.startsWith("http")) {
            image1.setOnClickListener(mGotoReadOnlyDetailListener);
            image1.setTag(url);
        }
        if (homeItems.size() > 1) {
            mImageLoader.displayImage(homeItems.get(1).getImage_name(), image2, mSquareImageLoadingListener);
            if (homeItems.get(1).getUrl() != null && homeItems.get(1).getUrl().startsWith("http")) {
                image2.setOnClickListener(mGotoReadOnlyDetailListener);
                image2.setTag(homeItems.get(1).getUrl());
            }
        }
        // start_time is read as Unix seconds. The elapsed time is shown as hours and minutes
        // without zero padding: 5430 s gives "1:30", and 3660 s gives "1:1". A value of 0 or below
        // leaves the text unchanged.
        long startTimeStamp = Long.parseLong(homeItems.get(0).getStart_time());
        if (startTimeStamp > 0) {
            Date date = new Date();
            long currentTs = date.getTime() / 1000;
            long interval = currentTs - startTimeStamp;
            long hour = interval / 3600;
            long minute = interval % 3600 / 60;
            TextView timeTextView = (TextView) viewGroup.findViewById(R.id.tv_section_register_num);
            timeTextView.setText(String.valueOf(hour) + ":" + minute);
        }
        TextView desTextView = (TextView) viewGroup.findViewById(R.id.tv_section_desc);
        desTextView.setText(homeItems.get(0).getRemark());
    }

    /*************************************************************************
     * 获取数据
     ************************************************************************/
    private void getFilterPropertiesData() {
        // Each request is signed the same way: a timestamp, a token derived from it and the
        // current member key.
        long currentTimestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(currentTimestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        GetFilterPropertiesListReq getFilterPropertiesListReq = new GetFilterPropertiesListReq(currentTimestamp, token, key);
        getFilterPropertiesListReq.setProject_type(mActivityType);
        HttpAsyncTask<PropertiesFilterResp> httpAsyncTask = new HttpAsyncTask<>();
        // The task is registered with addTask, and each callback path that finishes removes it
        // again with removeTask.
        httpAsyncTask.execute("https://app.carmarket.example//m/index.php?act=activity&op=property_list", getFilterPropertiesListReq, PropertiesFilterResp.class, new HttpAsyncTask.Callback<PropertiesFilterResp>() {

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
                // A missing body, a code other than 200 or a missing data block shows a generic
                // toast. No handler message is posted in that case, so the activity list is not
                // requested on this path.
                if (result == null || result.getCode() != 200 || result.getDatas() == null) {
                    showShortToast(R.string.error_msg);
                } else {
                    if (StringUtils.isEmpty(result.getDatas().getError())) {
                        // The property list is stored before the message is sent, because the
                        // handler reads it from the field.
                        mFilterProperties = result.getDatas().getProperty_list();
                        mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
                    } else {
                        showShortToast(result.getDatas().getError());
                    }
                }
            }
        });
        addTask(httpAsyncTask.getTask());
    }

    /**
     * Fetches the home list for one position and reports it to the handler with the given message
     * code. The position also selects the mHomeList slot.
     */
    private void getHomeListData(final int position, final int msg) {
        long currentTimestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(currentTimestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ProjectHomeListReq projectHomeListReq = new ProjectHomeListReq(currentTimestamp, token, key);
        projectHomeListReq.setProject_type(mActivityType);
        projectHomeListReq.setPosition(position);
        HttpAsyncTask<ProjectHomeListResp> httpAsyncTask = new HttpAsyncTask<>();
        httpAsyncTask.execute("https://app.carmarket.example//m/index.php?act=activity&op=home_list", projectHomeListReq, ProjectHomeListResp.class, new HttpAsyncTask.Callback<ProjectHomeListResp>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ProjectHomeListResp result) {
                // Results that arrive after the host activity has started finishing are dropped
                // without touching views.
                if (!getActivity().isFinishing()) {
                    removeTask(task);
                    if (result == null || result.getCode() != 200 || result.getDatas() == null) {
                        // On a failed request, sections 2 and 3 hide themselves. A failed banner
                        // request leaves the carousel as it is.
                        if (position == 2) {
                            mSection2.setVisibility(View.GONE);
                            mSectionTitleView2.setVisibility(View.GONE);
                        }
                        if (position == 3) {
                            mSection3.setVisibility(View.GONE);
                            mSectionTitleView3.setVisibility(View.GONE);
                        }
                    } else {
                        if (StringUtils.isEmpty(result.getDatas().getError())) {
                            // The list is stored in slot position minus one, so position 1 lands
                            // in slot 0, the banner.
                            mHomeList[position - 1] = result.getDatas().getHome_list();
                            if (mHomeList[position - 1] != null) {
                                mHandler.sendEmptyMessage(msg);
                            } else {
                                showShortToast(R.string.error_msg);
                            }
                        } else {
                            showShortToast(result.getDatas().getError());
                        }
                    }
                }
            }
        });
        addTask(httpAsyncTask.getTask());
    }

    /**
     * Requests the activity list that fills section 1. It is called only from the
     * filter-properties handler, after any area selection has been made.
     */
    private void getActivityListData() {
        long currentTimestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(currentTimestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ActivityListReq activityListReq = new ActivityListReq(currentTimestamp, token, key);
        // Coordinates are sent only when a location exists, and area_id only when an area has been
        // selected. Otherwise those fields are left unset.
        if (mBDLocation != null) {
            activityListReq.setLat(mBDLocation.getLatitude());
            activityListReq.setLng(mBDLocation.getLongitude());
        }
        if (mCurrentAreaInfo != null) {
            activityListReq.setArea_id(mCurrentAreaInfo.get("area_id"));
        }
        // The request asks for page 4 and curpage 1, but only the first returned project is
        // displayed.
        activityListReq.setPage(4);
        activityListReq.setCurpage(1);
        HttpAsyncTask<ProjectListResp> httpAsyncTask = new HttpAsyncTask<>();
        // The operation name is the activity type itself, so each type reaches its own endpoint.
        httpAsyncTask.execute("https://app.carmarket.example//m/index.php?act=activity&op=" + mActivityType, activityListReq, ProjectListResp.class, new HttpAsyncTask.Callback<ProjectListResp>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ProjectListResp result) {
                if (!getActivity().isFinishing()) {
                    removeTask(task);
                    if (result == null || result.getCode() != 200 || result.getDatas() == null) {
                        // A failed request and a missing project list both hide section 1 through
                        // the fail message. An error string from the server only shows a toast and
                        // leaves section 1 as it is.
                        mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FAIL_MSG);
                    } else {
                        if (StringUtils.isEmpty(result.getDatas().getError())) {
                            mCarList = result.getDatas().getProject_list();
                            if (mCarList != null) {
                                mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FINISH_MSG);
                            } else {
                                mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FAIL_MSG);
                            }
                        } else {
                            showShortToast(result.getDatas().getError());
                        }
                    }
                }
            }
        });
        addTask(httpAsyncTask.getTask());
    }

    /***********************************************************************
     * 处理图片显示逻辑
     **************************************************************************/
    private ImageLoader mImageLoader;

    /**
     * ImageLoader.getInstance() returns a process-wide singleton, so this configuration applies to
     * every user of the library. Universal Image Loader ignores init on an instance that is
     * already configured, so only the first call in the process takes effect.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCacheExtraOptions(640, 480)
                        // default = device screen dimensions
                .threadPoolSize(5)
                .memoryCacheSize(1024)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options)
                .build();
        // The field is assigned here, so displayImage calls in the update methods need
        // onCreateView to have run first.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);
    }

    /**
     * Logs each failure by its library reason type. A completed load is passed to
     * displayLoadedImage for resizing.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            switch (failReason.getType()) {
                case IO_ERROR: //本地缓存保存失败
                    Log.e(TAG, "本地缓存失败");
                    break;
                case DECODING_ERROR:
                    Log.e(TAG, "解析出错");
                    break;
                case NETWORK_DENIED:
                    Log.e(TAG, "网络连接失败");
                    break;
                case OUT_OF_MEMORY:
                    Log.e(TAG, "内存不足");
                    break;
                case UNKNOWN:
                    Log.e(TAG, "加载失败");
                    break;
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            displayLoadedImage(view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };


    /**
     * Used for the section 2 and 3 images. It only logs failures and leaves sizing to the layout.
     */
    private ImageLoadingListener mSquareImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Log.e(TAG, "加载图片失败" + failReason.getType());
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };


    /**
     * Resizes the section 1 image so it spans the screen width at the bitmap's aspect ratio.
     * Example: screen 1080, bitmap 720x480 gives 1080/720 = 1.5 and a height of 720. Any other
     * view is ignored.
     */
    private void displayLoadedImage(View view, Bitmap loadedImage) {
        if (mSection1ImageView == view && loadedImage != null) {
            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();
            int newHeight = (int) (((float) screenWidth / width) * height);
            mSection1ImageView.getLayoutParams().height = newHeight;
        }
    }
}
