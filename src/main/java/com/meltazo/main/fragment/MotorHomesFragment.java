/*
 * Builds a home screen for one project type, taken from the fragment arguments, made of a banner,
 * a header image panel, a hot-activity section, an intro section and an upcoming section. Each
 * time the view is created, loadData starts one activity-list request and five home-list requests
 * for positions 1 to 5. Each callback stores its result in shared fields (slot position minus 1 of
 * mHomeList, or mActivityList) and posts a message whose handler fills the matching section. The
 * hot section needs both the position-3 image and the activity list, so hotImageHasBeenUpdated and
 * checks on mActivityList let whichever result comes second finish it. Clicks are routed through
 * view tags: tags starting with "http" open a web page, and other tags are treated as project ids
 * that open the native detail screen for the matching activity.
 */
package com.meltazo.main.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.meltazo.main.MotorHomesListActivity;
import com.meltazo.main.ProjectDetailNativeActivity;
import com.meltazo.main.WebViewActivity;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.LogUtils;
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

public class MotorHomesFragment extends BaseFragment {
    /**
     * Log tag used when a click tag is not a numeric project id.
     */
    protected static final String TAG = "CFFragment";
    /**
     * Message codes posted by the request callbacks; mHandler maps each one to the update method
     * for its section.
     */
    private static final int GET_PROPERTIES_LIST_FINISH_MSG = 1;
    private static final int GET_BANNER_LIST_FINISH_MSG = 2;
    private static final int GET_ACTIVITY_LIST_FINISH_MSG = 3;
    private static final int GET_NEXT_LIST_FINISH_MSG = 4;
    private static final int GET_INTRO_LIST_FINISH_MSG = 5;
    private static final int GET_ACTIVITY_LIST_FAIL_MSG = 6;
    private static final int GET_PANEL_IMAGE_FINISH_MSG = 7;
    private static final int GET_HOT_LIST_FINISH_MSG = 8;
    /**
     * Request code for the native detail screen, which both the hot image and matching project
     * clicks start for a result.
     */
    private static final int RC_PROJECT_DETAIL = 1;

