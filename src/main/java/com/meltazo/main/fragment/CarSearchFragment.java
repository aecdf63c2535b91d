/*
 * Drives a search landing page for one project type, taken from the extra_data argument, which
 * picks the list request operation, the search hint and the type sent with the filter and
 * home-list requests. Each onCreateView fires two requests. A successful filter-properties request
 * posts GET_PROPERTIES_LIST_FINISH_MSG, and the handler then fills the area and category pickers
 * and requests page 1 of the list. A successful home-list request for position 1 posts
 * GET_BANNER_LIST_FINISH_MSG to rebuild the banner. Paging state in mCurrentPage and hasMore is
 * shared by pull-to-refresh, load-more and the list result callback.
 */
package com.meltazo.main.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.cybezo.R;
import com.meltazo.adapter.CarMallAdapter;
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
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.BannerView;
import com.meltazo.widget.DropdownListDialog;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车搜索
 */
public class CarSearchFragment extends BaseFragment {

    private static final String TAG = "CarSearchFragment";

    /**
     * Handler message codes: the first is posted by the filter callback, and the second is the msg
     * passed to getHomeListData for the banner.
     */
    private final static int GET_PROPERTIES_LIST_FINISH_MSG = 1;
    private final static int GET_BANNER_LIST_FINISH_MSG = 2;
    private final static int GET_ACTIVITY_LIST_FINISH_MSG = 3;

    private static final int RC_PROJECT_DETAIL = 1;

    /**
     * Dropdowns showing the category and area names. A chosen position indexes straight back into
     * the matching FilterProperties list.
     */
    private DropdownListDialog categoryListDialog;
    private DropdownListDialog dropdownListDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // mActivityType stays null without this argument, and initViews calls equals on it, so
        // extra_data must be supplied.
        if(args != null && args.containsKey("extra_data"))
            mActivityType = args.getString("extra_data");
        // Captured here, before onCreateView, so that initViews can size the banner from it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Cached root view, reused and detached from its old parent in onCreateView.
     */
    private View layout;
    private LinearLayout mHeaderDataPanel;
    private BDLocation mBDLocation;

    /*布局View*/
    private Button mAreaSelector;
    private Button mCategorySelector;
    private BannerView mBannerView;
    private XListView mListView;

    private CarMallAdapter mAdapter;

    private List<ProjectBean> mCarList;
    private int mPosition;
    private String mActivityType;
    /**
     * Only a non-empty value lets the handler fill mCategoryList. When no category is picked, the
     * value "2" is also forwarded as cate_id by mGotoCarListener.
     */
    private String mCategoryId = "";//为空时隐藏类目选择器
    /**
     * Display names built in the same order as the FilterProperties lists, so a list index maps
     * directly to its property map.
     */
    private List<String> mAreaList = new ArrayList<>();
    private List<String> mCategoryList = new ArrayList<>();
    /**
     * Slots for home-list positions 1 to 3, stored at position minus 1. Only slot 0, filled by the
     * position-1 request, is read, by updateBanner.
     */
    private List<ProjectHomeItem>[] mHomeList = new ArrayList[3];

    private HashMap<String, String> mCurrentAreaInfo;//当前城市对象
    private HashMap<String, String> mCurrentCategory;//当前类目对象
    /**
     * -1 means no category has been chosen yet. It is set together with mCurrentCategory by the
     * category dropdown.
     */
    private int mCurrentCategoryIndex = -1;//选中类目索引

    /**
     * Next page to request. It is reset to 1 on refresh or when new filters arrive, and it
     * advances only after a page is accepted.
     */
    private int mCurrentPage = 1;
    /**
     * Last hasmore flag returned by the server. While it is false, load-more shows a toast instead
     * of sending a request.
     */
    private boolean hasMore = true;

    private FilterProperties mFilterProperties;//解析完成的过滤属性对象

    private int screenWidth;

