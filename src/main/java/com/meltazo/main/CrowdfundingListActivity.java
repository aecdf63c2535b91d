/*
 * Shows a paged, pull-to-refresh list of crowdfunding projects for one activity type, fetched over
 * HTTP. Every change of search text, sort order, type or page goes through loadData. loadData
 * builds a request from the shared fields (type, area, search key, two sort directions, location)
 * and, when the response arrives, either replaces or extends the adapter's contents. mCurrentPage
 * and hasMore are shared between the list's refresh and load-more callbacks and the response
 * handler. Tapping an item opens a detail screen for a result, and the returned allow_apply value
 * is copied onto the tapped item.
 */
package com.meltazo.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cybezo.R;
import com.meltazo.adapter.CrowdfundingAdapter;
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.req.ActivityListReq;
import com.meltazo.bean.resp.ProjectListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.ClearEditText;
import com.meltazo.widget.DropdownListDialog;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CrowdfundingListActivity extends BaseActivity {

    public static final int TYPE_APPLY = 1;

    public static final int TYPE_REVIEW = 2;

    /**
     * Intent extra holding the type key; it is read in initView and passed on to the detail
     * screen.
     */
    public static final String TYPE_KEY = "type";

    /**
     * Intent extra for the area id; when it is absent, no area is set on the request.
     */
    public static final String AREA_KEY = "area_id";

    public static final String CLASS_ID_KEY = "class_id";

    public static final String TITLLE_KEY = "title";

    /**
     * ASC_KEY and DESC_KEY are the direction values sent as sort_time and sort_join, and the
     * toggle in onClick switches between them.
     */
    public static final String ASC_KEY = "asc";

    public static final String DESC_KEY = "desc";

    private XListView mListView;

    private CrowdfundingAdapter mAdapter;

    /**
     * The 1-based page number last requested. Refresh, search, sort and type changes reset it to
     * 1, load-more raises it, and a failed later page lowers it again.
     */
    private int mCurrentPage = 1;

    /**
     * Set from each successful response; load-more only requests the next page while this is true.
     */
    private boolean hasMore = false;

    /**
     * Read once in onCreate; when it is null, latitude and longitude are left off every request.
     */
    private BDLocation mBDLocation;

    /**
     * 活动类型
     */
    private String mType;

    /**
     * 搜索的关键字
     */
    private String mSearchKey;

    private ClearEditText mSearchView;

    private String mAreaId;

    /**
     * 当前点击的位置
     */
    private int mPosition = -1;

    /**
     * 按时间排序
     */
    private ImageView mIvSortByTime;

    /**
     * 按报名人数排序
     */
    private ImageView mIvSortByJoin;

    /**
     * Type picker built from mTypeList, whose positions match CROWD_FUNDING_TYPE_LIST, so a tapped
     * position maps straight back to a type key.
     */
    private DropdownListDialog dropdownListDialog;

    /**
     * 类型名称列表
     */
    private ArrayList<String> mTypeList = new ArrayList<>();

    /* 真筹活动类型：真筹车，真筹船，真筹营，真筹公益*/
    private static ArrayList<String> CROWD_FUNDING_TYPE_LIST = new ArrayList<>();
    /**
     * Maps each type key to its display string resource; the same four keys fill
     * CROWD_FUNDING_TYPE_LIST in display order, and getTypeList expects every listed key to have
     * an entry here.
     */
    public static HashMap<String, Integer> CROWD_FUNDING_TYPE_STR_MAP = new HashMap<>();
    static {
        CROWD_FUNDING_TYPE_STR_MAP.put("car_crowd_funding", R.string.str_crowd_funding_car);
        CROWD_FUNDING_TYPE_STR_MAP.put("yacht_crowd_funding", R.string.str_crowd_funding_yacht);
        CROWD_FUNDING_TYPE_STR_MAP.put("camping_crowd_funding", R.string.str_crowd_funding_camp);
        CROWD_FUNDING_TYPE_STR_MAP.put("fund_crowd_funding", R.string.str_crowd_funding_charity);
        CROWD_FUNDING_TYPE_LIST.add("car_crowd_funding");
        CROWD_FUNDING_TYPE_LIST.add("yacht_crowd_funding");
        CROWD_FUNDING_TYPE_LIST.add("camping_crowd_funding");
        CROWD_FUNDING_TYPE_LIST.add("fund_crowd_funding");
    }
    
    //用于标识当前类型文字视图
    private TextView mTvTypeSelector;

    /**
     * Both sort directions start descending, and both are sent with every request, whichever one
     * was toggled last.
     */
    private String mSortByTime = DESC_KEY;
    private String mSortByJoin = DESC_KEY;

    /**
     * Request code that links the detail screen started by an item click to onActivityResult.
     */
    private static final int RC_PROJECT_DETAIL = 0x65;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_activities);

        CzbApplication application = (CzbApplication) getApplication();
        // The location is read before initView and the first loadData, so the first request
        // already carries it.
        mBDLocation = application.getCurrentLocation();

        initView();

        loadData(mCurrentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_member_activities_back:
                finish();
                break;
            case R.id.ll_sort_by_time:
                // Each tap flips the direction and its arrow icon, then reloads from page 1 so the
                // list is rebuilt in the new order.
                if (mSortByTime.equals(ASC_KEY)) {
                    mIvSortByTime.setImageResource(R.drawable.ic_arrow_down_pressed);
                    mSortByTime = DESC_KEY;
                } else {
                    mIvSortByTime.setImageResource(R.drawable.ic_arrow_up_pressed);
                    mSortByTime = ASC_KEY;
                }
                mCurrentPage = 1;
                loadData(mCurrentPage);
                break;
            case R.id.ll_sort_by_join:
                if (mSortByJoin.equals(ASC_KEY)) {
                    mIvSortByJoin.setImageResource(R.drawable.ic_arrow_down_pressed);
                    mSortByJoin = DESC_KEY;
                } else {
                    mIvSortByJoin.setImageResource(R.drawable.ic_arrow_up_pressed);
                    mSortByJoin = ASC_KEY;
                }
                mCurrentPage = 1;
                loadData(mCurrentPage);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the detail screen that carries data is handled; the returned
        // project's allow_apply is copied onto the adapter item whose index was saved in mPosition
        // at click time.
        if (Activity.RESULT_OK == resultCode && RC_PROJECT_DETAIL == requestCode && null != data) {
            ProjectBean bean = (ProjectBean) data.getParcelableExtra("extra_data");
            if (null != bean) {
                ProjectBean listBean = mAdapter.getItem(mPosition);
                listBean.setAllow_apply(bean.getAllow_apply());
            }
        }
    }

    private void initView() {

        ImageView backBtn = (ImageView) findViewById(R.id.iv_member_activities_back);
        backBtn.setOnClickListener(this);

        mSearchView = (ClearEditText) findViewById(R.id.filter_edit);

        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box drops the search key and reloads page 1 unfiltered; typed text
                // does not trigger a search until the editor action fires.
                if (null == s || s.length() < 1) {
                    mSearchKey = null;
                    mCurrentPage = 1;
                    loadData(mCurrentPage);
                }
            }
        });

        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft-keyboard action arrives with a null event, while a hardware Enter sends a
                // down and an up event; accepting only null or ACTION_DOWN runs the search once
                // per press, and returning false leaves the action unconsumed.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.d(TAG, "onEditorAction");
                    mSearchKey = v.getText().toString();
                    mCurrentPage = 1;
                    loadData(mCurrentPage);
                }
                return false;
            }
        });

        Intent intent = getIntent();
        // mType is the type key used as the op value of every list request and to set the initial
        // label of the type picker.
        mType = getIntent().getStringExtra(TYPE_KEY);
        mAreaId = intent.getStringExtra(AREA_KEY);

        mListView = (XListView) findViewById(R.id.xl_member_activities_list);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setDivider(null);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mCurrentPage = 1;
                loadData(mCurrentPage);
            }

            @Override
            public void onLoadMore() {
                // With no more pages, load-more only shows a toast and stops the footer, leaving
                // the page number unchanged.
                if (hasMore) {
                    // The page is raised before the request is sent; the response handler lowers
                    // it again if this page fails.
                    mCurrentPage++;
                    loadData(mCurrentPage);
                } else {
                    showShortToast(R.string.str_no_more_data);
                    mListView.stopLoadMore();
                }
            }
        });

        mAdapter = new CrowdfundingAdapter(CrowdfundingListActivity.this);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to get
                // the adapter index; the same index is kept in mPosition for onActivityResult.
                ProjectBean data = mAdapter.getItem(position
                        - mListView.getHeaderViewsCount());
                if (null != data) {

                    mPosition = position - mListView.getHeaderViewsCount();

                    Intent intent = new Intent(CrowdfundingListActivity.this,
                            ProjectDetailNativeActivity.class);
                    intent.putExtra("extra_data", data);
                    intent.putExtra(TYPE_KEY, mType);
                    startActivityForResult(intent, RC_PROJECT_DETAIL);
                }
            }
        });
        
        View projectTypeSelector = findViewById(R.id.ll_project_type_selector);
        mTvTypeSelector = (TextView) findViewById(R.id.tv_project_type_selector);
        
        //获取类型列表
        getTypeList(mTypeList, CROWD_FUNDING_TYPE_LIST, CROWD_FUNDING_TYPE_STR_MAP);
        //设置文字视图默认值
        if (!StringUtils.isEmpty(mType)) {
            // The intent's type key is looked up in the map to find the label's string resource.
            int id = CROWD_FUNDING_TYPE_STR_MAP.get(mType);
            mTvTypeSelector.setText(getString(id));
        }
        dropdownListDialog = new DropdownListDialog(this, mTypeList, new DropdownListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialog, String itemString, int position) {
                // Picking an item switches the type key, relabels the picker and reloads from page
                // 1.
                mType = CROWD_FUNDING_TYPE_LIST.get(position);
                //更新文字视图
                mTvTypeSelector.setText(itemString);
                
                dialog.dismiss();
                
                mCurrentPage = 1;
                loadData(1);
            }
        });
        dropdownListDialog.setCanceledOnTouchOutside(true);
        projectTypeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropdownListDialog.showAndAlign(v);
            }
        });
        
        View sortByTime = findViewById(R.id.ll_sort_by_time);
        View sortByJoin = findViewById(R.id.ll_sort_by_join);
        mIvSortByTime = (ImageView) findViewById(R.id.iv_sort_by_time);
        mIvSortByJoin = (ImageView) findViewById(R.id.iv_sort_by_join);
        sortByTime.setOnClickListener(this);
        sortByJoin.setOnClickListener(this);
    }
    /**
     * 获取类型列表
     */
    private void getTypeList(ArrayList<String> toStrList, ArrayList<String> fromTypeList,
            HashMap<String, Integer> fromStrMap) {
        // Appends the display string for each key in fromTypeList to toStrList, in list order; a
        // null target list gets nothing.
        if (null != toStrList) {
            for (String type : fromTypeList) {
                toStrList.add(getString(fromStrMap.get(type).intValue()));
            }
        }
    }

    private void loadData(int page) {
        // One timestamp is used both as the request's time and as the input to getToken, so the
        // two are sent together.
        long t = PublicUtils.getCurrentTimestamp();

        ActivityListReq reqParam = new ActivityListReq(t, PublicUtils.getToken(t),
                MemberInfoManager.getInstance().getCurrentMemberKey());

        if (null != mBDLocation) {
            reqParam.setLat(mBDLocation.getLatitude());
            reqParam.setLng(mBDLocation.getLongitude());
        }

        if (null != mAreaId) {
            reqParam.setArea_id(mAreaId);
        }

        reqParam.setProject_name(mSearchKey);
        // A fixed 15 goes into page, while the requested page number goes into curpage.
        reqParam.setPage(15);
        reqParam.setCurpage(page);
        reqParam.setSort_time(mSortByTime);
        reqParam.setSort_join(mSortByJoin);

        HttpAsyncTask<ProjectListResp> task = new HttpAsyncTask<ProjectListResp>();
        // The current type key is appended as the op value, so a type change also changes which
        // list is requested.
        task.execute("https://app.example//m/index.php?act=activity&op=" + mType, reqParam,
                ProjectListResp.class, new HttpAsyncTask.Callback<ProjectListResp>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        // Both the cancel and result callbacks call removeTask, undoing the
                        // addTask made at the end of loadData.
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, ProjectListResp result) {

                        removeTask(task);

                        // The refresh and load-more indicators stop on every result, whether it
                        // succeeded or failed.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();

                        ProjectListResp.ProjectListRespData datas = null == result ? null : result.getDatas();

                        // Success means a response with data whose error string is empty.
                        if (null != datas && StringUtils.isEmpty(datas.getError())) {

                            // Page 1 replaces the list, while later pages append to it.
                            if (page == 1) mAdapter.clear(false);
                            hasMore = result.hasmore();

                            mAdapter.addAll(datas.getProject_list(), true);
                        } else {
                            // On failure, page 1 empties the list. For a later page, the counter
                            // goes back one, unless a newer request has already moved it, so the
                            // next load-more asks for the same page again. For example, if page 3
                            // fails, mCurrentPage drops from 3 to 2 and the next load-more
                            // requests 3 again.
                            if (page == 1) mAdapter.clear(true); else if (mCurrentPage == page) mCurrentPage--;
                        }
                    }
                });

        // The task is registered with addTask; removeTask in the callbacks undoes this.
        addTask(task.getTask());
    }
}