    /**
     * Project type from the "extra_data" argument; it is sent with the filter and home-list
     * requests and also used as the op name of the activity-list endpoint.
     */
    private String mActivityType;
    private BDLocation mBDLocation;
    /**
     * Area names in the same order as the area list of mFilterProperties, so index i here selects
     * entry i there.
     */
    private List<String> mAreaList = new ArrayList<>();
    private FilterProperties mFilterProperties;
    private List<ProjectBean> mActivityList;
    /**
     * One home list per position: slot 0 banner, 1 header panel image, 2 hot image, 3 intro, 4
     * upcoming. getHomeListData(position) fills slot position minus 1, and a slot stays null until
     * its request succeeds.
     */
    private List<ProjectHomeItem>[] mHomeList = new ArrayList[5];
    private BannerView mBannerView;
    private LinearLayout mHeaderDataPanel;
    private LinearLayout mSection1;
    private SectionTitleView mSectionTitleView1;
    private SectionTitleView mSectionTitleView2;
    private SectionTitleView mSectionTitleView3;
    private LinearLayout mSection2;
    private LinearLayout mSection3;
    private ImageLoader mImageLoader;
    private ImageView mSection1ImageView;
    private Button mAreaSelector;
    private Button mBtnMore;
    private DropdownListDialog dropdownListDialog;
    /**
     * Selected area map, read through its "area_id" and "area_name" keys; while it is null,
     * requests and the list screen go without an area filter.
     */
    private HashMap<String, String> mCurrentAreaInfo;
    /**
     * Created without a looper argument, so it runs on the thread that builds the fragment; the
     * callbacks post here to hand their results to the view updates.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PROPERTIES_LIST_FINISH_MSG:
                    // Without filter properties or with no area names the area selector is hidden;
                    // either way the activity list is fetched again so it uses any area just
                    // selected.
                    if (mFilterProperties != null) {
                        mAreaList.clear();
                        List<HashMap<String, String>> areaProperties = mFilterProperties.getArea_list();
                        if (areaProperties != null && areaProperties.size() > 0) {
                            for (HashMap<String, String> areaProperty : areaProperties) {
                                mAreaList.add(areaProperty.get("area_name"));
                            }
                        }
                        if (mAreaList.size() > 0) {
                            autoSelectedCurrentPosition();
                        } else {
                            mAreaSelector.setVisibility(View.GONE);
                        }
                    } else {
                        mAreaSelector.setVisibility(View.GONE);
                    }
                    getActivityListData();
                    break;
                case GET_BANNER_LIST_FINISH_MSG:
                    updateBanner();
                    break;
                case GET_PANEL_IMAGE_FINISH_MSG:
                    updateHeaderDataPanel();
                    break;
                case GET_HOT_LIST_FINISH_MSG:
                    updateActivityImage();

                    break;
                // The hot section and its title are hidden; the header panel is hidden as well
                // only when no area names are known.
                case GET_ACTIVITY_LIST_FAIL_MSG:
                    mSection1.setVisibility(View.GONE);
                    mSectionTitleView1.setVisibility(View.GONE);
                    if(mAreaList==null||mAreaList.size()<1){
                        mHeaderDataPanel.setVisibility(View.GONE);
                    }

                    break;
                case GET_ACTIVITY_LIST_FINISH_MSG:
                    // Before the position-3 result has arrived the section is left for
                    // updateActivityImage to fill, because it depends on the tag that the hot
                    // image sets.
                    if (hotImageHasBeenUpdated) {
                        updateActivitySection();
                    }

                    break;
                case GET_INTRO_LIST_FINISH_MSG:
                    updateIntroSection();
                    break;
                case GET_NEXT_LIST_FINISH_MSG:
                    updateNonActivitySection();
                    break;

            }
        }
    };
    /**
     * Set once the position-3 request has returned, whether or not it succeeded, and reset by
     * loadData so a re-created view waits for a fresh result.
     */
    private boolean hotImageHasBeenUpdated = false;
    /**
     * Screen width in pixels, cached in onCreate; the banner is a third of it and section images
     * half of it, for example 360 and 540 pixels on a 1080-pixel screen.
     */
    private int screenWidth;
    /**
     * Root view kept across view re-creation so the inflated sections and their listeners are
     * reused.
     */
    private View layout;
    private View.OnClickListener mGotoReadOnlyDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the full web address set by the intro and upcoming sections.
            String url = (String) v.getTag();
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("extra_title_str", getString(R.string.str_detail_intro));
            intent.putExtra("extra_url", url);
            startActivity(intent);
        }
    };
    private View.OnClickListener mGotoNativeDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until the activity list is loaded and the view carries a tag.
            if (mActivityList != null && mActivityList.size() > 0) {
                if (v.getTag() != null) {
                    String projectId = (String) v.getTag();
                    // Only tags that parse as an int count as project ids; a web address or any
                    // other text is logged and ignored here.
                    try {
                        Integer.parseInt(projectId);
                    } catch (NumberFormatException e) {
                        LogUtils.d(TAG, "not an target id");
                        return;
                    }
                    // The first project whose id equals the tag, compared as strings, opens; for
                    // tag "42" a project with id "42" matches, and no match means no action.
                    for (ProjectBean projectBean : mActivityList) {
                        if (projectBean.getProject_id().equals(projectId)) {
                            Intent intent = new Intent(getActivity(), ProjectDetailNativeActivity.class);
                            intent.putExtra("extra_data", projectBean);
                            startActivityForResult(intent, RC_PROJECT_DETAIL);
                            return;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The project type is read here, before onCreateView, so every request in loadData already
        // carries it.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("extra_data")) {
                mActivityType = args.getString("extra_data");
            }
        }
        // Measured here because initViews, called later from onCreateView, sizes views from it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call inflates and wires the views; later calls detach the cached root from its
        // old parent, because a view that still has a parent cannot be added to the new container.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_motor_homes_buy, null);
            initViews(layout);

        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        // Image loader setup and all requests run on every call, so each return to this fragment
        // reloads every section.
        initImageLoader();
        loadData();

        return layout;
    }

    private void loadData() {
        // The location is read once per load; it chooses the default area and adds coordinates to
        // the activity request.
        CzbApplication czbApplication = (CzbApplication) getActivity().getApplication();
        mBDLocation = czbApplication.getCurrentLocation();
        getActivityListData();
        getHomeListData(1, GET_BANNER_LIST_FINISH_MSG);
        getHomeListData(2, GET_PANEL_IMAGE_FINISH_MSG);
        getHomeListData(3, GET_HOT_LIST_FINISH_MSG);
        getHomeListData(4, GET_INTRO_LIST_FINISH_MSG);
        getHomeListData(5, GET_NEXT_LIST_FINISH_MSG);

        hotImageHasBeenUpdated = false;
    }

    private void initViews(View layout) {
        mBannerView = (BannerView) layout.findViewById(R.id.bv_second_level);
        mBannerView.initialize(getFragmentManager(), 3f);
        ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The banner height is a third of the screen width; layout params are created when none
        // exist so that the height can be set.
        lp.height = screenWidth / 3;
        mBannerView.setLayoutParams(lp);
        mHeaderDataPanel = (LinearLayout) layout.findViewById(R.id.ll_header_data_panel);
        // The header panel and the more button both open the full list for the current type and
        // area.
        mHeaderDataPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoListActivity();
            }
        });
        mSectionTitleView1 = (SectionTitleView) layout.findViewById(R.id.ll_section1_title);
        mSectionTitleView2 = (SectionTitleView) layout.findViewById(R.id.ll_section2_title);
        mSectionTitleView3 = (SectionTitleView) layout.findViewById(R.id.ll_section3_title);
        mSection1 = (LinearLayout) layout.findViewById(R.id.ll_section1_list);
        mSection2 = (LinearLayout) layout.findViewById(R.id.ll_section2_list);
        mSection3 = (LinearLayout) layout.findViewById(R.id.ll_section3_list);
        mBtnMore = (Button) layout.findViewById(R.id.btn_second_level_more);
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoListActivity();
            }
        });
        // Section templates are added once, here, so the update methods can find their child
        // views; this also leaves section 3 non-empty, which updateNonActivitySection relies on.
        updateSection();
    }

    private void gotoListActivity() {
        Intent intent = new Intent(getActivity(), MotorHomesListActivity.class);
        // area_id is only added once an area has been selected.
        intent.putExtra("type", mActivityType);
        if (mCurrentAreaInfo != null) {
            intent.putExtra("area_id", mCurrentAreaInfo.get("area_id"));

        }
        getActivity().startActivity(intent);
    }

    private void updateBanner() {
        // Cleared first so a reload replaces the banners instead of appending to them.
        mBannerView.clear();
        if (mHomeList[0] != null) {
            int size = mHomeList[0].size();
            List<Banner> data = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Banner banner = new Banner();
                banner.setUrl(mHomeList[0].get(i).getUrl());
                banner.setImage_name(mHomeList[0].get(i).getImage_name());
                // Each home item becomes a banner with its link and image, all with type 0.
                banner.setType(0);
                data.add(banner);
            }
            mBannerView.addData(data);
        }

    }

    /**
     * The first area name that contains the current city wins and is stored at once. Otherwise the
     * last name containing "全国" is noted for the selector text, and without either the first area
     * is used; with no location the first area is always used.
     */
    private void autoSelectedCurrentPosition() {
        if (mFilterProperties != null) {
            if (mBDLocation != null) {
                String city = mBDLocation.getCity();
                String containAllProvince = null;
                int size = mAreaList.size();
                for (int i = 0; i < size; i++) {
                    String areaStrItem = mAreaList.get(i);
                    if (city != null && areaStrItem.contains(city)) {
                        // Index i is valid in area_list because mAreaList was built from it entry
                        // by entry in the same order.
                        mCurrentAreaInfo = mFilterProperties.getArea_list().get(i);
                        return;
                    } else if (areaStrItem.contains("全国")) {
                        containAllProvince = areaStrItem;
                    }
                }

                if (containAllProvince != null) {
                    mAreaSelector.setText(mCurrentAreaInfo.get(containAllProvince));
                } else {
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                    mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                }
            } else {
                mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
            }
        }
    }

    private void updateSection() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View sectionItem1 = layoutInflater.inflate(R.layout.layout_section_style1, null);
        mSectionTitleView1.setText(R.string.str_motor_homes_hot);
        ((TextView) sectionItem1.findViewById(R.id.tv_section_type)).setText(R.string.str_top_list);

        mSection1.addView(sectionItem1);

        View sectionItem3 = layoutInflater.inflate(R.layout.layout_section_style3, null);
        ((TextView) sectionItem3.findViewById(R.id.tv_section_type)).setText(R.string.str_incoming);

        mSection3.addView(sectionItem3);
        // The section 2 image comes from the fragment layout itself, while sections 1 and 3 get
        // inflated templates; these images are made half the screen width tall.
        View section2Image = mSection2.findViewById(R.id.iv_section_image1);
        section2Image.getLayoutParams().height = screenWidth / 2;
        View section3Image = mSection3.findViewById(R.id.ll_section_image);
        section3Image.getLayoutParams().height = screenWidth / 2;
        mSectionTitleView3.setText(R.string.str_incoming);
    }

    private void updateHeaderDataPanel() {
        ImageView imageView = (ImageView) mHeaderDataPanel.findViewById(R.id.iv_panel_image);
        // Only the first item of slot 1 is shown, and an empty list leaves the panel image
        // unchanged; the handler posts this message only when the slot is non-null.
        if (mHomeList[1].isEmpty()) {
            return;
        }
        mImageLoader.displayImage(mHomeList[1].get(0).getImage_name(), imageView);
    }

    private void updateActivityImage() {
        // The image is looked up and sized once, then reused on later loads.
        if (mSection1ImageView == null) {
            mSection1ImageView = (ImageView) mSection1.findViewById(R.id.iv_section_image1);
            mSection1ImageView.getLayoutParams().height = screenWidth / 2;
        }
        if (!mHomeList[2].isEmpty()) {
            mImageLoader.displayImage(mHomeList[2].get(0).getImage_name(), mSection1ImageView);
            String url = mHomeList[2].get(0).getUrl();
            // The tag is set only for a non-empty url; the native listener then treats it as a
            // project id, and updateActivitySection uses its presence to choose which project to
            // show.
            if (!StringUtils.isEmpty(url)) {
                mSection1ImageView.setOnClickListener(mGotoNativeDetailListener);
                mSection1ImageView.setTag(url);
            }
        }
        // If the activity list arrived first, its GET_ACTIVITY_LIST_FINISH_MSG was skipped, so the
        // section is filled here instead.
        if (mActivityList != null && mActivityList.size() > 0) {
            updateActivitySection();
        }
    }

    private void updateActivitySection() {
        mSection1ImageView = (ImageView) mSection1.findViewById(R.id.iv_section_image1);
        mSection1ImageView.getLayoutParams().height = screenWidth / 2;
        TextView desTextView = (TextView) mSection1.findViewById(R.id.tv_section_desc);
        ProgressBar pb = (ProgressBar) mSection1.findViewById(R.id.pb_section);
        TextView attendanceTextView = (TextView) mSection1.findViewById(R.id.tv_section_register_num);
        if (mActivityList != null && mActivityList.size() > 0) {

            // The tag is only set when the hot item carries a url
            Object tag = mSection1ImageView.getTag();
            String projectId = tag == null ? null : tag.toString();
            // With no tag, the first project supplies the description, progress and registration
            // count, and a click opens that project directly.
            if (StringUtils.isEmpty(projectId)) {
                desTextView.setText(mActivityList.get(0).getProject_desc());
                // The percent is truncated to an int for the progress bar, so 66.7 shows as 66.
                pb.setProgress((int) mActivityList.get(0).getPercent());
                // The apply count is formatted into the string resource's pattern using
                // Locale.CHINA.
                attendanceTextView.setText(String.format(Locale.CHINA, getString(R.string.str_activity_register_num), mActivityList.get(0).getApply_count()));
                mSection1ImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProjectBean data = mActivityList.get(0);
                        if (data != null) {
                            Intent intent = new Intent(getActivity(), ProjectDetailNativeActivity.class);
                            intent.putExtra("extra_data", data);
                            startActivityForResult(intent, RC_PROJECT_DETAIL);
                        }

                    }
                });
            } else {
                // With a tag, only the description of the project whose id equals it is set;
                // progress and count keep their earlier values, and with duplicate ids the last
                // match wins.
                for (ProjectBean projectBean : mActivityList) {
                    if (projectBean.getProject_id().equals(projectId)) {
                        desTextView.setText(projectBean.getProject_desc());
                        mSection1ImageView.setOnClickListener(mGotoNativeDetailListener);
                    }
                }
            }

        }
    }


    /**
     * Fills the intro section from the first item of slot 3 with its image, remark and click
     * target; an empty slot leaves the section untouched.
     */
    private void updateIntroSection() {
        List<ProjectHomeItem> item = mHomeList[3];
        ImageView image1 = (ImageView) mSection2.findViewById(R.id.iv_section_image1);
        TextView desTextView = (TextView) mSection2.findViewById(R.id.tv_section_desc);
        if (item.isEmpty()) {
            return;
        }
        String url = item.get(0).getUrl();
        if (url != null) {
            // Urls starting with "http", which includes "https", open in the web view; anything
            // else goes to the native listener, which acts only on a numeric project id.
            if (url.startsWith("http")) {
                image1.setOnClickListener(mGotoReadOnlyDetailListener);
                image1.setTag(url);
            } else {
                image1.setOnClickListener(mGotoNativeDetailListener);
                image1.setTag(url);
            }
        }
        mImageLoader.displayImage(item.get(0).getImage_name(), image1);
        desTextView.setText(item.get(0).getRemark());
    }

    private void updateNonActivitySection() {
        View section;
        List<ProjectHomeItem> item;
        // Because updateSection adds a child to section 3 in initViews, this branch normally runs
        // and fills section 3 from slot 4; section 2 with slot 3 is used only if section 3 is
        // empty.
        if (mSection3.getChildCount() > 0) {
            section = mSection3;
            if (mHomeList[4] != null && mHomeList[4].size() >= 1) {
                item = mHomeList[4];
            } else {
                return;
            }
        } else {
            section = mSection2;
            if (mHomeList[3] != null && mHomeList[3].size() >= 1) {
                item = mHomeList[3];
            } else {
                return;
            }
        }

        ImageView image1 = (ImageView) section.findViewById(R.id.iv_section_image1);
        ImageView image2 = (ImageView) section.findViewById(R.id.iv_section_image2);
        mImageLoader.displayImage(item.get(0).getImage_name(), image1);


        String url = item.get(0).getUrl();
        if (url != null) {
            if (url.startsWith("http")) {
                image1.setOnClickListener(mGotoReadOnlyDetailListener);
                image1.setTag(url);
            } else {
                image1.setOnClickListener(mGotoNativeDetailListener);
                image1.setTag(url);
            }
        }

        // The second image is filled only when the list has at least two items.
        if (item.size() > 1) {
            mImageLoader.displayImage(item.get(1).getImage_name(), image2);

            String url2 = item.get(1).getUrl();
            if (url2 != null) {
                if (url2.startsWith("http")) {
                    image2.setOnClickListener(mGotoReadOnlyDetailListener);
                    image2.setTag(url2);
                } else {
                    image2.setOnClickListener(mGotoNativeDetailListener);
                    image2.setTag(url2);
                }
            }
        }

        // start_time must be a decimal string of epoch seconds, since Long.parseLong throws on
        // anything else; a value of 0 or less skips the countdown.
        long startTime = Long.parseLong(item.get(0).getStart_time());
        if (startTime > 0) {
            Date now = new Date();
            long current = now.getTime() / 1000;
            // The remaining time is shown as hours:minutes without zero padding; for example 5,430
            // seconds left gives 1 hour and 30 minutes, "1:30", and 3,660 seconds gives "1:1".
            long leftTime = startTime - current;
            long leftHours = leftTime / 3600;
            long leftMinutes = leftTime % 3600 / 60;
            TextView attendanceTextView = (TextView) section.findViewById(R.id.tv_section_register_num);
            attendanceTextView.setText(new StringBuilder().append(String.valueOf(leftHours)).append(":").append(leftMinutes).toString());
        }


        TextView desTextView = (TextView) section.findViewById(R.id.tv_section_desc);
        desTextView.setText(item.get(0).getRemark());
    }

    /**
     * Fetches the filter properties, including the area list, for the current project type;
     * success stores them and posts GET_PROPERTIES_LIST_FINISH_MSG, otherwise the server error or
     * a generic error is shown as a toast.
     */
    private void getFilterPropertiesData() {
        // Each request here is signed the same way: a timestamp, a token derived from it and the
        // current member key.
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        GetFilterPropertiesListReq filterPropertiesListReq = new GetFilterPropertiesListReq(timestamp, token, key);
        filterPropertiesListReq.setProject_type(mActivityType);

        HttpAsyncTask<PropertiesFilterResp> task = new HttpAsyncTask<>();
        task.execute("https://api.example//m/index.php?act=activity&op=property_list", filterPropertiesListReq, PropertiesFilterResp.class, new HttpAsyncTask.Callback<PropertiesFilterResp>() {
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
        // Registered with the base fragment while running; each callback removes the task again on
        // a result or on cancel.
        addTask(task.getTask());
    }

    /**
     * position runs from 1 to 5 and selects both the server slot and mHomeList slot position minus
     * 1; msg is the message posted on success.
     */
    private void getHomeListData(final int position, final int msg) {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ProjectHomeListReq projectHomeListReq = new ProjectHomeListReq(timestamp, token, key);
        projectHomeListReq.setProject_type(mActivityType);
        projectHomeListReq.setPosition(position);
        HttpAsyncTask<ProjectHomeListResp> task = new HttpAsyncTask<>();
        task.execute("https://api.example//m/index.php?act=activity&op=home_list", projectHomeListReq, ProjectHomeListResp.class, new HttpAsyncTask.Callback<ProjectHomeListResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ProjectHomeListResp result) {
                // Results that arrive while the host activity is finishing are dropped.
                if (!getActivity().isFinishing()) {
                    removeTask(task);
                    if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                        if (StringUtils.isEmpty(result.getDatas().getError())) {
                            mHomeList[position - 1] = result.getDatas().getHome_list();
                            // A successful response with no list shows a generic error and posts
                            // nothing, so the section keeps its previous content.
                            if (mHomeList[position - 1] != null) {
                                mHandler.sendEmptyMessage(msg);
                            } else {
                                showShortToast(R.string.error_msg);
                            }

                        } else {
                            showShortToast(result.getDatas().getError());
                        }

                    } else {
                        // For a failed response, position 2 hides the header panel, and position 3
                        // fills the activity section from the activity list if it is there, with
                        // no hot image tag; a server error string takes the toast branch above
                        // instead.
                        if (position == 2) {
                            mHeaderDataPanel.setVisibility(View.GONE);
                        }
                        if (position == 3) {
                            if (mActivityList != null && mActivityList.size() > 0) {
                                updateActivitySection();
                            }
                        }
                    }

                    // Set for each position-3 result that is not dropped, so later activity-list
                    // results fill section 1 directly.
                    if (position == 3) {
                        hotImageHasBeenUpdated = true;
                    }
                }
            }
        });
        addTask(task.getTask());
    }

    /**
     * Loads the project list for the type named by mActivityType, near the current location and
     * within the selected area when these are known; it runs at each load and again after an area
     * is chosen.
     */
    private void getActivityListData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ActivityListReq activityListReq = new ActivityListReq(timestamp, token, key);
        if (mBDLocation != null) {
            activityListReq.setLat(mBDLocation.getLatitude());
            activityListReq.setLng(mBDLocation.getLongitude());
        }
        if (mCurrentAreaInfo != null) {
            activityListReq.setArea_id(mCurrentAreaInfo.get("area_id"));
        }

        HttpAsyncTask<ProjectListResp> task = new HttpAsyncTask<>();
        task.execute("https://api.example//m/index.php?act=activity&op=" + mActivityType, activityListReq, ProjectListResp.class, new HttpAsyncTask.Callback<ProjectListResp>() {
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
                    // Every failure, including a null list, posts GET_ACTIVITY_LIST_FAIL_MSG so
                    // that section 1 is hidden.
                    if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                        if (StringUtils.isEmpty(result.getDatas().getError())) {
                            mActivityList = result.getDatas().getProject_list();
                            if (mActivityList != null) {
                                mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FINISH_MSG);
                            } else {
                                mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FAIL_MSG);
                            }

                        } else {
                            showShortToast(result.getDatas().getError());
                            mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FAIL_MSG);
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
     * Configures the process-wide ImageLoader singleton, so these settings are shared with every
     * other user of it.
     */
    private void initImageLoader() {
        // Images are cached in memory and on disk, decoded as ARGB_8888 with integer subsampling,
        // and faded in over 100 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        // Decoded images kept in memory are limited to 640 by 480, loading uses five threads with
        // a 1024-byte memory cache, and only one size of each image is kept in memory.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCacheExtraOptions(640, 480)
                .threadPoolSize(5)
                .memoryCacheSize(1024)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(configuration);
    }
}
