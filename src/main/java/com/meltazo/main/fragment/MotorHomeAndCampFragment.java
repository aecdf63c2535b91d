/*
 * Builds a category home screen for the project type passed in arguments, with a banner, an area
 * selector, a first section showing the top project for the chosen area, and up to two more image
 * sections. Each network callback stores its result in a field and sends a message code to
 * mHandler, whose handleMessage runs the matching update method. The filter-properties response
 * comes first in the chain: its message fills the area list, picks an area, and only then requests
 * the activity list, so that request carries the chosen area. The inflated layout is cached and
 * reused, while each onCreateView call reloads all data.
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
import com.meltazo.main.MotorHomesListActivity;
import com.meltazo.main.ProjectDetailNativeActivity;
import com.meltazo.main.WebViewActivity;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.LocationUtils;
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

/***
 * 房车与露营界面
 */
public class MotorHomeAndCampFragment extends BaseFragment {

    /**
     * Log tag for the image loading listeners below.
     */
    private static final String TAG = "MAFragment";
    /**
     * Request code passed to startActivityForResult when the first section's image opens a project
     * detail.
     */
    private static final int rc_project_detail = 1;
    /**
     * Cached root view; it is non-null after the first onCreateView, so views, listeners and
     * section templates are built only once.
     */
    private View layout;

    private ImageLoader mImageLoader;

    /**
     * Project type from the "extra_data" argument; sent as project_type in requests, used as the
     * op value of the activity list request, and compared against fixed strings to pick section
     * layouts and texts.
     */
    private String mActivityType;
    /**
     * Set only by a successful filter-properties response; its area list has the same order as
     * mAreaList.
     */
    private FilterProperties mFilterProperties;//筛选条件查询数据对象

    /**
     * Area names copied from the filter area list in the same order, so a dropdown or
     * location-match position indexes both lists; it is refilled with clear and add, so the
     * reference handed to the dialog is never replaced.
     */
    private List<String> mAreaList = new ArrayList<>();//区域列表
    /**
     * Projects for the selected area; only element 0 is ever displayed.
     */
    private List<ProjectBean> mActivityList;//活动列表
    /**
     * Home list slots indexed by request position minus one: slot 0 feeds the banner, slot 1
     * section two, slot 2 section three; for example position 3 stores into mHomeList[2].
     */
    private List<ProjectHomeItem>[] mHomeList = new ArrayList[3];//首页列表对象
    /**
     * Map read with keys "area_id" and "area_name"; null until auto-selection or a dropdown pick,
     * and its area_id goes into the activity request and the "more" intent.
     */
    private HashMap<String, String> mCurrentAreaInfo;//当前区域信息
    /**
     * Location read from the application on every loadData call; may be null, in which case the
     * activity request omits lat and lng.
     */
    private BDLocation mBDLocation;

    private BannerView mBannerView;
    private LinearLayout mHeaderDataPanel;//头部信息面板
    private Button mAreaSelector;//区域选择器
    private DropdownListDialog dropdownListDialog;

    private SectionTitleView mSectionTitleView1;
    private SectionTitleView mSectionTitleView2;
    private SectionTitleView mSectionTitleView3;

    private LinearLayout mSection1;
    private LinearLayout mSection2;
    private LinearLayout mSection3;
    private ImageView mSection1ImageView;
    private Button mBtnMore;

    /**
     * Message codes sent by the request callbacks; handleMessage switches on them to choose which
     * view update runs.
     */
    private static final int GET_PROPERTIES_LIST_FINISH_MSG = 0x001;
    private static final int GET_BANNER_LIST_FINISH_MSG = 0x002;
    private static final int GET_ACTIVITY_LIST_FINISH_MSG = 0x003;
    private static final int GET_NEXT_LIST_FINISH_MSG = 0x004;
    private static final int GET_REVIEW_LIST_FINISH_MSG = 0x005;
    private static final int GET_ACTIVITY_LIST_FAIL_MSG = 0x006;
    private static final int GET_TOP_LIST_FINISH_MSG = 0x007;

