/*
 * Fragment that builds a crowdfunding home screen: a banner, a highlighted activity section with a
 * header stats panel, and a two-image section filled from the "home list" endpoint. Each view
 * creation reads the cached location and starts three requests at once: filter properties, home
 * list position 1 (banner) and home list position 2. Callbacks store results in fields and post
 * message codes to mHandler, which updates the views. The properties result picks an area first
 * and only then requests the activity list, so that list always carries the chosen area; choosing
 * another area in the dropdown requests it again.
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
import com.meltazo.main.CrowdfundingListActivity;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CrowdFundingFragment extends BaseFragment {

    /**
     * 获取过滤属性列表完成
     */
    private static final int GET_PROPERTIES_LIST_FINISH_MSG = 0x01;

    /**
     * 获取Banner列表完成
     */
    private static final int GET_BANNER_LIST_FINISH_MSG = 0x02;

    /**
     * 获取活动列表完成
     */
    private static final int GET_ACTIVITY_LIST_FINISH_MSG = 0x03;

    /**
     * 获取项目列表完成
     */
    private static final int GET_NEXT_LIST_FINISH_MSG = 0x04;

    /**
     * 获取荐读列表完成
     */
    private static final int GET_REVIEW_LIST_FINISH_MSG = 0x05;

    /**
     * 获取活动列表失败
     */
    private static final int GET_ACTIVITY_LIST_FAIL_MSG = 0x06;

    /**
     * 获取置顶列表完成
     */
    private static final int GET_TOP_LIST_FINISH_MSG = 0x07;

    /**
     * 前往项目详情页
     */
    private static final int RC_PROJECT_DETAIL = 0x01;

    /**
     * Log tag for this fragment.
     */
    protected static final String TAG = "CFFragment";

    /**
     * Area picker built once in initViews over mAreaList; its click position is used as an index
     * into the filter properties' area list.
     */
    private DropdownListDialog dropdownListDialog;

    /**
     * Shared Universal Image Loader singleton, configured in initImageLoader before any image is
     * displayed.
     */
    private ImageLoader mImageLoader;

    /**
     * Location taken from the application in loadData; may be null, in which case area
     * auto-selection falls back to the first area and the activity request is sent without
     * coordinates.
     */
    private BDLocation mBDLocation;

    /**
     * Root view cached across onCreateView calls so the layout is inflated and wired only once per
     * fragment instance.
     */
    private View layout;

    /**
     * 活动类型
     */
    private String mActivityType;

    /**
     * 地区列表
     */
    private List<String> mAreaList = new ArrayList<>();

    /**
     * 筛选属性
     */
    private FilterProperties mFilterProperties;

    /**
     * 当前地区信息
     */
    private HashMap<String, String> mCurrentAreaInfo;

    /**
     * 首页信息列表
     */
    private List<ProjectHomeItem>[] mHomeList = new ArrayList[3];

    /**
     * 活动列表
     */
    private List<ProjectBean> mActivityList;

    /**
     * Banner sized to a third of the screen width and filled from home list position 1.
     */
    private BannerView mBannerView;

    private LinearLayout mSection1;

    private LinearLayout mSection2;

    private LinearLayout mSection3;

    private ImageView mSection1ImageView;

    private Button mAreaSelector;

    private Button mBtnMore;

    private LinearLayout mHeaderDataPanel;

    private SectionTitleView mSectionTitleView1;

    private SectionTitleView mSectionTitleView2;

    private SectionTitleView mSectionTitleView3;

    /**
     * Screen width in pixels, read in onCreate; used to size the banner to one third and the
     * section images to one half of it.
     */
    private int screenWidth;

    /**
     * Runs the view updates for each finished request; callbacks only store data and post one of
     * the message codes handled here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Rebuilds area names in the same order as getArea_list, so index i in mAreaList
                // and in the dialog matches entry i of the property list; every entry is added
                // even if its name is null.
                case GET_PROPERTIES_LIST_FINISH_MSG:
                    if (mFilterProperties != null) {
                        mAreaList.clear();
                        List<HashMap<String, String>> areaList = mFilterProperties.getArea_list();
                        if (areaList != null && areaList.size() > 0) {
                            for (HashMap<String, String> areaProperty : areaList) {
                                mAreaList.add(areaProperty.get("area_name"));
                            }
                        }
                        if (mAreaList.size() > 0) {
                            autoSelectedCurrentPosition();
                        } else {
                            // 隐藏筛选view
                            mAreaSelector.setVisibility(View.GONE);
                        }
                    } else {
                        // 隐藏筛选view
                        mAreaSelector.setVisibility(View.GONE);
                    }
                    // Sent in every outcome of the properties request, so the activity list is
                    // always requested, and only after the area choice above has set
                    // mCurrentAreaInfo.
                    getActivityListData();
                    break;
                case GET_ACTIVITY_LIST_FINISH_MSG:
                    updateActivitySection();
                    break;
                case GET_BANNER_LIST_FINISH_MSG:
                    updateBanner();
                    break;
                // On failure the activity section and its title are hidden, but the header panel
                // is kept when areas exist.
                case GET_ACTIVITY_LIST_FAIL_MSG:
                    mSection1.setVisibility(View.GONE);
                    mSectionTitleView1.setVisibility(View.GONE);
                    if (mAreaList == null || (mAreaList != null && mAreaList.size() < 1)) {
                        mHeaderDataPanel.setVisibility(View.GONE);
                    }
                    break;
                case GET_NEXT_LIST_FINISH_MSG:
                    updateNonActivitySection();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The "extra_data" argument gives the activity type, used as project_type in both requests, as
     * the operation name of the activity list request and as the "type" extra for the full list
     * screen; without it the type stays null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("extra_data")) {
            mActivityType = args.getString("extra_data");
        }
        // Read here because initViews, which runs later from onCreateView, sizes views from
        // screenWidth.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // On reuse the cached view must be removed from its old parent first, since a view
        // attached to a parent cannot be added to a new one.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_second_level, null);
            initViews(layout);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        // Both run on every view creation, so returning to this fragment refetches all data.
        initImageLoader();
        loadData();
        return layout;
    }

    /**
     * Starts the properties request and both home list requests together; the banner and section 2
     * do not wait for the area choice.
     */
    private void loadData() {
        mBDLocation = ((CzbApplication) getActivity().getApplication()).getCurrentLocation();
        getFilterPropertiesData();
        getHomeListData(1, GET_BANNER_LIST_FINISH_MSG);
        getHomeListData(2, GET_NEXT_LIST_FINISH_MSG);
    }

    /**
     * Finds and wires the views, then inflates the section items that the update methods later
     * look up by id.
     */
    private void initViews(View layout) {
        mBannerView = (BannerView) layout.findViewById(R.id.bv_second_level);
        mBannerView.initialize(getFragmentManager(), 3f);
        ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Banner height is a third of the width, e.g. a 1080 px screen gives 360 px.
        lp.height = screenWidth / 3;
        mBannerView.setLayoutParams(lp);
        mHeaderDataPanel = (LinearLayout) layout.findViewById(R.id.ll_header_data_panel);
        // The listener reads mAreaSelector and mFilterProperties only when an item is clicked, so
        // building the dialog before those are set is fine.
        dropdownListDialog = new DropdownListDialog(getActivity(), mAreaList,
                new DropdownListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogInterface dialog, String itemString, int position) {
                        // The position maps straight onto getArea_list because mAreaList was
                        // filled from it in the same order.
                        mCurrentAreaInfo = mFilterProperties.getArea_list().get(position);
                        mAreaSelector.setText(itemString);
                        getActivityListData();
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
        // Opens the full crowdfunding list with the same type and, once an area is chosen, its
        // area_id.
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CrowdfundingListActivity.class);
                intent.putExtra("type", mActivityType);
                if (mCurrentAreaInfo != null) {
                    intent.putExtra("area_id", mCurrentAreaInfo.get("area_id"));
                }
                getActivity().startActivity(intent);
            }
        });
        // Must run before any handler message, because updateActivitySection and
        // updateNonActivitySection search for views inside the items inflated here.
        updateSection();
    }

    /**
     * Rebuilds the banner from home list position 1 (stored at index 0), copying URL and image
     * name into a Banner of type 0 for each item; if that list never arrived the banner is only
     * cleared.
     */
    private void updateBanner() {
        mBannerView.clear();
        if (mHomeList[0] != null) {
            int size = mHomeList[0].size();
            List<com.meltazo.bean.Banner> data = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Banner banner = new Banner();
                banner.setUrl(mHomeList[0].get(i).getUrl());
                banner.setImage_name(mHomeList[0].get(i)
                        .getImage_name());
                banner.setType(0);
                data.add(banner);
            }
            mBannerView.addData(data);
        }
    }

    /**
     * Picks the default area: the first name containing the located city wins and sets
     * mCurrentAreaInfo; otherwise the last name containing "全国" is shown, otherwise the first area
     * is used. Example: with areas ["全国", "杭州"] and city "杭州", index 0 is remembered as
     * nationwide, then index 1 matches and returns.
     */
    private void autoSelectedCurrentPosition() {
        if (mFilterProperties != null) {
            if (mBDLocation != null) {
                String city = mBDLocation.getCity();
                String areaStrItem;
                String containAllProvince = null;
                for (int i = 0, size = mAreaList.size(); i < size; i++) {
                    areaStrItem = mAreaList.get(i);
                    // Substring match, so the area name must contain the city string exactly as
                    // the location reports it.
                    if (city != null && areaStrItem.contains(city)) {
                        mCurrentAreaInfo = mFilterProperties.getArea_list().get(i);
                        mAreaSelector.setText(areaStrItem);
                        return;
                    }
                    if (areaStrItem.contains("全国")) {
                        containAllProvince = areaStrItem;
                    }
                }
                // The nationwide choice only sets the label and leaves mCurrentAreaInfo as it was,
                // so the activity request may go out without an area_id.
                if (containAllProvince != null) {
                    mAreaSelector.setText(containAllProvince);
                } else {
                    if (mFilterProperties.getArea_list() != null && mFilterProperties.getArea_list().size() > 0) {
                        mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                        mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                    }
                }
            } else {
                // Without a location the first area is chosen.
                if (mFilterProperties.getArea_list() != null && mFilterProperties.getArea_list().size() > 0) {
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                    mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                }
            }
        }
    }

    /**
     * 更新顶部通栏数据
     *
     * @param item 数据
     */
    private void updateHeaderDataPanel(ProjectBean item) {
        // Null hides the panel; otherwise the first three cells get their titles and the project's
        // amount and counts, and the fourth cell and its divider are hidden.
        if (item == null) {
            mHeaderDataPanel.setVisibility(View.GONE);
        } else {
            mHeaderDataPanel.setVisibility(View.VISIBLE);
            TextView textView = (TextView) (mHeaderDataPanel.findViewById(R.id.tv_cell_title_1));
            textView.setText(R.string.str_crowd_funding_amount);
            textView = (TextView) (mHeaderDataPanel.findViewById(R.id.tv_cell_title_2));
            textView.setText(R.string.str_crowd_funding_attendance);
            textView = (TextView) (mHeaderDataPanel.findViewById(R.id.tv_cell_title_3));
            textView.setText(R.string.str_crowd_funding_top_attendance);
            mHeaderDataPanel.findViewById(R.id.cell_divider4).setVisibility(View.GONE);
            mHeaderDataPanel.findViewById(R.id.ll_cell_4).setVisibility(View.GONE);
            textView = (TextView) (mHeaderDataPanel.findViewById(R.id.tv_cell_value_1));
            textView.setText(item.getApply_amount());
            textView = (TextView) (mHeaderDataPanel.findViewById(R.id.tv_cell_value_2));
            textView.setText(item.getApply_count());
            textView = (TextView) (mHeaderDataPanel.findViewById(R.id.tv_cell_value_3));
            textView.setText(item.getProject_apply_count());
        }
    }

    /**
     * Inflates the style1 item into section 1 and the style3 item into section 2; the third
     * section title is hidden here.
     */
    private void updateSection() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        View sectionItem1 = layoutInflater.inflate(R.layout.layout_section_style1, null);
        mSectionTitleView1.setText(R.string.str_crowd_funding_hot);
        ((TextView) sectionItem1.findViewById(R.id.tv_section_type)).setText(R.string.str_top_list);
        mSection1.addView(sectionItem1);

        View sectionItem2 = layoutInflater.inflate(R.layout.layout_section_style3, null);
        ((TextView) sectionItem2.findViewById(R.id.tv_section_type)).setText(R.string.str_incoming);
        mSection2.addView(sectionItem2);

        // Looks up the image container inside the item just added and makes it half the screen
        // width tall, e.g. 540 px on a 1080 px screen.
        mSection2.findViewById(R.id.ll_section_image).getLayoutParams().height = screenWidth / 2;

        mSectionTitleView2.setText(R.string.str_incoming);
        mSectionTitleView3.setVisibility(View.GONE);
    }

    /**
     * Shows only the first project of mActivityList; an empty or null list hides the section, its
     * title and the header panel.
     */
    private void updateActivitySection() {
        mSection1ImageView = (ImageView) mSection1.findViewById(R.id.iv_section_image1);
        // Image height is half the screen width, so the image keeps a 2:1 box before loading.
        mSection1ImageView.getLayoutParams().height = screenWidth / 2;
        TextView descView = (TextView) mSection1.findViewById(R.id.tv_section_desc);
        ProgressBar pb = (ProgressBar) mSection1.findViewById(R.id.pb_section);
        TextView attendanceView = (TextView) mSection1.findViewById(R.id.tv_section_register_num);
        if (mActivityList != null && mActivityList.size() > 0) {
            mSection1.setVisibility(View.VISIBLE);
            mSectionTitleView1.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(mActivityList.get(0).getProject_pic_1(), mSection1ImageView);
            descView.setText(mActivityList.get(0).getProject_desc());
            // The cast to int truncates toward zero, e.g. 66.7 becomes 66.
            pb.setProgress((int) mActivityList.get(0).getPercent());
            attendanceView.setText(String.format(Locale.CHINA, getString(R.string.str_activity_register_num),
                    mActivityList.get(0).getApply_count()));
            updateHeaderDataPanel(mActivityList.get(0));
            // Reads mActivityList at click time, so after an area change the click opens the
            // project loaded most recently.
            mSection1ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjectBean data = mActivityList.get(0);
                    if (data != null) {
                        Intent intent = new Intent(getActivity(), ProjectDetailNativeActivity.class);
                        intent.putExtra("extra_data", data);
                        // Request code RC_PROJECT_DETAIL identifies this launch; it shares its
                        // value with a message code, but the two are used in separate places.
                        startActivityForResult(intent, RC_PROJECT_DETAIL);
                    }
                }
            });
        } else {
            mSection1.setVisibility(View.GONE);
            mSectionTitleView1.setVisibility(View.GONE);
            updateHeaderDataPanel(null);
        }
    }

    /**
     * Opens the URL stored in the clicked view's tag in the web view screen; the tag is set
     * together with this listener in updateNonActivitySection.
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
     * Fills the two-image section: if section 3 already has children it uses home list position 3
     * (index 2); otherwise it uses section 2 with position 2, falling back to position 3 when
     * position 2 is empty. Nothing changes when the chosen list is empty or missing.
     */
    private void updateNonActivitySection() {
        View section;
        List<ProjectHomeItem> item;
        if (mSection3.getChildCount() > 0) {
            // 荐读区已经布局完成
            section = mSection3;
            if (mHomeList[2] != null && mHomeList[2].size() >= 1) {
                item = mHomeList[2];
            } else {
                return;
            }
        } else {
            // 精选区未布局
            section = mSection2;
            if (mHomeList[1] != null && mHomeList[1].size() >= 1) {
                item = mHomeList[1];
            } else if (mHomeList[2] != null && mHomeList[2].size() >= 1) {
                item = mHomeList[2];
            } else {
                return;
            }
        }

        ImageView image1 = (ImageView) section.findViewById(R.id.iv_section_image1);
        ImageView image2 = (ImageView) section.findViewById(R.id.iv_section_image2);
        // Only the first item and, if present, the second item are shown; any further items are
        // ignored.
        mImageLoader.displayImage(item.get(0).getImage_name(), image1);
        String url = item.get(0).getUrl();
        // A click handler is attached only for URLs starting with "http"; other images stay
        // without a handler.
        if (url != null && url.startsWith("http")) {
            image1.setOnClickListener(mGotoReadOnlyDetailListener);
            image1.setTag(url);
        }
        if (item.size() > 1) {
            mImageLoader.displayImage(item.get(1).getImage_name(), image2);
            if (item.get(1).getUrl() != null && item.get(1).getUrl().startsWith("http")) {
                image2.setOnClickListener(mGotoReadOnlyDetailListener);
                image2.setTag(item.get(1).getUrl());
            }
        }
        // start_time must be a decimal string, otherwise parseLong throws; it is treated as
        // seconds and compared with the current time in seconds.
        long startTime = Long.parseLong(item.get(0).getStart_time());
        if (startTime > 0) {
            Date now = new Date();
            long current = now.getTime() / 1000;
            // Remaining time is split into hours and minutes, e.g. 5400 s gives "1:30"; minutes
            // are not zero-padded, so 3900 s gives "1:5". The text is set once and does not count
            // down.
            long duration = startTime - current;
            long hours = duration / 3600;
            long minutes = (duration % 3600) / 60;
            TextView timeTextView = (TextView) section.findViewById(R.id.tv_section_register_num);
            timeTextView.setText(String.valueOf(hours) + ":" + minutes);
        }
        TextView desTextView = (TextView) section.findViewById(R.id.tv_section_desc);
        desTextView.setText(item.get(0).getRemark());
    }

    /**
     * 获取筛选属性列表
     */
    private void getFilterPropertiesData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();

        GetFilterPropertiesListReq req = new GetFilterPropertiesListReq(timestamp, token, key);
        req.setProject_type(mActivityType);

        HttpAsyncTask<PropertiesFilterResp> task = new HttpAsyncTask<>();
        task.execute("https://app.crowdfund.example//m/index.php?act=activity&op=property_list", req,
                PropertiesFilterResp.class,
                new HttpAsyncTask.Callback<PropertiesFilterResp>() {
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
                        // Success needs code 200, a data object and an empty error string; on
                        // failure mFilterProperties keeps its old value (null at first), which
                        // makes the handler hide the area selector.
                        if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                            if (StringUtils.isEmpty(result.getDatas().getError())) {

                                mFilterProperties = result.getDatas().getProperty_list();
                                mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
                            } else {
                                showShortToast(result.getDatas().getError());
                                mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
                            }
                        } else {
                            showShortToast(R.string.error_msg);
                            mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
                        }
                    }
                });
        // The task is registered after execution starts; each callback removes it again.
        addTask(task.getTask());
    }

    /**
     * position is 1-based and stored at position - 1: 1 feeds the banner at index 0 and 2 feeds
     * section 2 at index 1. msg is posted only when a list arrives.
     */
    private void getHomeListData(final int position, final int msg) {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();

        ProjectHomeListReq req = new ProjectHomeListReq(timestamp, token, key);
        req.setProject_type(mActivityType);
        req.setPosition(position);

        HttpAsyncTask<ProjectHomeListResp> task = new HttpAsyncTask<>();
        task.execute("https://app.crowdfund.example//m/index.php?act=activity&op=home_list", req,
                ProjectHomeListResp.class,
                new HttpAsyncTask.Callback<ProjectHomeListResp>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, ProjectHomeListResp result) {
                        // Once the host activity is finishing, the result is ignored and the task
                        // is not removed.
                        if (!getActivity().isFinishing()) {
                            removeTask(task);
                            if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                                if (StringUtils.isEmpty(result.getDatas().getError())) {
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
                                // A failed request hides the matching section for positions 2 and
                                // 3; position 1 has no such handling, and a server error string
                                // only shows a toast.
                                if (position == 2) {
                                    mSection2.setVisibility(View.GONE);
                                    mSectionTitleView2.setVisibility(View.GONE);
                                }
                                if (position == 3) {
                                    mSection3.setVisibility(View.GONE);
                                    mSectionTitleView3.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
        addTask(task.getTask());
    }

    /**
     * Loads the activity list for the current type, adding coordinates when a location exists and
     * area_id once an area is chosen.
     */
    private void getActivityListData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();

        ActivityListReq req = new ActivityListReq(timestamp, token, key);
        if (mBDLocation != null) {
            req.setLat(mBDLocation.getLatitude());
            req.setLng(mBDLocation.getLongitude());
        }
        if (mCurrentAreaInfo != null) {
            req.setArea_id(mCurrentAreaInfo.get("area_id"));
        }

        HttpAsyncTask<ProjectListResp> task = new HttpAsyncTask<>();
        // The operation name in the request URL is the activity type itself.
        task.execute("https://app.crowdfund.example//m/index.php?act=activity&op=" + mActivityType, req,
                ProjectListResp.class,
                new HttpAsyncTask.Callback<ProjectListResp>() {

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
                            if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                                if (StringUtils.isEmpty(result.getDatas().getError())) {

                                    mActivityList = result.getDatas().getProject_list();
                                    // A null list is reported as failure; an empty list counts as
                                    // finished and updateActivitySection then hides the section.
                                    if (mActivityList != null) {
                                        mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FINISH_MSG);
                                    } else {
                                        mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FAIL_MSG);
                                    }
                                } else {
                                    // A server error only shows a toast and posts no message, so
                                    // section 1 keeps whatever it showed before.
                                    showShortToast(result.getDatas().getError());
                                }
                            } else {
                                mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FAIL_MSG);
                            }
                        }
                    }
                });

        addTask(task.getTask());
    }

    /**
     * Configures the shared loader with memory and disk caching, ARGB_8888 bitmaps, power-of-two
     * downsampling, a 100 ms fade-in and a pool of five threads; it runs on each onCreateView
     * call.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCacheExtraOptions(640, 480)
                .threadPoolSize(5).memoryCacheSize(1024).denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(configuration);
    }

}