    /**
     * Created on the thread that builds the fragment, so request callbacks hand their UI work back
     * to that thread's message queue.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case GET_PROPERTIES_LIST_FINISH_MSG:
                    if(mFilterProperties != null) {
                        mAreaList.clear();
                        List<HashMap<String, String>> areaList = mFilterProperties.getArea_list();
                        for(HashMap<String, String> areaProperty :areaList)
                            mAreaList.add(areaProperty.get("area_name"));//城市列表
                        // With two or more areas, a default is chosen for the selector. With one
                        // or none, the selector is hidden and mCurrentAreaInfo stays null, so no
                        // area_id is sent to the list page.
                        if(mAreaList.size() > 1)
                            autoSelectedCurrentPosition();//自动选择当前城市
                        else
                            mAreaSelector.setVisibility(View.GONE);//只有一个城市时隐藏按钮
                        // Categories load only when mCategoryId is non-empty. A missing cate_list
                        // leaves mCategoryList empty, which hides the button.
                        if(!StringUtils.isEmpty(mCategoryId)) {
                            mCategoryList.clear();
                            List<HashMap<String, String>> cateList = mFilterProperties.getCate_list();
                            if (cateList != null){
                                for (HashMap<String, String> cateProperty : cateList)
                                    mCategoryList.add(cateProperty.get("cate_name"));
                            }
                            if(mCategoryList.size() < 1)
                                mCategorySelector.setVisibility(View.GONE);
                        } else
                            mCategorySelector.setVisibility(View.GONE);
                    } else {
                        // The response carried no filter data, so both selectors are hidden.
                        mAreaSelector.setVisibility(View.GONE);
                        mCategorySelector.setVisibility(View.GONE);
                    }

                    // Reached whether or not the filter data was usable, so the first list page is
                    // requested only after the filter request has answered successfully.
                    mCurrentPage = 1;
                    loadData(mCurrentPage);
                    break;
                case GET_BANNER_LIST_FINISH_MSG:
                    updateBanner();
                    break;
            }
        }
    };

    private View.OnClickListener mGotoCarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards the project type plus the current area and category choices to the list
            // page.
            Intent intent = new Intent(getActivity(), CarListActivity.class);
            intent.putExtra("extra_data", mActivityType);
            if(mCurrentAreaInfo != null)
                intent.putExtra("area_id", mCurrentAreaInfo.get("area_id"));//跳转到车列表页时带上当前选中的城市的id
            // A picked category takes priority. Otherwise a fixed cate_id of "2" is sent, and only
            // when mCategoryId equals "2".
            if(mCurrentCategory != null) {
                intent.putExtra("cate_id", mCurrentCategory.get("cate_id"));//跳转到车列表页时带上当前选中的类目的id
                intent.putExtra("cate_index", mCurrentCategoryIndex);//跳转到车列表页时带上当前选中的类目的位置索引
            } else if(mCategoryId.equals("2")){
                intent.putExtra("cate_id", "2");
            }
            // The whole category property list is forwarded whenever category names were loaded,
            // so the list page can offer the same categories.
            if(mCategoryList != null && mCategoryList.isEmpty() == false)
                intent.putExtra("cate", mFilterProperties.getCate_list());//跳转到车列表页时带上参数
            getActivity().startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(layout == null) {
            layout = inflater.inflate(R.layout.fragment_car_search, null);
            initViews(layout);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if(parent != null)
                parent.removeView(layout);
        }
        // Runs on every view creation, including when the cached root is reused. Returning to the
        // fragment therefore re-requests filters and banner, and through the handler reloads page
        // 1.
        loadData();
        return layout;
    }

    private void loadData() {
        // Location cached by the application object. When it is null, autoSelectedCurrentPosition
        // falls back to the first area.
        mBDLocation = ((CzbApplication)getActivity().getApplication()).getCurrentLocation();//得到缓存的定位地址
        getFilterPropertiesData();//加载过滤属性
        getHomeListData(1, GET_BANNER_LIST_FINISH_MSG);//加载头部图片与数据
    }

    /**
     * Requests one page of projects for mActivityType. The callback captures page and compares it
     * with mCurrentPage when the result returns.
     */
    private void loadData(int page) {

        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ActivityListReq reqParam = new ActivityListReq(timestamp, token, key);
        reqParam.setCurpage(page);

        HttpAsyncTask<ProjectListResp> task = new HttpAsyncTask<>();
        task.execute("https://api.example//m/index.php?act=activity&op=" + mActivityType,
                reqParam,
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
                        removeTask(task);
                        // Both pull indicators are stopped for every outcome, including errors and
                        // discarded pages.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        if(result == null){
                            showShortToast(R.string.str_app_error);
                        } else {
                            ProjectListResp.ProjectListRespData datas = result.getDatas();
                            if(datas == null)
                                showShortToast(R.string.str_app_error);
                            else if(StringUtils.isEmpty(datas.getError())){
                                // For example, page 3 is in flight when the user refreshes, which
                                // sets mCurrentPage to 1. When page 3 returns, 3 != 1, so it is
                                // dropped and cannot append to the new first page.
                                if(page != mCurrentPage) return;//丢弃过期的分页结果
                                // Page 1 replaces the adapter contents and later pages append.
                                // mCurrentPage advances only on success, so a failed page is
                                // retried with the same number on the next load-more.
                                if(page == 1) mAdapter.clear(false);//重置数据
                                mAdapter.addAll(datas.getProject_list(), true);//添加数据，并更新UI
                                hasMore = result.hasmore();//防止刷新多条none data
                                mCurrentPage ++;
                            } else
                                showShortToast(datas.getError());
                        }
                    }
                });
        // The task is tracked by the base class, and both onCanceled and onResult remove it again.
        addTask(task.getTask());

    }

    private void initViews(View layout) {

        //轮播图高度为屏幕宽度的三分之一
        mBannerView = (BannerView) layout.findViewById(R.id.bv_second_level);
        // The height is set explicitly below to a third of the screen width. For a width of 1080
        // pixels, the banner becomes 360 pixels tall.
        mBannerView.initialize(getFragmentManager(), 3f);
        ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
        // The view may not have layout params yet, so a fresh one is created to carry the height.
        if(lp == null)
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.height = screenWidth / 3;
        mBannerView.setLayoutParams(lp);

        mHeaderDataPanel = (LinearLayout) layout.findViewById(R.id.ll_header_data_panel);

        final EditText searchText = (EditText) layout.findViewById(R.id.filter_edit);
        // Tapping the search box opens the car list page through mGotoCarListener.
        searchText.setOnClickListener(mGotoCarListener);
        // Only car_half_price gets the motor-home hint. Every other type, including an
        // unrecognized one, gets the house hint.
        if(mActivityType.equals("car_half_price")) {
            searchText.setHint(R.string.str_motor_homes_search_hint);//设置提示语
        }
        else {
            searchText.setHint(R.string.str_house_search_hint);//设置提示语
        }

        dropdownListDialog = new DropdownListDialog(getActivity(), mAreaList,
            new DropdownListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(DialogInterface dialog, String itemString, int position) {
                    // position indexes getArea_list() directly because mAreaList was filled from
                    // that list in the same order.
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(position);//列表对应的城市
                    mAreaSelector.setText(itemString);
                    dialog.dismiss();//关闭对话框
                }
            }
        );

        categoryListDialog = new DropdownListDialog(getActivity(), mCategoryList,
                new DropdownListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogInterface dialog, String itemString, int position) {
                        // Both the category map and its index are stored, and mGotoCarListener
                        // forwards both to the list page.
                        mCurrentCategory = mFilterProperties.getCate_list().get(position);//列表对应的类目
                        mCurrentCategoryIndex = position;//记录当前选中类目索引
                        mCategorySelector.setText(itemString);
                        dialog.dismiss();//关闭对话框
                    }
                }
        );
        dropdownListDialog.setCanceledOnTouchOutside(true);//点击外部可以取消
        categoryListDialog.setCanceledOnTouchOutside(true);

        //城市选择器
        mAreaSelector = (Button) layout.findViewById(R.id.bt_area_selector);
        mAreaSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出列表框
                dropdownListDialog.showAndAlign(v);//与产生此事件的控件对齐
            }
        });

        //类目选择器
        mCategorySelector = (Button) layout.findViewById(R.id.bt_category_selector);
        mCategorySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出列表框
                categoryListDialog.showAndAlign(v);//与产生此事件的控件对齐
            }
        });

        //创建列表
        mListView = (XListView) layout.findViewById(R.id.xl_car_mall_list);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        // Refresh always restarts at page 1. Load-more requests mCurrentPage, which already points
        // one past the last accepted page.
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mCurrentPage = 1;
                loadData(mCurrentPage);
            }

            @Override
            public void onLoadMore() {
                if (hasMore)
                    loadData(mCurrentPage);
                else {
                    showShortToast(R.string.str_no_more_data);
                    mListView.stopLoadMore();
                }
            }
        });

        mAdapter = new CarMallAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions include XListView header rows, so the header count is
                // subtracted. With one header, a tap at position 1 reads adapter item 0. A null
                // item opens nothing.
                ProjectBean data = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                if (data != null) {
                    mPosition = position;
                    Intent intent = new Intent(getActivity(), ProjectDetailNativeActivity.class);
                    intent.putExtra("extra_data", data);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Rebuilds the banner from home-list slot 0, turning each item into a Banner with its url,
     * image name and type 0. If the slot is null, the banner stays cleared.
     */
    private void updateBanner() {
        mBannerView.clear();
        //更新商城头部图片
        if(mHomeList[0] != null) {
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
     * Picks the default area in this order: the first area name containing the located city, then
     * the last name containing 全国, then the first area. Without a location it goes straight to the
     * first area.
     */
    private void autoSelectedCurrentPosition() {
        // 如果有缓存，则随定位城市自动变化
        if(mFilterProperties != null){
            // 如果定位可用
            if(mBDLocation != null){
                String containAllProvince = null;
                int allProvinceIndex = -1;
                String city = mBDLocation.getCity();
                Log.d(TAG, "当前市为：" + city);
                int size = mAreaList.size();
                for(int i = 0; i < size; i++){
                    String areaStrItem = mAreaList.get(i);
                    // This is a substring match, so a located city matches any area name that
                    // contains it, and the first such entry wins.
                    if(city != null && areaStrItem.contains(city)){//定位城市在城市列表中，直接定位城市
                        // Index i is valid for getArea_list() because mAreaList was filled from
                        // that list in order.
                        mCurrentAreaInfo = mFilterProperties.getArea_list().get(i);//列表对应的城市默认选择
                        mAreaSelector.setText(areaStrItem);
                        return;
                    }
                    if(areaStrItem.contains("全国")) {
                        containAllProvince = areaStrItem;
                        allProvinceIndex = i;
                    }
                }
                // 如果有“全国”，则优先选择全国
                if(containAllProvince != null){
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(allProvinceIndex);
                    mAreaSelector.setText(containAllProvince);//否则选择全国
                }
                else if(mFilterProperties.getArea_list() != null && mFilterProperties.getArea_list().size() > 0) {//接口没有全国处理
                    //默认使用第一个
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                    mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                }
            } else {
                if(mFilterProperties.getArea_list() != null && mFilterProperties.getArea_list().size() > 0) {//接口没有全国处理
                    //默认使用第一个
                    mCurrentAreaInfo = mFilterProperties.getArea_list().get(0);
                    mAreaSelector.setText(mCurrentAreaInfo.get("area_name"));
                }
            }
        }
    }

    /**
     * Only hides the header panel when the item is null. A non-null item leaves the panel
     * unchanged.
     */
    private void updateHeaderDataPanel(ProjectBean item){
        if(item == null){
            mHeaderDataPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches area and category properties for mActivityType. Success needs a non-null result,
     * code 200, non-null datas and an empty error string. Only then is mFilterProperties replaced
     * and the handler notified.
     */
    private void getFilterPropertiesData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        GetFilterPropertiesListReq req = new GetFilterPropertiesListReq(timestamp, token, key);
        req.setProject_type(mActivityType);

        HttpAsyncTask<PropertiesFilterResp> task = new HttpAsyncTask<>();
        task.execute("https://api.example//m/index.php?act=activity&op=property_list", req, PropertiesFilterResp.class, new HttpAsyncTask.Callback<PropertiesFilterResp>() {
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
                if(result == null || result.getCode() != 200 || result.getDatas() == null)
                    showShortToast(R.string.error_msg);
                else {
                    if(StringUtils.isEmpty(result.getDatas().getError())){
                        mFilterProperties = result.getDatas().getProperty_list();
                        mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
                    } else {
                        showShortToast(result.getDatas().getError());
                    }
                }
            }
        });
        addTask(task.getTask());
    }

    /**
     * Fetches home-list data for a position from 1 to 3, since position minus 1 indexes mHomeList.
     * On success, that slot is filled and msg is posted to the handler.
     */
    private void getHomeListData(final int position, final int msg) {

        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ProjectHomeListReq req = new ProjectHomeListReq(timestamp, token, key);
        req.setProject_type(mActivityType);
        req.setPosition(position);
        HttpAsyncTask<ProjectHomeListResp> task = new HttpAsyncTask<>();
        task.execute("https://api.example//m/index.php?act=activity&op=home_list", req, ProjectHomeListResp.class, new HttpAsyncTask.Callback<ProjectHomeListResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ProjectHomeListResp result) {
                // A result that arrives while the hosting activity is finishing is ignored
                // entirely, including removeTask.
                if(!getActivity().isFinishing()) {
                    removeTask(task);

                    //如果获取商城首页数据失败，什么也不做
                    if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                        if (StringUtils.isEmpty(result.getDatas().getError())) {
                            mHomeList[position - 1] = result.getDatas().getHome_list();
                            if (mHomeList[position - 1] != null) {
                                mHandler.sendEmptyMessage(msg);
                            } else {
                                showShortToast(R.string.error_msg);
                            }
                        } else
                            showShortToast(result.getDatas().getError());
                    }
                }
            }
        });
        addTask(task.getTask());
    }

}
