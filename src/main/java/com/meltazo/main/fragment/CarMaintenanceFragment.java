/*
 * Builds a maintenance screen with a banner, area and category selectors, an activity section and
 * two fixed sections, and fills them from HTTP requests. onCreateView inflates the layout once,
 * and initViews wires the selectors and pre-fills the section placeholders. loadData then starts
 * the filter-properties request and the banner request. Each request callback stores its result in
 * a field and posts a message code to mHandler, which redraws the matching part of the screen. The
 * filter-properties message fills the area and category lists, picks an area, and only then
 * requests the activity list, so that request can carry the chosen area id.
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
import com.meltazo.main.MemberActivitiesListActivity;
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
import java.util.Locale;

/**
 * 车保养
 */
public class CarMaintenanceFragment extends BaseFragment {

    /**
     * Log tag shared by the handler, the area matching and the image failure listeners.
     */
    private static final String TAG = "MAFragment";

    /**
     * Map for the chosen area, taken from mFilterProperties.getArea_list() at the same index as
     * its string in mAreaList; its "area_id" goes into the activity request and the more-button
     * intent, and it stays null until a choice or auto-selection sets it.
     */
    private HashMap<String, String> mCurrentAreaInfo;
    /**
     * Map for the chosen category, taken from getCate_list() at the index the category dialog
     * reports.
     */
    private HashMap<String, String> mCurrentCategory;

    /**
     * Read from the "extra_data" argument; sent as project_type in the filter and home-list
     * requests, appended as the op value of the activity-list URL, and passed as "type" to the
     * list activity.
     */
    private String mActivityType;

    private ImageView mSection1ImageView;

    private Button mAreaSelector;  // 地区选择器
    private Button mCategorySelector;  // 分类选择器
    private FilterProperties mFilterProperties;
    private BDLocation mBDLocation;
    /**
     * Area and category labels, cleared and refilled in place by the handler rather than
     * reassigned, so these are the same list objects handed to the two dialogs in initViews; entry
     * i matches map i of the server list it was built from.
     */
    private List<String> mAreaList = new ArrayList<String>();
    private List<String> mCategoryList = new ArrayList<String>();
    private DropdownListDialog dropdownListDialog;
    private DropdownListDialog categoryListDialog;

    private LinearLayout mHeaderDataPanel;
    private LinearLayout mSection1;  // 活动结果区域
    private SectionTitleView mSectionTitleView1;
    private LinearLayout mSection2;
    private SectionTitleView mSectionTitleView2;
    private LinearLayout mSection3;
    private SectionTitleView mSectionTitleView3;

    private int screenWidth;
    private Button mBtnMore;
    private BannerView mBannerView;
    private ImageLoader mImageLoader;

    /**
     * 从网络拿到的数据，二页数据请求的都是同一个接口
     */
    private List<ProjectHomeItem>[] mHomeList = new ArrayList[3];
    /**
     * Projects from the activity-list request; only element 0 is shown and opened on click.
     */
    private List<ProjectBean> mActivityList;

    /**
     * Message codes posted by the request callbacks; each picks one case of mHandler's switch.
     */
    private static final int GET_PROPERTIES_LIST_FINISH_MSG = 1;  // 获取筛选项数据
    private static final int GET_BANNER_LIST_FINISH_MSG = 2;  // 获取BANNER数据完成
    private static final int GET_ACTIVITY_LIST_FINISH_MSG = 3;  // 获取活动数据完成
    private static final int GET_NEXT_LIST_FINISH_MSG = 4;  // 获取二页数据接口
    private static final int GET_REVIEW_LIST_FINISH_MSG = 5;  // 获取爆款推荐

    /**
     * Request code used when opening the project detail screen with startActivityForResult.
     */
    private static final int RC_PROJECT_DETAIL = 1;

