/*
 * Shows one activity category screen: a banner, a header panel with an area selector, and up to
 * three content sections whose layout depends on the activity type passed in the fragment
 * arguments. loadData fans out several HTTP requests. Their callbacks store results in fields
 * (mFilterProperties, mActivityList, mHomeList) and post a message code to mHandler, whose
 * handleMessage runs the matching update method. The activity list request is chained after the
 * filter-properties response, so the auto-selected area id can be sent with it. Section templates
 * are inflated once in updateSection, which runs in initViews before loadData starts any request,
 * and the later update methods fill them by looking up child ids.
 */
package com.meltazo.main;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps every view reference and all loaded data in fields, so the view tree and its contents
 * survive repeated onCreateView calls; the update methods read these fields rather than taking the
 * data as parameters.
 */
public class MemberActivitiesFragment extends BaseFragment {

    private static final String TAG = "MAFragment";
    /**
     * Root view kept across onCreateView calls; it is null only until the first inflation, which
     * is what makes initViews run exactly once.
     */
    private View layout;

    private ImageLoader mImageLoader;

    /**
     * Category read from the "extra_data" argument. The code branches on "driving", "party",
     * "meeting" and "fund", sends the value as the project type on the property and home-list
     * requests, and appends it to the activity list request as the operation name.
     */
    private String mActivityType;

    private BannerView mBannerView;
    private  LinearLayout mHeaderDataPanel;

    private Button mAreaSelector;

    private Button mBtnMore;

    private SectionTitleView mSectionTitleView1;
    private SectionTitleView mSectionTitleView2;
    private SectionTitleView mSectionTitleView3;

    private LinearLayout mSection1;
    private LinearLayout mSection2;
    private LinearLayout mSection3;

    private  ImageView mSection1ImageView;

    private  DropdownListDialog dropdownListDialog;


    /**
     * Selected area as a map with "area_id" and "area_name" keys, taken from the filter
     * properties' area list; while it is null, no area id is sent to the activity list or to the
     * list screen.
     */
    private  HashMap<String, String> mCurrentAreaInfo;

    /**
     * Area display names, kept in the same order as getArea_list(), so an index into this list
     * also indexes the matching map. This object is handed to the dropdown dialog in initViews and
     * is refilled in place rather than reassigned.
     */
    private List<String> mAreaList = new ArrayList<>();

    private FilterProperties mFilterProperties;

    /**
     * Projects for the first section; only element 0 is ever shown.
     */
    private List<ProjectBean> mActivityList;

    /**
     * One slot per home-list position, with index = position - 1: slot 0 feeds the banner, and
     * slots 1 and 2 feed the second and third sections. A slot stays null until its request
     * returns a non-null list.
     */
    private List<ProjectHomeItem>[] mHomeList = new ArrayList[3];

    private int screenWidth; // 屏幕的宽度，单位为px

    /**
     * Message codes posted to mHandler by the request callbacks; each one selects a single update
     * step in handleMessage.
     */
    private static final int GET_PROPERTIES_LIST_FINISH_MSG = 1;
    private static final int GET_BANNER_LIST_FINISH_MSG = 2;
    private static final int GET_ACTIVITY_LIST_FINISH_MSG = 3;
    private static final int GET_NEXT_LIST_FINISH_MSG = 4;
    private static final int GET_REVIEW_LIST_FINISH_MSG = 5;
    private static final int GET_ACTIVITY_LIST_FAIL_MSG = 6;
    private static final int GET_TOP_LIST_FINISH_MSG = 7;
    /**
     * Request code for the detail screen; it belongs to a separate namespace from the message
     * codes, so sharing the value 1 with one of them causes no clash.
     */
    private static final int RC_PROJECT_DETAIL = 1;


    /**
     * Location read from the application object in loadData; it may be null, in which case no
     * coordinates are sent and area selection falls back to the first entry.
     */
    private BDLocation mBDLocation;