    /**
     * Screen width in pixels, used for the banner height, the section-two image height and the
     * scaled height of the first section image.
     */
    private int screenWidth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("extra_data")) {
            // Without this argument mActivityType stays null, and updateSection calls equals on it
            // during initViews.
            mActivityType = bundle.getString("extra_data");
        }

        // Read once here so initViews and the image sizing can use it; for example a 1080 px wide
        // screen gives a 360 px banner.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // First call inflates the layout, builds views and requests filter properties; later calls
        // detach the cached layout from its old parent, because Android refuses to add a view that
        // already has a parent.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_second_level, null);
            initViews(layout);
            getFilterPropertiesData();
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        // Runs on every onCreateView, so returning to this fragment refetches the banner, the
        // sections and the filter properties.
        initImageLoader();
        loadData();
        return layout;
    }

    private void loadData() {
        //获取当前位置
        mBDLocation = ((CzbApplication) getActivity().getApplication()).getCurrentLocation();
        getFilterPropertiesData();

        // Position 1 is always the banner; the type decides the rest, e.g. "fund" requests
        // positions 2 and 3 as review and next, while any type not listed requests only position 2
        // as next.
        getHomeListData(1, GET_BANNER_LIST_FINISH_MSG);//获取banner列表
        if ("fund".equals(mActivityType)) {
            getHomeListData(2, GET_REVIEW_LIST_FINISH_MSG);
            getHomeListData(3, GET_NEXT_LIST_FINISH_MSG);
        } else if ("driving".equals(mActivityType)) {
            getHomeListData(2, GET_TOP_LIST_FINISH_MSG);
            getHomeListData(3, GET_NEXT_LIST_FINISH_MSG);
        } else {
            getHomeListData(2, GET_NEXT_LIST_FINISH_MSG);
        }
    }

    /* 初始化视图组件 */
    private void initViews(View layout) {
        // Finds the views, sizes the banner, wires the area dropdown and the "more" button, then
        // inserts the type-specific section templates.
        mBannerView = (BannerView) layout.findViewById(R.id.bv_second_level);
        mBannerView.initialize(getFragmentManager(), 3f);
        ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
        // Fallback params when the layout gives none; height is then forced to a third of the
        // screen width.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        lp.height = screenWidth / 3;
        mBannerView.setLayoutParams(lp);

        //头部信息面板
        mHeaderDataPanel = (LinearLayout) layout.findViewById(R.id.ll_header_data_panel);

        //区域选择对话框
        dropdownListDialog = new DropdownListDialog(getActivity(), mAreaList, new DropdownListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialog, String itemString, int position) {
                // The clicked position indexes area_list directly because mAreaList was built from
                // it in the same order; choosing an area refetches the activity list for it.
                mCurrentAreaInfo = mFilterProperties.getArea_list().get(position);
                mAreaSelector.setText(itemString);
                getActivityListData();
                dialog.dismiss();
            }
        });
        dropdownListDialog.setCanceledOnTouchOutside(true);

        //区域选择器
        mAreaSelector = (Button) layout.findViewById(R.id.bt_dropdown_selector);
        mAreaSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the dropdown anchored to the selector button.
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
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full list for this type, adding area_id only once an area has been
                // chosen.
                Intent intent = new Intent(getActivity(), MotorHomesListActivity.class);
                intent.putExtra("type", mActivityType);
                if (mCurrentAreaInfo != null) {
                    intent.putExtra("area_id", mCurrentAreaInfo.get("area_id"));
                }
                getActivity().startActivity(intent);
            }
        });

        // Called once, from the first onCreateView, so the section templates are never added
        // twice.
        updateSection();
    }

    //更新banner
    private void updateBanner() {
        // Cleared first so the banner shows only the latest list; when slot 0 is null the banner
        // is left empty.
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
     * 自动设置当前选中的列表项 首先匹配定位到的位置 没有匹配项则自动取列表中第一项全国
     */
    private void autoSelectedCurrentPosition() {
        // Asks LocationUtils for the index in mAreaList matching the current location, passing
        // "全国" and 0; a non-negative result indexes area_list, otherwise the first area is used
        // when the list is non-empty.
        if (mFilterProperties != null) {
            int position = LocationUtils.getMatchedLocation(mBDLocation, mAreaList, "全国", 0);
            if (position > -1) {
                mCurrentAreaInfo = mFilterProperties.getArea_list().get(position);
                mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
            } else if (mFilterProperties.getArea_list() != null && mFilterProperties.getArea_list().size() > 0) {
                //全国
                mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
            }
        }
    }

    //动态更新栏目
    private void updateSection() {
        // Inflates the style1 template into section one and, for lease_lift and camping_lift, a
        // style3 template into section two, and hides the third title; any other type gets no
        // templates from here.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View sectionItem1 = layoutInflater.inflate(R.layout.layout_section_style1, null);

        // Half the screen width after the gap, e.g. (1080 - 20) / 2 = 530 px; getDimension returns
        // pixels as a float, truncated by the cast.
        int section2ImageHeight = (screenWidth - (int) getResources().getDimension(R.dimen.section_image_gap_size)) / 2;

        //房车租赁
        if (mActivityType.equals("lease_lift")) {
            //热租置换
            mSectionTitleView1.setText(R.string.str_motor_homes_hot_rent);
            ((TextView) sectionItem1.findViewById(R.id.tv_section_type)).setText(R.string.str_motor_homes_stockholder_rent);
            mSection1.addView(sectionItem1);

            View sectionItem2 = layoutInflater.inflate(R.layout.layout_section_style3, null);
            ((TextView) sectionItem2.findViewById(R.id.tv_section_type)).setText(R.string.str_motor_homes_member_rent);
            mSection2.addView(sectionItem2);
            // The image container is only found after the template is added, so the height is set
            // right after addView.
            mSection2.findViewById(R.id.ll_section_image).getLayoutParams().height = section2ImageHeight;

            mSectionTitleView2.setText(R.string.str_motor_homes_coming);
            mSectionTitleView3.setVisibility(View.GONE);

        } else if (mActivityType.equals("camping_lift")) {
            mSectionTitleView1.setText(R.string.str_camp_hot);
            ((TextView) sectionItem1.findViewById(R.id.tv_section_type)).setText(R.string.str_hot_recommend);
            mSection1.addView(sectionItem1);

            //露营首页栏目
            View sectionItem2 = layoutInflater.inflate(R.layout.layout_section_style3, null);
            ((TextView) sectionItem2.findViewById(R.id.tv_section_type)).setText(R.string.str_nearest_recommend);
            mSection2.addView(sectionItem2);
            mSection2.findViewById(R.id.ll_section_image).getLayoutParams().height = section2ImageHeight;

            mSectionTitleView2.setText(R.string.str_motor_homes_coming);
            mSectionTitleView3.setVisibility(View.GONE);
        }

        //两个模块的功能相近，更改先报名人数的文本显示
        //报名人数
        TextView attendanceView = (TextView) mSection1.findViewById(R.id.tv_section_register_num);
        // The view is null when no template was added, but setText runs only for the same two
        // types that added one; "0" is a placeholder until the activity list arrives.
        if (mActivityType.equals("camping_lift")) {
            attendanceView.setText(String.format(Locale.CHINA, getString(R.string.str_camp_apply_percent), "0"));
        } else if (mActivityType.equals("lease_lift")) {
            attendanceView.setText(String.format(Locale.CHINA, getString(R.string.str_activity_register_num), "0"));
        }
    }

    //更新房车热租置换和露营扎堆
    private void updateActivitySection() {
        // The image view is kept in a field so displayLoadedImage can recognise it and resize it.
        mSection1ImageView = (ImageView) mSection1.findViewById(R.id.iv_section_image1);
        TextView descView = (TextView) mSection1.findViewById(R.id.tv_section_desc);
        ProgressBar pb = (ProgressBar) mSection1.findViewById(R.id.pb_section);

        TextView attendanceView = (TextView) mSection1.findViewById(R.id.tv_section_register_num);

        //房车热租
        if (mActivityList != null && mActivityList.size() > 0) {
            // Uses mImageLoadingListener, whose completion handler rescales this image to the
            // screen width.
            mImageLoader.displayImage(mActivityList.get(0).getProject_pic_1(), mSection1ImageView, mImageLoadingListener);
            descView.setText(mActivityList.get(0).getProject_desc());
            // The percent is cast to int, dropping any fraction before it reaches the progress
            // bar.
            pb.setProgress((int) mActivityList.get(0).getPercent());
            if (mActivityType.equals("camping_lift")) {
                attendanceView.setText(String.format(Locale.CHINA, getString(R.string.str_camp_apply_percent), mActivityList.get(0).getApply_count()));
            } else if (mActivityType.equals("lease_lift")) {
                attendanceView.setText(String.format(Locale.CHINA, getString(R.string.str_activity_register_num), mActivityList.get(0).getApply_count()));
            }

            //更新标题栏面板
            updateHeaderDataPanel(mActivityList.get(0));

            // The listener reads element 0 at click time, so after an area change it opens the
            // first project of the newest list.
            mSection1ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjectBean data = mActivityList.get(0);
                    if (data != null) {
                        Intent intent = new Intent(getActivity(), ProjectDetailNativeActivity.class);
                        intent.putExtra("extra_data", data);
                        startActivityForResult(intent, rc_project_detail);
                    }
                }
            });
        }
    }


    //更新头部数据面板
    private void updateHeaderDataPanel(ProjectBean item) {
        // Makes the panel visible; lease_lift gets its own titles and every other type gets the
        // camping titles, while the fourth cell is always hidden.
        mHeaderDataPanel.setVisibility(View.VISIBLE);
        if (mActivityType.equals("lease_lift")) {
            ((TextView) mHeaderDataPanel.findViewById(R.id.tv_cell_title_1)).setText(R.string.str_motor_homes_available);
            ((TextView) mHeaderDataPanel.findViewById(R.id.tv_cell_title_2)).setText(R.string.str_motor_homes_nearest_shop);
            ((TextView) mHeaderDataPanel.findViewById(R.id.tv_cell_title_3)).setText(R.string.str_motor_homes_fee_by_day);
        } else {
            ((TextView) mHeaderDataPanel.findViewById(R.id.tv_cell_title_1)).setText(R.string.str_camp_hot);
            ((TextView) mHeaderDataPanel.findViewById(R.id.tv_cell_title_2)).setText(R.string.str_camp_nearest_recommend);
            ((TextView) mHeaderDataPanel.findViewById(R.id.tv_cell_title_3)).setText(R.string.str_camp_fee_by_day);
        }

        //隐藏第四列
        mHeaderDataPanel.findViewById(R.id.cell_divider4).setVisibility(View.GONE);
        mHeaderDataPanel.findViewById(R.id.ll_cell_4).setVisibility(View.GONE);

        ((TextView) mHeaderDataPanel.findViewById(R.id.tv_cell_value_1)).setText(item.getProject_apply_count() + "个");
        ((TextView) mHeaderDataPanel.findViewById(R.id.tv_cell_value_2)).setText(item.getProject_name());
        ((TextView) mHeaderDataPanel.findViewById(R.id.tv_cell_value_3)).setText((int) (item.getProject_price()) + "元");
    }

    //更新非活动
    private void updateNonActivitySection() {
        // Fills section three when it already has children, otherwise section two, from the
        // matching home list slot; it returns without changes when that slot is null or empty.
        View section;
        List<ProjectHomeItem> item;
        if (mSection3.getChildCount() > 0) {
            //section3有子视图时填充section3，否则填充section2
            section = mSection3;
            if (mHomeList[2] == null || mHomeList[2].size() < 1) return;
            item = mHomeList[2];
        } else {
            section = mSection2;
            if (mHomeList[1] == null || mHomeList[1].size() < 1) return;
            item = mHomeList[1];
        }
        ImageView image1 = (ImageView) section.findViewById(R.id.iv_section_image1);
        ImageView image2 = (ImageView) section.findViewById(R.id.iv_section_image2);

        // The first item always supplies image one; only a URL beginning with "http" makes it
        // clickable, and the URL travels in the view tag to mGotoReadOnlyDetailListener.
        mImageLoader.displayImage(item.get(0).getImage_name(), image1, mSquareImageLoadingListener);
        String url = item.get(0).getUrl();
        if (url != null && url.startsWith("http")) {
            image1.setOnClickListener(mGotoReadOnlyDetailListener);
            image1.setTag(url);
        }
        // Image two is filled only when the list has at least two items.
        if (item.size() > 1) {
            mImageLoader.displayImage(item.get(1).getImage_name(), image2, mSquareImageLoadingListener);
            if (item.get(1).getUrl() != null && item.get(1).getUrl().startsWith("http")) {
                image2.setOnClickListener(mGotoReadOnlyDetailListener);
                image2.setTag(item.get(1).getUrl());
            }
        }

        // Camping hides the countdown text and shows the progress bar of section one; other types
        // show a countdown from the first item's start time.
        if (mActivityType.equals("camping_lift")) {
            TextView timeTextView = (TextView) section.findViewById(R.id.tv_section_register_num);
            timeTextView.setVisibility(View.GONE);

            ProgressBar pb = (ProgressBar) mSection1.findViewById(R.id.pb_section);
            pb.setVisibility(View.VISIBLE);
        } else {
            // start_time must be a decimal integer string, since parseLong throws on anything
            // else; it is compared with now in seconds.
            long startTime = Long.parseLong(item.get(0).getStart_time());
            if (startTime > 0) {
                //获取当前时间戳
                Date now = new Date();
                // Date.getTime is in milliseconds, so dividing by 1000 matches the seconds in
                // start_time; e.g. 5400 s left gives "1:30", and 3660 s gives "1:1" since minutes
                // are not padded.
                long leftTime = startTime - now.getTime() / 1000;

                long hours = leftTime / 3600;
                long minutes = leftTime % 3600 / 60;

                TextView timeTextView = (TextView) section.findViewById(R.id.tv_section_register_num);
                timeTextView.setText(String.valueOf(hours) + ":" + String.valueOf(minutes));
            }
        }
        TextView desTextView = (TextView) section.findViewById(R.id.tv_section_desc);
        desTextView.setText(item.get(0).getRemark());
    }

    //更新车友口碑和风采展示
    private void updateReviewSection() {
        // Fills only the two images of section two from slot 1 and sets no text; it serves both
        // the review and the top messages.
        View section = mSection2;
        if (mHomeList[1] == null || mHomeList[1].size() < 1) return;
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

    //转发到详情页面
    private View.OnClickListener mGotoReadOnlyDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The URL comes from the tag set while a section was filled; the web view opens with
            // the detail title.
            String url = (String) v.getTag();
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("extra_title_str", getString(R.string.str_detail_intro));
            intent.putExtra("extra_url", url);
            startActivity(intent);
        }
    };


    /* 获取筛选条件查询数据 */
    private void getFilterPropertiesData() {
        // All three request builders share this pattern: a current timestamp, a token derived from
        // it, and the member key.
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        GetFilterPropertiesListReq req = new GetFilterPropertiesListReq(timestamp, token, key);
        req.setProject_type(mActivityType);
        HttpAsyncTask<PropertiesFilterResp> task = new HttpAsyncTask<>();
        addTask(task.getTask());
        task.execute("https://app.rvcamp.example//m/index.php?act=activity&op=property_list", req, PropertiesFilterResp.class, new HttpAsyncTask.Callback<PropertiesFilterResp>() {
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
                // Every outcome sends the same message, so the handler always goes on to request
                // the activity list; on failure mFilterProperties keeps its previous value, null
                // on first load.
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
    }

    /* 获取首页列表数据 */
    private void getHomeListData(final int position, final int msg) {
        // Requests one home list slot; position must be 1 to 3, because it indexes mHomeList at
        // position minus one, and msg picks the update to run when data arrives.
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ProjectHomeListReq req = new ProjectHomeListReq(timestamp, token, key);
        req.setProject_type(mActivityType);
        req.setPosition(position);
        HttpAsyncTask<ProjectHomeListResp> task = new HttpAsyncTask<>();
        task.execute("https://app.rvcamp.example//m/index.php?act=activity&op=home_list", req, ProjectHomeListResp.class, new HttpAsyncTask.Callback<ProjectHomeListResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ProjectHomeListResp result) {
                // Stops before touching views once the host activity is finishing.
                if (getActivity().isFinishing()) return;
                removeTask(task);
                if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                    if (StringUtils.isEmpty(result.getDatas().getError())) {
                        // A null list is stored too, but only a non-null list triggers the update;
                        // null only shows a toast.
                        mHomeList[position - 1] = result.getDatas().getHome_list();

                        if (mHomeList[position - 1] != null) {
                            mHandler.sendEmptyMessage(msg);
                        } else {
                            showShortToast(R.string.error_msg);
                        }
                    } else {
                        showShortToast(result.getDatas().getError());
                    }
                } else {
                    //请求失败时隐藏对应栏目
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
        });
        addTask(task.getTask());
    }

    /* 获取活动列表数据 */
    private void getActivityListData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ActivityListReq req = new ActivityListReq(timestamp, token, key);
        // Location and area are each added only when known; the op value is mActivityType, so the
        // endpoint varies by type.
        if (mBDLocation != null) {
            req.setLat(mBDLocation.getLatitude());
            req.setLng(mBDLocation.getLongitude());
        }
        if (mCurrentAreaInfo != null) {
            req.setArea_id(mCurrentAreaInfo.get("area_id"));
        }
        HttpAsyncTask<ProjectListResp> task = new HttpAsyncTask<>();
        task.execute("https://app.rvcamp.example//m/index.php?act=activity&op=" + mActivityType, req, ProjectListResp.class,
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
                        if (getActivity().isFinishing()) return;
                        removeTask(task);
                        if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                            if (StringUtils.isEmpty(result.getDatas().getError())) {
                                // A null list hides section one through the fail message; an empty
                                // list sends the finish message, and updateActivitySection then
                                // changes nothing.
                                mActivityList = result.getDatas().getProject_list();
                                if (mActivityList != null) {
                                    mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FINISH_MSG);
                                } else {
                                    mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FAIL_MSG);
                                }
                            } else {
                                // A server error only shows a toast and leaves section one as it
                                // was.
                                showShortToast(result.getDatas().getError());
                            }
                        } else {
                            mHandler.sendEmptyMessage(GET_ACTIVITY_LIST_FAIL_MSG);
                        }
                    }
                });
        addTask(task.getTask());
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the Looper of the thread
     * that constructs this fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PROPERTIES_LIST_FINISH_MSG:
                    // Rebuilds area names from the filter response; with any areas the header is
                    // shown and an area chosen, otherwise the selector is hidden.
                    if (mFilterProperties != null) {
                        mAreaList.clear();
                        List<HashMap<String, String>> areaList = mFilterProperties.getArea_list();
                        if (areaList != null && areaList.size() > 0) {
                            for (HashMap<String, String> areaProperty : areaList) {
                                mAreaList.add(areaProperty.get("area_name"));
                            }
                        }
                        if (mAreaList.size() > 0) {
                            mHeaderDataPanel.setVisibility(View.VISIBLE);
                            autoSelectedCurrentPosition();
                        } else {
                            mAreaSelector.setVisibility(View.GONE);
                        }
                    } else {
                        mAreaSelector.setVisibility(View.GONE);
                    }

                    // Runs after area selection so the first activity request already carries the
                    // chosen area_id.
                    getActivityListData();
                    break;
                case GET_BANNER_LIST_FINISH_MSG:
                    updateBanner();
                    break;
                case GET_ACTIVITY_LIST_FINISH_MSG:
                    //更新活动列表
                    updateActivitySection();
                    break;
                case GET_NEXT_LIST_FINISH_MSG:
                    updateNonActivitySection();
                    break;
                case GET_REVIEW_LIST_FINISH_MSG:
                    updateReviewSection();
                    break;
                case GET_ACTIVITY_LIST_FAIL_MSG:
                    mSection1.setVisibility(View.GONE);
                    mSectionTitleView1.setVisibility(View.GONE);

                    // The header panel stays visible when areas exist, even though section one is
                    // hidden.
                    if (mAreaList == null || mAreaList.size() < 1){
                        mHeaderDataPanel.setVisibility(View.GONE);
                    }
                    break;
                case GET_TOP_LIST_FINISH_MSG:
                    updateReviewSection();
                    break;
            }
        }
    };


    /**
     * Default options cache in memory and on disk, decode as ARGB_8888 with IN_SAMPLE_INT scaling
     * and fade in over 100 ms; the loader uses 640x480 memory cache bounds, five threads, and
     * keeps one size per image in memory.
     */
    private void initImageLoader() {
        //*******图片缓存设置*******
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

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
     * Listener used only for the first section image: it logs the failure type and, on success,
     * hands the bitmap to displayLoadedImage.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            switch (failReason.getType()) {
                case DECODING_ERROR:
                    Log.e(TAG, "解析出错");
                    break;
                case IO_ERROR:
                    Log.e(TAG, "本地缓存失败");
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
        //图片加载成功
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            displayLoadedImage(view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Listener for the section two and three images; it only logs failures, so those images keep
     * the heights their layouts set.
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
        //图片加载成功
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    private void displayLoadedImage(View view, Bitmap loadedImage) {
        // Only the first section image is resized; height is scaled to keep the aspect ratio at
        // full screen width, e.g. an 800x600 image on a 1080 px screen gets 1080 / 800 * 600 = 810
        // px.
        if (mSection1ImageView == view) {
            int imageWidth = loadedImage.getWidth();
            int imageHeight = loadedImage.getHeight();
            int newHeight = (int) (screenWidth / (float) imageWidth * imageHeight);
            mSection1ImageView.getLayoutParams().height = newHeight;
        }
    }
}