    /**
     * Binds to the looper of the thread that builds the fragment; callbacks send bare message
     * codes here and the handler reads the data from fields that the callbacks set first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
                // Rebuilds both label lists from the latest filter data, then picks an area or
                // hides the area button when there are no areas.
                case GET_PROPERTIES_LIST_FINISH_MSG:
                    // 根据BDLocation来展示地区筛选选择器
                    if (mFilterProperties != null) {
                        mAreaList.clear();
                        mCategoryList.clear();
                        List<HashMap<String, String>> cateList = mFilterProperties.getCate_list();
                        if (cateList != null) {
                            for (HashMap<String, String> cateProperty : cateList) {
                                mCategoryList.add(cateProperty.get("cate_name"));
                            }
                        }
                        List<HashMap<String, String>> areaList = mFilterProperties.getArea_list();
                        if (areaList != null && areaList.size() > 0) {
                            for (HashMap<String, String> areaProperty : areaList) {
                                mAreaList.add(areaProperty.get("area_name"));
                            }
                        }

                        // Auto-selection indexes the server area list, so it runs only when at
                        // least one label was built from it.
                        if (mAreaList.size() > 0) {
                            autoSelectedCurrentPosition();
                        } else {
                            mAreaSelector.setVisibility(View.GONE);
                        }
                    } else {
                        mAreaSelector.setVisibility(View.GONE);
                    }
                    // Runs on every path through this case, so the activity section still loads
                    // when filter data is missing; it just goes out without an area id.
                    getActivityListData();
                    break;
            }
        }
    };
    /**
     * Root view kept across onCreateView calls, so views and loaded data survive when the
     * fragment's view is recreated.
     */
    private View layout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Stays null when no arguments are set, and the requests then carry a null type.
            mActivityType = args.getString("extra_data");
        }
        // Screen width in pixels, used for the banner height and for scaling the activity image.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On the first call the layout is inflated, wired and loaded. Later calls reuse it without
        // reloading. It is first detached from its old parent, because a view that still has a
        // parent cannot be added to a new container.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_car_maintenance, null);
            initViews(layout);
            // The loader must be initialized before any section calls displayImage. loadData comes
            // last so the handler only ever touches views that initViews has already bound.
            initImageLoader();
            loadData();
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }

        return layout;
    }

    private void loadData() {
        // The application's last known location; it may be null, and auto-selection and the
        // activity request both check for that.
        mBDLocation = ((CzbApplication) getActivity().getApplication()).getCurrentLocation();
        getFilterPropertiesData();
        // Position 1 fills mHomeList[0], which feeds the banner; updateNonActivitySection reads
        // slots 1 and 2.
        getHomeListData(1, GET_BANNER_LIST_FINISH_MSG);
    }


    private void initViews(View layout) {

        mBannerView =
                (BannerView) layout.findViewById(R.id.bv_second_level);

        // Width-to-height ratio of 3 for the banner.
        mBannerView.initialize(getFragmentManager(), 3.0F);  // 设置宽高比

        // 动态修改BannerView的高度
        ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Height is a third of the screen width, e.g. 1080 px wide gives 360 px, matching the 3.0
        // ratio above.
        lp.height = screenWidth / 3;
        mBannerView.setLayoutParams(lp);

        mHeaderDataPanel = (LinearLayout) layout.findViewById(R.id.ll_header_data_panel);
        // The click position indexes getArea_list() directly, which holds because mAreaList is
        // built from that list in the same order.
        dropdownListDialog = new DropdownListDialog(getActivity(), mAreaList, new DropdownListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialog, String itemString, int position) {
                mCurrentAreaInfo = mFilterProperties.getArea_list().get(position);
                mAreaSelector.setText(itemString);
                dialog.dismiss();
            }
        });

        categoryListDialog =
                new DropdownListDialog(getActivity(), mCategoryList, new DropdownListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogInterface dialog, String itemString, int position) {
                        mCurrentCategory = mFilterProperties.getCate_list().get(position);
                        mCategorySelector.setText(itemString);
                        dialog.dismiss();
                    }
                });

        dropdownListDialog.setCanceledOnTouchOutside(true);

        // The dialog listeners read mAreaSelector and mCategorySelector only on a click, after
        // these assignments have run.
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

        mSectionTitleView1 =
                (SectionTitleView) layout.findViewById(R.id.ll_section1_title);

        mSectionTitleView2 =
                (SectionTitleView) layout.findViewById(R.id.ll_section2_title);

        mSectionTitleView3 =
                (SectionTitleView) layout.findViewById(R.id.ll_section3_title);


        mSection1 = (LinearLayout) layout.findViewById(R.id.ll_section1_list);
        mSection2 = (LinearLayout) layout.findViewById(R.id.ll_section2_list);
        mSection3 = (LinearLayout) layout.findViewById(R.id.ll_section3_list);

        mBtnMore = (Button) layout.findViewById(R.id.btn_second_level_more);
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the full list filtered by type, plus the area id only once an area has
                // been chosen.
                Intent intent =
                        new Intent(getActivity(), MemberActivitiesListActivity.class);
                // 类型
                intent.putExtra("type", mActivityType);
                // 区域ID
                if (mCurrentAreaInfo != null) {
                    intent.putExtra("area_id", mCurrentAreaInfo.get("area_id"));
                }
                getActivity().startActivity(intent);
            }
        });

        // Fills the section containers with placeholder items now; the update methods later look
        // up child views by id inside these containers.
        updateSection();
    }

    /**
     * Clears first so a repeated banner message does not add items twice; each home-list item
     * becomes a Banner with its url and image name and type 0.
     */
    private void updateBanner() {

        // 更新BannerView
        mBannerView.clear();
        if (mHomeList[0] != null) {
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
     * Picks the first area whose label contains the located city name, e.g. city "深圳市" with labels
     * ["全国", "深圳市"]: index 0 fails the city test but is kept as the fallback label, and index 1
     * matches and is selected. Without a match, an entry containing "全国" only changes the button
     * text and leaves mCurrentAreaInfo as it was; otherwise the first area is used. Without a
     * location the first area is taken directly. Index i of mAreaList matches index i of
     * getArea_list().
     */
    private void autoSelectedCurrentPosition() {

        if (mFilterProperties != null) {
            if (mBDLocation != null) {
                String city = mBDLocation.getCity();   // 获取当前城市
                Log.d(TAG, "当前市为：" + city);

                String containAllProvince = null;
                // 获取所有地区的定位信息，找到当前位置
                int size = mAreaList.size();
                for (int i = 0; i < size; i++) {
                    String areaStrItem = mAreaList.get(i);
                    if (city != null && areaStrItem.contains(city)) {
                        mCurrentAreaInfo = mFilterProperties.getArea_list().get(i);
                        mAreaSelector.setText(areaStrItem);
                        // 找到就直接返回
                        return;
                    } else if (areaStrItem.contains("全国")) {
                        containAllProvince = areaStrItem;
                    }
                }

                // 这里没有找到则显示全国
                if (containAllProvince != null) {
                    mAreaSelector.setText(containAllProvince);
                } else {
                    mCurrentAreaInfo =
                            mFilterProperties.getArea_list().get(0);
                    mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                }
            } else {
                mCurrentAreaInfo =
                        mFilterProperties.getArea_list().get(0);
                mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
            }
        }
    }

    /**
     * 动态添加附加区域
     */
    private void updateSection() {

        // Adds one style4 item each to sections 1 and 2 and hides the third title without adding
        // an item. Section 3 therefore has no children, so updateNonActivitySection fills section
        // 2.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View sectionItem1 = layoutInflater.inflate(R.layout.layout_section_style4, null);
        mSectionTitleView1.setText(R.string.str_recommended_shop);
        TextView tv = ((TextView) sectionItem1.findViewById(R.id.tv_section_type));
        tv.setText(R.string.str_recommended_shop);
        mSection1.addView(sectionItem1);

        mSectionTitleView2.setText(R.string.str_nearest_shop);
        View sectionItem2 = layoutInflater.inflate(R.layout.layout_section_style4, null);
        mSection2.addView(sectionItem2);
        TextView tv2 = ((TextView) sectionItem2.findViewById(R.id.tv_section_type));
        tv2.setText(R.string.str_nearest_shop);

        mSectionTitleView3.setVisibility(View.GONE);

    }

    /**
     * The image view is kept in a field so displayLoadedImage can tell this image apart from
     * others; with an empty or null list the placeholder is left as it is.
     */
    private void updateActivitySection() {
        mSection1ImageView = (ImageView) mSection1.findViewById(R.id.iv_section_image1);
        TextView descView = (TextView) mSection1.findViewById(R.id.tv_section_desc);
        ProgressBar pb = (ProgressBar) mSection1.findViewById(R.id.pb_section);
        TextView attendanceView = (TextView) mSection1.findViewById(R.id.tv_section_register_num);

        if (mActivityList != null && mActivityList.size() > 0) {
            mImageLoader.displayImage(mActivityList.get(0).getProject_pic_1(),
                    mSection1ImageView, mImageLoadingListener);
            descView.setText(mActivityList.get(0).getProject_desc());
            // The int cast drops any fraction of the percent value before it reaches the progress
            // bar.
            pb.setProgress((int) mActivityList.get(0).getPercent());
            // Formats the apply count into the string resource with Chinese locale rules.
            attendanceView.setText(String.format(Locale.CHINA, getString(R.string.str_activity_register_num),
                    mActivityList.get(0).getApply_count()));

            updateHeaderDataPanel(mActivityList.get(0));

            mSection1ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the first project at click time, so it follows the latest list the
                    // handler displayed.
                    ProjectBean data = mActivityList.get(0);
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
     * Hides the header panel only for a null item; a non-null item leaves it unchanged.
     */
    private void updateHeaderDataPanel(ProjectBean item) {
        if (item == null) {
            mHeaderDataPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Uses section 3 when it has children and section 2 otherwise. It reads the matching mHomeList
     * slot and returns early when that slot is null or empty. It then shows up to two images, the
     * first item's countdown and its remark.
     */
    private void updateNonActivitySection() {

        View section;
        List<ProjectHomeItem> item;
        if (mSection3.getChildCount() > 0) {
            section = mSection3;
            if (mHomeList[2] == null) return;
            if (mHomeList[2].size() < 1) return;
            item = mHomeList[2];
        } else {
            section = mSection2;
            if (mHomeList[1] == null) return;
            if (mHomeList[1].size() < 1) return;
            item = mHomeList[1];
        }

        ImageView image1 = (ImageView) section.findViewById(R.id.iv_section_image1);
        ImageView image2 = (ImageView) section.findViewById(R.id.iv_section_image2);

        // Only URLs starting with "http" get a click handler; the URL is stored as the view's tag
        // for mGotoReadOnlyDetailListener to read.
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

        // start_time is compared with the current time in seconds. For example, 5400 seconds left
        // gives hours 1 and minutes 30, shown as "1:30"; minutes are not zero-padded, so 3660
        // seconds shows "1:1".
        long startTime = Long.parseLong(item.get(0).getStart_time());

        if (startTime > 0) {
            Date now = new Date();
            long leftTime = startTime - (now.getTime() / 1000);
            long hours = leftTime / 60 / 60;
            long minutes = leftTime % 3600 / 60;

            TextView timeTextView = (TextView) section.findViewById(R.id.tv_section_register_num);
            timeTextView.setText(String.valueOf(hours) + ":" + String.valueOf(minutes));
        }
        TextView desTextView = (TextView) section.findViewById(R.id.tv_section_desc);
        desTextView.setText(item.get(0).getRemark());
    }

    private void updateReviewSection() {

    }

    /**
     * 查询费项列表
     */
    private void getFilterPropertiesData() {
        // The token is derived from the same timestamp sent with the request; the member key
        // identifies the current user. The other two requests build their headers the same way.
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key =
                MemberInfoManager.getInstance().getCurrentMemberKey();
        GetFilterPropertiesListReq req = new GetFilterPropertiesListReq(timestamp, token, key);
        // Restricts the filter options to this screen's project type.
        req.setProject_type(mActivityType);

        HttpAsyncTask<PropertiesFilterResp> task =
                new HttpAsyncTask<PropertiesFilterResp>();

        task.execute("https://app.example//m/index.php?act=activity&op=property_list",
                req, PropertiesFilterResp.class,
                new HttpAsyncTask.Callback<PropertiesFilterResp>() {
                    @Override
                    public void onPreExecute() {
                        // no-op
                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, PropertiesFilterResp result) {
                        removeTask(task);

                        // Success needs code 200, a non-null payload and an empty error field; a
                        // server error message is toasted as given, and any other failure shows
                        // the generic error string.
                        if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                            if (StringUtils.isEmpty(result.getDatas().getError()))
                            {
                                mFilterProperties = result.getDatas().getProperty_list();

                                // The handler turns the stored properties into selector lists and
                                // then starts the activity request.
                                mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
                            }
                            else
                            {
                                showShortToast(result.getDatas().getError());
                            }
                        } else {
                            showShortToast(R.string.error_msg);
                        }
                    }
                });

        // Registered with the base fragment's task bookkeeping; the cancel and result callbacks
        // call removeTask for it.
        addTask(task.getTask());

    }

    /**
     * 获取推荐列表
     *
     * @param position 显示在首页的位置
     */
    private void getHomeListData(int position, int msg) {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key =
                MemberInfoManager.getInstance().getCurrentMemberKey();
        ProjectHomeListReq req = new ProjectHomeListReq(timestamp, token, key);
        req.setProject_type(mActivityType);
        req.setPosition(position);

        HttpAsyncTask<ProjectHomeListResp> task =
                new HttpAsyncTask<ProjectHomeListResp>();

        task.execute("https://app.example//m/index.php?act=activity&op=home_list",
                req, ProjectHomeListResp.class,
                new HttpAsyncTask.Callback<ProjectHomeListResp>() {
                    @Override
                    public void onPreExecute() {
                        // no-op
                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, ProjectHomeListResp result) {
                        // Drops the result when the host activity is finishing, so no toast or
                        // redraw happens.
                        if (getActivity().isFinishing()) {
                            return;
                        }

                        removeTask(task);

                        if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                            if (StringUtils.isEmpty(result.getDatas().getError()))
                            {
                                // E.g. position 1 stores into slot 0 and posts
                                // GET_BANNER_LIST_FINISH_MSG when called from loadData.
                                mHomeList[position - 1] = result.getDatas().getHome_list();
                                if (mHomeList[position - 1] != null) {
                                    mHandler.sendEmptyMessage(msg);
                                } else {
                                    showShortToast(R.string.error_msg);
                                }
                            }
                            else
                            {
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
     * 获取活动列表
     * <p/>
     * 我们直接取第一个活动进行展示
     */
    private void getActivityListData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key =
                MemberInfoManager.getInstance().getCurrentMemberKey();
        ActivityListReq req = new ActivityListReq(timestamp, token, key);

        if (mBDLocation != null) {
            req.setLat(mBDLocation.getLatitude());
            req.setLng(mBDLocation.getLongitude());
        }
        // 地区ID
        if (mCurrentAreaInfo != null) {
            req.setArea_id(mCurrentAreaInfo.get("area_id"));
        }

        HttpAsyncTask<ProjectListResp> task =
                new HttpAsyncTask<ProjectListResp>();

        task.execute("https://app.example//m/index.php?act=activity&op=" + mActivityType,
                req, ProjectListResp.class,
                new HttpAsyncTask.Callback<ProjectListResp>() {
                    @Override
                    public void onPreExecute() {
                        // no-op
                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, ProjectListResp result) {
                        if (getActivity().isFinishing()) {
                            return;
                        }

                        removeTask(task);

                        if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                            if (StringUtils.isEmpty(result.getDatas().getError()))
                            {
                                // A null list is treated as an error; an empty list still posts,
                                // and updateActivitySection then leaves the placeholder.
                                mActivityList = result.getDatas().getProject_list();

                                if (mActivityList != null) {
                                    mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FINISH_MSG);
                                } else {
                                    showShortToast(R.string.error_msg);
                                }
                            }
                            else
                            {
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
     * Opens the URL stored in the clicked view's tag in a web view, titled with the detail-intro
     * string.
     */
    private View.OnClickListener mGotoReadOnlyDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("extra_title_str", getString(R.string.str_detail_intro));
            intent.putExtra("extra_url", url);

            startActivity(intent);
        }
    };

    /**
     * Configures the process-wide ImageLoader instance: memory and disk caching, ARGB_8888
     * bitmaps, power-of-two downsampling and a 100 ms fade-in, with a thread pool of 5.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100)).build();


        ImageLoaderConfiguration configuration = new
                ImageLoaderConfiguration.Builder(getActivity())
                .memoryCacheExtraOptions(640, 480)
                .threadPoolSize(5)
                .memoryCacheSize(1024)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options)
                .build();

        // Initialize ImageLoader with configuration.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(configuration);
    }

    /**
     * Used only for the activity image; it logs each failure type and resizes the view on success.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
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
                default:
                    break;
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            CarMaintenanceFragment.this.displayLoadedImage(view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * 记载完图片以后进行显示
     */
    private void displayLoadedImage(View view, Bitmap loadedImage) {
        // Only the activity image is resized: it is scaled to screen width with its aspect ratio
        // kept, e.g. an 800x400 bitmap on a 1080 px screen gets height 1080 / 800 * 400 = 540.
        if (mSection1ImageView == view) {

            int imageWidth = loadedImage.getWidth();
            int imageHeight = loadedImage.getHeight();
            int newHeight = (int) ((float) (screenWidth / (float) imageWidth) * imageHeight);

            mSection1ImageView.getLayoutParams().height = newHeight;
        }

    }

    /**
     * Used for the images in sections 2 and 3; failures are logged with their type and successes
     * resize the view.
     */
    private ImageLoadingListener mSquareImageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {

            Log.e(TAG, "加载图片失败" + failReason.getType());
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            CarMaintenanceFragment.this.displaySquareImage(view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * 记载完图片以后进行显示
     */
    private void displaySquareImage(View view, Bitmap loadedImage) {
        // Keeps the bitmap's aspect ratio at the view's current width, e.g. a 500 px wide view and
        // a 1000x600 bitmap give height 0.5 * 600 = 300.
        int imageWidth = loadedImage.getWidth();
        int imageHeight = loadedImage.getHeight();
        int newHeight = (int) ((float) ((float) view.getWidth() / (float) imageWidth) * imageHeight);

        view.getLayoutParams().height = newHeight;
    }
}