    /**
     * Bound to the looper of the thread that creates the fragment, so view updates triggered by
     * network callbacks run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PROPERTIES_LIST_FINISH_MSG:
                    // This case runs on every filter-properties result, because the callback posts
                    // this code whether or not properties arrived. A null mFilterProperties hides
                    // the selector, but the activity list is still requested.
                    if (null != mFilterProperties) {
                        mAreaList.clear();
                        List<HashMap<String, String>> areaList = mFilterProperties.getArea_list();
                        for (HashMap<String, String> areaProperty : areaList) {
                            mAreaList.add(areaProperty.get("area_name"));
                        }
                        // With one area or none there is nothing to choose, so the selector is
                        // hidden; with two or more, the current city decides the preset.
                        if (mAreaList.size() > 1) {
                            autoSelectedCurrentPosition();
                        }
                        else {
                            mAreaSelector.setVisibility(View.GONE);
                        }
                    }
                    else {
                        mAreaSelector.setVisibility(View.GONE);
                    }
                    getActivityListData(); // 属性列表获取完成后获取第一个区块的内容
                    break;
                case GET_BANNER_LIST_FINISH_MSG:
                    updateBanner();
                    break;
                case GET_ACTIVITY_LIST_FINISH_MSG:
                    updateActivitySection();
                    break;
                case GET_NEXT_LIST_FINISH_MSG:
                    updateNonActivitySection();
                    break;
                case GET_REVIEW_LIST_FINISH_MSG:
                    updateReviewSection();
                    break;
                // The driving top list goes into section 2, the same place as the fund review
                // list, so both use the same two-image fill.
                case GET_TOP_LIST_FINISH_MSG:
                    updateReviewSection();
                    break;
                // Hides the first section and its title. The header panel is hidden too, but only
                // when no areas were loaded, so a filled area selector stays visible.
                case GET_ACTIVITY_LIST_FAIL_MSG:
                    mSection1.setVisibility(View.GONE);
                    mSectionTitleView1.setVisibility(View.GONE);
                    if (null == mAreaList || mAreaList.size() < 1) {
                        mHeaderDataPanel.setVisibility(View.GONE);
                    }
                    break;

            }
        }
    };

    // 用于查看介绍原生页面跳转至网页
    private View.OnClickListener mGotoReadOnlyDetailListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // The URL was stored as the view tag by the section update methods, which attach this
            // listener only when the item URL starts with "http".
            String url = (String) v.getTag();
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("extra_title_str", getString(R.string.str_detail_intro));
            intent.putExtra("extra_url", url);
            startActivity(intent);
        }
    };

    // 用于加载第一个区块的图像
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Only logs the failure reason; the image view keeps whatever it showed before.
            switch (failReason.getType()) {
                case IO_ERROR:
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
            // Sends every completed load to the height adjustment, which ignores any view other
            // than the first-section image.
            displayLoadedImage(view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Used for the two-image sections; it only logs failures, and image sizing comes from the
     * heights set in updateSection.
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
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, and without "extra_data" mActivityType stays null. updateSection
        // and updateHeaderDataPanel call equals on this value, so a fragment that reaches them
        // needs the argument.
        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey("extra_data")) {
                mActivityType = bundle.getString("extra_data");
            }
        }

        // Display width in pixels; it drives the banner height and all section image sizing.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and wires the views only once. On later calls the cached layout is detached
        // from its previous parent, because a view that still has a parent cannot be added to a
        // new container.
        if (null == layout) {
            layout = inflater.inflate(R.layout.fragment_second_level, null);
            initViews(layout);
        }
        else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }

        // Both calls run on every onCreateView, so returning to this fragment reconfigures the
        // image loader and refetches all data into the existing views.
        initImageLoader();

        loadData();

        return layout;
    }

    private void loadData() {
        mBDLocation = ((CzbApplication)getActivity().getApplication()).getCurrentLocation();
        // The properties request is started first, but the activity list request is started only
        // from the handler step that processes the properties result.
        getFilterPropertiesData();
        // Position 1 always feeds the banner. Fund and driving use positions 2 and 3: position 2
        // fills section 2 with the review or top list, and position 3 fills section 3 with the
        // next list. Every other type uses only position 2, for the next list.
        getHomeListData(1, GET_BANNER_LIST_FINISH_MSG);
        if ("fund".equals(mActivityType)) {
            getHomeListData(2, GET_REVIEW_LIST_FINISH_MSG);
            getHomeListData(3, GET_NEXT_LIST_FINISH_MSG);
        }
        else if ("driving".equals(mActivityType)) {
            getHomeListData(2, GET_TOP_LIST_FINISH_MSG);
            getHomeListData(3, GET_NEXT_LIST_FINISH_MSG);
        }
        else {
            getHomeListData(2, GET_NEXT_LIST_FINISH_MSG);
        }
    }

    private void initViews(View layout) {
        mBannerView = (BannerView) layout.findViewById(R.id.bv_second_level);
        mBannerView.initialize(getFragmentManager(), 3f);
        ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
        if (null == lp) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The banner is one third of the screen width high, so a 1080 px screen gives 360 px.
        // Missing layout params are replaced before the height is set.
        lp.height = screenWidth / 3;
        mBannerView.setLayoutParams(lp);

        mHeaderDataPanel = (LinearLayout) layout.findViewById(R.id.ll_header_data_panel);

        // The dialog shows mAreaList, and a pick maps its position back into getArea_list(); this
        // relies on both lists sharing the same order. A pick only changes the stored area and the
        // button label.
        dropdownListDialog = new DropdownListDialog(getActivity(), mAreaList, new DropdownListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialog, String itemString, int position) {
                mCurrentAreaInfo = mFilterProperties.getArea_list().get(position);
                mAreaSelector.setText(itemString);
                dialog.dismiss();
            }
        });
        dropdownListDialog.setCanceledOnTouchOutside(true);

        mAreaSelector = (Button) layout.findViewById(R.id.bt_dropdown_selector);
        mAreaSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropdownListDialog.showAndAlign(v);
            }
        });

        mSectionTitleView1 = (SectionTitleView) layout.findViewById(R.id.ll_section1_title);
        mSectionTitleView2 = (SectionTitleView) layout.findViewById(R.id.ll_section2_title);
        mSectionTitleView3 = (SectionTitleView) layout.findViewById(R.id.ll_section3_title);

        mSection1 = (LinearLayout) layout.findViewById(R.id.ll_section1_list);
        mSection2 = (LinearLayout) layout.findViewById(R.id.ll_section2_list);
        mSection3 = (LinearLayout) layout.findViewById(R.id.ll_section3_list);

        mBtnMore = (Button) layout.findViewById(R.id.btn_second_level_more);
        // Opens the full list screen for this type, passing the selected area id when one is set.
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MemberActivitiesListActivity.class);
                intent.putExtra("type", mActivityType);

                // 传入地区信息
                if (null != mCurrentAreaInfo) {
                    intent.putExtra("area_id", mCurrentAreaInfo.get("area_id"));
                }
                getActivity().startActivity(intent);
            }
        });

        // Inflates the type-specific section templates now, before any data message can arrive,
        // because every update method looks up children inside these sections.
        updateSection();
    }

    /**
     * Copies the URL and image name of each banner home item into Banner objects; clearing first
     * makes the banner show only the latest list.
     */
    private void updateBanner() {
        mBannerView.clear();
        if (null != mHomeList[0]) {
            int size = mHomeList[0].size();
            List<Banner> data = new ArrayList<>();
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
     * Picks the initial area. The first entry whose name contains the current city wins and ends
     * the search. Failing that, an entry containing "全国" is shown as the label only, and
     * mCurrentAreaInfo is left as it was. Otherwise, or when there is no location, the first entry
     * is selected. For example, with entries A, B and C where only B contains the city, index 1 is
     * chosen and its map is read from getArea_list().get(1).
     */
    private void autoSelectedCurrentPosition() {
        if (null != mFilterProperties) {
            if (null != mBDLocation) {
                String city = mBDLocation.getCity();
                Log.d(TAG, "当前市为：" + city);
                String containAllProvince = null;
                String areaStrItem = null;
                int size = mAreaList.size();
                for (int i = 0; i < size; i++) {
                    areaStrItem = mAreaList.get(i);
                    if (city != null && areaStrItem.contains(city)) {
                        mCurrentAreaInfo = mFilterProperties.getArea_list().get(i);
                        mAreaSelector.setText(areaStrItem);
                        return;
                    }
                    else if (areaStrItem.contains("全国")) {
                        // This is used only if no later entry matches the city. When several
                        // entries contain this text, the last one seen is kept.
                        containAllProvince = areaStrItem;
                    }
                }

                // 如果有全国，那么显示为全国
                if (null != containAllProvince) {
                    mAreaSelector.setText(containAllProvince);
                }
                else if (null != mFilterProperties.getArea_list() && mFilterProperties.getArea_list().size() > 0) {
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                    mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                }
            }
            else {
                if (null != mFilterProperties.getArea_list() && mFilterProperties.getArea_list().size() > 0) {
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                    mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                }
            }
        }
    }

    /**
     * Builds the section templates for each type. driving and fund fill all three sections
     * (style1, style2, style3). party and meeting fill sections 1 and 2 (style1, style3) and hide
     * the third title, which leaves section 3 childless; updateNonActivitySection relies on that
     * to pick its target. Any other type adds nothing.
     */
    private void updateSection() {
        LayoutInflater li = getActivity().getLayoutInflater();
        View sectionItem1 = li.inflate(R.layout.layout_section_style1, null);
        // Height for style3 images is half of the width left after the gap; for example, a 1080 px
        // width and a 20 px gap give (1080 - 20) / 2 = 530 px.
        int section2ImageHeight = (screenWidth - (int) getResources().getDimension(R.dimen.section_image_gap_size)) / 2;
        if (mActivityType.equals("driving")) {
            mSectionTitleView1.setText(R.string.str_drive_route);
            ((TextView) sectionItem1.findViewById(R.id.tv_section_type)).setText(R.string.str_drive_register);

            mSection1.addView(sectionItem1);

            mSectionTitleView2.setText(R.string.str_top_list);
            View sectionItem2 = li.inflate(R.layout.layout_section_style2, null);

            mSection2.addView(sectionItem2);

            // Style2 image rows are half the screen width high, for example 540 px on a 1080 px
            // screen. The height is written straight into the existing layout params.
            mSection2.findViewById(R.id.ll_section_image).getLayoutParams().height = screenWidth / 2;

            mSectionTitleView3.setText(R.string.str_preview);
            View sectionItem3 = li.inflate(R.layout.layout_section_style3, null);
            ((TextView) sectionItem3.findViewById(R.id.tv_section_type)).setText(R.string.str_preview);

            mSection3.addView(sectionItem3);
            mSection3.findViewById(R.id.ll_section_image).getLayoutParams().height = section2ImageHeight;
        }
        else if (mActivityType.equals("party")) {
            mSectionTitleView1.setText(R.string.str_party);
            ((TextView) sectionItem1.findViewById(R.id.tv_section_type)).setText(R.string.str_convention_register);

            mSection1.addView(sectionItem1);

            View sectionItem2 = li.inflate(R.layout.layout_section_style3, null);
            ((TextView) sectionItem2.findViewById(R.id.tv_section_type)).setText(R.string.str_preview);

            mSection2.addView(sectionItem2);
            mSection2.findViewById(R.id.ll_section_image).getLayoutParams().height = section2ImageHeight;

            mSectionTitleView2.setText(R.string.str_preview);
            mSectionTitleView3.setVisibility(View.GONE);

        }
        else if (mActivityType.equals("meeting")) {
            mSectionTitleView1.setText(R.string.str_convention);
            ((TextView) sectionItem1.findViewById(R.id.tv_section_type)).setText(R.string.str_convention_register);

            mSection1.addView(sectionItem1);

            View sectionItem2 = li.inflate(R.layout.layout_section_style3, null);
            ((TextView) sectionItem2.findViewById(R.id.tv_section_type)).setText(R.string.str_preview);

            mSection2.addView(sectionItem2);
            mSection2.findViewById(R.id.ll_section_image).getLayoutParams().height = section2ImageHeight;

            mSectionTitleView2.setText(R.string.str_preview);
            mSectionTitleView3.setVisibility(View.GONE);
        }
        else if (mActivityType.equals("fund")) {
            mSectionTitleView1.setText(R.string.str_charity);
            ((TextView) sectionItem1.findViewById(R.id.tv_section_type)).setText(R.string.str_activity_charity_register);

            mSection1.addView(sectionItem1);

            mSectionTitleView2.setText(R.string.str_review);
            View sectionItem2 = li.inflate(R.layout.layout_section_style2, null);

            mSection2.addView(sectionItem2);

            mSection2.findViewById(R.id.ll_section_image).getLayoutParams().height = screenWidth / 2;

            mSectionTitleView3.setText(R.string.str_preview);
            View sectionItem3 = li.inflate(R.layout.layout_section_style3, null);
            ((TextView) sectionItem3.findViewById(R.id.tv_section_type)).setText(R.string.str_preview);

            mSection3.addView(sectionItem3);
            mSection3.findViewById(R.id.ll_section_image).getLayoutParams().height = section2ImageHeight;
        }
    }

    /**
     * Fills section 1 from the first project: image, description, progress from the percent
     * truncated to an int, the formatted registration count, and the header panel. With a null or
     * empty list nothing is changed.
     */
    private void updateActivitySection() {
        mSection1ImageView = (ImageView) mSection1.findViewById(R.id.iv_section_image1);
        TextView descView = (TextView) mSection1.findViewById(R.id.tv_section_desc);
        ProgressBar pb = (ProgressBar) mSection1.findViewById(R.id.pb_section);
        TextView attendanceView = (TextView) mSection1.findViewById(R.id.tv_section_register_num);

        if (null != mActivityList && mActivityList.size() > 0) {
            mImageLoader.displayImage(mActivityList.get(0).getProject_pic_1(), mSection1ImageView, mImageLoadingListener);
            descView.setText(mActivityList.get(0).getProject_desc());
            pb.setProgress((int) mActivityList.get(0).getPercent());
            attendanceView.setText(String.format(Locale.CHINA, getString(R.string.str_activity_register_num), mActivityList.get(0).getApply_count()));
            updateHeaderDataPanel(mActivityList.get(0));

            // The listener reads element 0 at click time, so it opens whichever list is current
            // then, not the one shown when it was attached.
            mSection1ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjectBean data = mActivityList.get(0);
                    if (null != data) {
                        Intent intent = new Intent(getActivity(), ProjectDetailNativeActivity.class);
                        intent.putExtra("extra_data", data);
                        startActivityForResult(intent, RC_PROJECT_DETAIL);
                    }
                }
            });
        }
    }

    /**
     * 更新头部区块
     * @param item
     */
    private void updateHeaderDataPanel(ProjectBean item) {
        // A null item hides the whole panel; otherwise the panel is shown, three cells get fixed
        // titles, and the first cell depends on the type.
        if (null == item) {
            mHeaderDataPanel.setVisibility(View.GONE);
        }
        else {
            mHeaderDataPanel.setVisibility(View.VISIBLE);
            ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_title_2)).setText(getString(R.string.str_activity_period));
            ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_title_3)).setText(getString(R.string.str_activity_attendance));
            ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_title_4)).setText(getString(R.string.str_activity_amount));

            String startTime = item.getProject_start_time();
            String endTime = item.getProject_end_time();

            // The formatter uses the default locale and time zone. Times are Unix seconds stored
            // as strings and are multiplied by 1000 for the millisecond Date constructor. A
            // missing time leaves its half empty, so the cell can read just "-" followed by the
            // other date.
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");

            String formattedStartTime = "";
            String formattedEndTime = "";
            if (null != startTime) {
                Date d = new Date(Long.parseLong(startTime) * 1000);
                formattedStartTime = sdf.format(d);
            }

            if (null != endTime) {
                Date d = new Date(Long.parseLong(endTime) * 1000);
                formattedEndTime = sdf.format(d);
            }

            ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_value_2)).setText(formattedStartTime + "-" + formattedEndTime);
            ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_value_3)).setText(item.getApply_count());
            ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_value_4)).setText(item.getApply_amount());
            // driving and fund show the project name, while party and meeting show the address;
            // any other type keeps the layout's own first cell.
            if (mActivityType.equals("driving")) {
                ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_title_1)).setText("活动主题");
                ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_value_1)).setText(item.getProject_name());
            }
            else if (mActivityType.equals("party")) {
                ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_title_1)).setText("聚会地点");
                ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_value_1)).setText(item.getProject_address());
            }
            else if (mActivityType.equals("meeting")) {
                ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_title_1)).setText("会议地点");
                ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_value_1)).setText(item.getProject_address());
            }
            else if (mActivityType.equals("fund")) {
                ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_title_1)).setText("活动主题");
                ((TextView)mHeaderDataPanel.findViewById(R.id.tv_cell_value_1)).setText(item.getProject_name());
            }
        }
    }

    /**
     * 更新非活动区块
     */
    private void updateNonActivitySection() {
        // Section 3 has children only for driving and fund, whose next list sits in slot 2. For
        // party and meeting section 3 is empty, so their next list, held in slot 1, goes to
        // section 2. A missing or empty slot returns without touching any view.
        View section;
        List<ProjectHomeItem> item;
        if (mSection3.getChildCount() > 0) {
            section = mSection3;
            if (null == mHomeList[2] || mHomeList[2].size() < 1) {
                return;
            }
            item = mHomeList[2];
        }
        else {
            section = mSection2;
            if (null == mHomeList[1] || mHomeList[1].size() < 1) {
                return;
            }
            item = mHomeList[1];
        }

        ImageView image1 = (ImageView) section.findViewById(R.id.iv_section_image1);
        ImageView image2 = (ImageView) section.findViewById(R.id.iv_section_image2);
        // Item 0 always fills the first image; a click opens its URL only when that URL starts
        // with "http".
        mImageLoader.displayImage(item.get(0).getImage_name(), image1, mSquareImageLoadingListener);
        String url = item.get(0).getUrl();
        if (url != null && url.startsWith("http")) {
            image1.setOnClickListener(mGotoReadOnlyDetailListener);
            image1.setTag(url);
        }

        // A second item fills the second image; with only one item, the second image keeps its
        // previous content.
        if (item.size() > 1) {
            mImageLoader.displayImage(item.get(1).getImage_name(), image2, mSquareImageLoadingListener);
            if (item.get(1).getUrl() != null && item.get(1).getUrl().startsWith("http")) {
                image2.setOnClickListener(mGotoReadOnlyDetailListener);
                image2.setTag(item.get(1).getUrl());
            }
        }

        // Countdown from item 0's start time in Unix seconds. For example, 5400 seconds left gives
        // hours 1 and minutes 30, shown as "1:30"; minutes are not zero-padded, so 3900 seconds
        // shows "1:5". A start time of 0 or less leaves the text unchanged.
        long startTime = Long.parseLong(item.get(0).getStart_time());
        if (startTime > 0) {
            Date now = new Date();
            long leftTime = startTime - now.getTime() / 1000;
            long hours = leftTime / 3600;
            long minutes = (leftTime % 3600) / 60;

            TextView timeTextView = (TextView)section.findViewById(R.id.tv_section_register_num);
            timeTextView.setText(new StringBuilder().append(String.valueOf(hours)).append(":").append(minutes).toString());
        }

        TextView desTextView = (TextView)section.findViewById(R.id.tv_section_desc);
        desTextView.setText(item.get(0).getRemark());
    }

    /**
     * Fills the two images of section 2 from slot 1 only, in the same way as
     * updateNonActivitySection but without the countdown or description; it serves the fund review
     * list and the driving top list.
     */
    private void updateReviewSection() {
        View section = mSection2;
        if (null == mHomeList[1] || mHomeList[1].size() < 1) {
            return;
        }
        List<ProjectHomeItem> item = mHomeList[1];

        ImageView image1 = (ImageView) section.findViewById(R.id.iv_section_image1);
        ImageView image2 = (ImageView) section.findViewById(R.id.iv_section_image2);

        mImageLoader.displayImage(item.get(0).getImage_name(), image1, mSquareImageLoadingListener);
        String url = item.get(0).getUrl();
        if (url != null && url.startsWith("http")) {
            image1.setOnClickListener(mGotoReadOnlyDetailListener);
            image1.setTag(url);
        }

        if (item.size() > 1) {
            mImageLoader.displayImage(item.get(1).getImage_name(), image2, mSquareImageLoadingListener);
            if (item.get(1).getUrl() != null && item.get(1).getUrl().startsWith("http")) {
                image2.setOnClickListener(mGotoReadOnlyDetailListener);
                image2.setTag(item.get(1).getUrl());
            }
        }
    }

    /**
     * Requests the area and other filter properties for this type. Each onResult path posts
     * GET_PROPERTIES_LIST_FINISH_MSG, success or not, so the activity list request always follows
     * a result. A cancel posts nothing, and the first section then stays unloaded.
     */
    private void getFilterPropertiesData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        // Each request in this class is built from a timestamp, a token derived from that
        // timestamp, and the current member key.
        GetFilterPropertiesListReq req = new GetFilterPropertiesListReq(timestamp, token, key);
        req.setProject_type(mActivityType);

        HttpAsyncTask<PropertiesFilterResp> task = new HttpAsyncTask<>();
        task.execute("https://app.example//m/index.php?act=activity&op=property_list", req, PropertiesFilterResp.class, new HttpAsyncTask.Callback<PropertiesFilterResp>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCanceled(AsyncTask task) {
                // Every callback path removes the task that was registered by addTask after
                // execute.
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, PropertiesFilterResp result) {
                removeTask(task);
                if (result == null || result.getCode() != 200 || result.getDatas() == null) {
                    showShortToast(R.string.error_msg);
                    mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
                    return;
                }
                // An empty error string means success. The property list may still be null, and
                // the handler treats that like a failure by hiding the selector.
                if (StringUtils.isEmpty(result.getDatas().getError())) {
                    mFilterProperties = result.getDatas().getProperty_list();
                    mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
                } else {
                    showShortToast(result.getDatas().getError());
                    mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
                }
            }
        });
        addTask(task.getTask());
    }

    /**
     *
     * @param position 区块位置，1为banner，2、3为第二、第三个区块
     * @param msg  获取成功后需要发送的Message
     */
    private void getHomeListData(int position, int msg) {
        // Stores the result in mHomeList[position - 1] and posts msg only when that list is
        // non-null, so each update method runs with its slot filled.
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ProjectHomeListReq req = new ProjectHomeListReq(timestamp, token, key);
        req.setProject_type(mActivityType);
        req.setPosition(position);

        HttpAsyncTask<ProjectHomeListResp> task = new HttpAsyncTask<>();
        task.execute("https://app.example//m/index.php?act=activity&op=home_list", req, ProjectHomeListResp.class, new HttpAsyncTask.Callback<ProjectHomeListResp>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ProjectHomeListResp result) {
                // Drops the result once the hosting activity is finishing, before any view or
                // field is touched.
                if(getActivity().isFinishing()) return;
                removeTask(task);
                // A failed request hides section 2 or 3 together with its title; a failed banner
                // request (position 1) changes nothing on screen.
                if (result == null || result.getCode() != 200 || result.getDatas() == null) {
                    if (position == 2) {
                        mSection2.setVisibility(View.GONE);
                        mSectionTitleView2.setVisibility(View.GONE);
                    }
                    if (position == 3) {
                        mSection3.setVisibility(View.GONE);
                        mSectionTitleView3.setVisibility(View.GONE);
                    }

                    return;
                }
                // A server error string or a null list only shows a toast, so the section template
                // stays visible but unfilled.
                if (StringUtils.isEmpty(result.getDatas().getError())) {
                    ProjectHomeListResp.ProjectHomeListData datas = result.getDatas();
                    mHomeList[position - 1] = datas.getHome_list();
                    if (null != mHomeList[position - 1]) {
                        mHandler.sendEmptyMessage(msg);
                    }
                    else {
                        showShortToast(R.string.error_msg);
                    }
                } else {
                    showShortToast(result.getDatas().getError());
                }
            }
        });
        addTask(task.getTask());
    }

    /**
     * Loads the first-section projects, sending coordinates and the selected area id when they are
     * known. This is why it runs only after the properties step has had a chance to set
     * mCurrentAreaInfo.
     */
    private void getActivityListData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ActivityListReq req = new ActivityListReq(timestamp, token, key);
        if (null != mBDLocation) {
            req.setLat(mBDLocation.getLatitude());
            req.setLng(mBDLocation.getLongitude());
        }
        if (null != mCurrentAreaInfo) {
            req.setArea_id(mCurrentAreaInfo.get("area_id"));
        }

        HttpAsyncTask<ProjectListResp> task = new HttpAsyncTask<>();
        // The activity type becomes the operation name in the request URL, so each type reaches
        // its own list endpoint.
        task.execute("https://app.example//m/index.php?act=activity&op=" + mActivityType, req, ProjectListResp.class, new HttpAsyncTask.Callback<ProjectListResp>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ProjectListResp result) {
                if(getActivity().isFinishing()) return;
                removeTask(task);
                // A transport failure or a null project list posts the fail message that hides
                // section 1; a server error string only shows a toast and posts nothing.
                if (result == null || result.getCode() != 200 || result.getDatas() == null) {
                    mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FAIL_MSG);
                    return;
                }
                if (StringUtils.isEmpty(result.getDatas().getError())) {
                    ProjectListResp.ProjectListRespData datas = result.getDatas();
                    mActivityList = datas.getProject_list();
                    if (null != mActivityList) {
                        mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FINISH_MSG);
                    }
                    else {
                        mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FAIL_MSG);
                    }
                } else {
                    showShortToast(result.getDatas().getError());
                }
            }
        });
        addTask(task.getTask());
    }

    /**
     * Configures the shared image-loader singleton: memory and disk caching, ARGB_8888 bitmaps,
     * integer subsampling on decode, a 100 ms fade-in, five loader threads, decoded images capped
     * at 640 by 480 for the memory cache, a 1024-byte memory cache, and only one cached size per
     * image.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100)).build();

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCacheExtraOptions(640, 480)
                .threadPoolSize(5)
                .memoryCacheSize(1024)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options)
                .build();

        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(configuration);
    }

    /**
     * 按屏幕宽度等比调整第一个区块图片的高度
     * @param view
     * @param loadedImage
     */
    private void displayLoadedImage(View view, Bitmap loadedImage) {
        if (mSection1ImageView == view) {
            if (null != loadedImage) {
                int imageWidth = loadedImage.getWidth();
                int imageHeight = loadedImage.getHeight();
                // Keeps the aspect ratio at full screen width: a 540 x 300 bitmap on a 1080 px
                // screen gets 1080 / 540 * 300 = 600 px. The float division keeps fractional
                // ratios before the result is truncated to an int.
                int newHeight = (int) ((float) screenWidth / imageWidth * imageHeight);

                mSection1ImageView.getLayoutParams().height = newHeight;
            }
        }
    }
}
