/*
 * Lists member activities fetched page by page from the server, with keyword search, a type
 * dropdown and two sort toggles. Every filter or sort change resets mCurrentPage to 1 and calls
 * loadData, which builds a signed request from the current fields. Each request is tagged with a
 * sequence number so that only the latest response updates the list and the hasMore flag.
 * Pull-to-refresh reloads page 1, and load-more asks for the next page only while the server
 * reports more. Tapping an item opens a detail screen, and its result writes the apply state back
 * into the tapped item.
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
import com.meltazo.adapter.MemberActivitiesAdapter;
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

public class MemberActivitiesListActivity extends BaseActivity {

    public static final String TITLLE_KEY = "title";
    public static final String TYPE_KEY = "type";
    public static final String AREA_KEY = "area_id";
    public static final String CLASS_ID_KEY = "class_id";
    public static final String ASC_KEY = "asc";
    public static final String DESC_KEY = "desc";

    public static final int TYPE_APPLY = 1;
    public static final int TYPE_REVIEW = 2;

    private static final int RC_PROJECT_DETAIL = 101;

    /**
     * The list order fixes the dropdown positions: label n in mTypeList and key n here describe
     * the same type.
     */
    private static ArrayList<String> MEMBER_ACTIVITY_TYPE_LIST = new ArrayList<>();
    public static HashMap<String, Integer> MEMBER_ACTIVITY_TYPE_STR_MAP = new HashMap<>();

    static {
        // Maps each type key, which is also the op value in the request URL, to its display label
        // resource.
        MEMBER_ACTIVITY_TYPE_STR_MAP.put("fund", R.string.str_activity_charity);
        MEMBER_ACTIVITY_TYPE_STR_MAP.put("driving", R.string.str_activity_driving);
        MEMBER_ACTIVITY_TYPE_STR_MAP.put("party", R.string.str_activity_party);
        MEMBER_ACTIVITY_TYPE_STR_MAP.put("meeting", R.string.str_activity_meeting);
        MEMBER_ACTIVITY_TYPE_LIST.add("fund");
        MEMBER_ACTIVITY_TYPE_LIST.add("driving");
        MEMBER_ACTIVITY_TYPE_LIST.add("party");
        MEMBER_ACTIVITY_TYPE_LIST.add("meeting");
    }

    private BDLocation mBDLocation;

    /**
     * One-based page number; it is rolled back by onLoadFailed when a later page fails.
     */
    private int mCurrentPage = 1;
    /**
     * Incremented on every loadData; responses carrying an older number are dropped.
     */
    private int mRequestSeq = 0;
    /**
     * Set only from a successful response; gates onLoadMore.
     */
    private boolean hasMore = false;
    private String mType;
    private String mAreaId;

    private ClearEditText mSearchView;

    private XListView mListView;
    private MemberActivitiesAdapter mAdapter;

    /**
     * Adapter index of the last opened item, or -1 before any tap.
     */
    private int mPosition = -1;
    private String mSearchKey;
    /**
     * Sort flags hold ASC_KEY or DESC_KEY and are sent as-is in every request.
     */
    private String mSortByTime = "desc";
    private String mSortByJoin = "desc";

    private ImageView mIvSortByTime;
    private ImageView mIvSortByJoin;
    private TextView mTvTypeSelector;
    private DropdownListDialog dropdownListDialog;
    private ArrayList<String> mTypeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_activities);
        mBDLocation = ((CzbApplication) getApplication()).getCurrentLocation();

        initView();
        loadData(mCurrentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_member_activities_back:
                finish();
                break;
            case R.id.ll_sort_by_time:
                // Anything not equal to asc flips to asc. Starting from desc, the first tap sends
                // asc and shows the up arrow, and the second sends desc again.
                if(mSortByTime.equals(ASC_KEY)){
                    mIvSortByTime.setImageResource(R.drawable.ic_arrow_down_pressed);
                    mSortByTime = DESC_KEY;
                } else{
                    mIvSortByTime.setImageResource(R.drawable.ic_arrow_up_pressed);
                    mSortByTime = ASC_KEY;
                }
                // Sort changes restart from page 1, since the earlier pages no longer line up with
                // the new order.
                mCurrentPage = 1;
                loadData(mCurrentPage);
                break;
            case R.id.ll_sort_by_join:
                if(mSortByJoin.equals(ASC_KEY)){
                    mIvSortByJoin.setImageResource(R.drawable.ic_arrow_down_pressed);
                    mSortByJoin = DESC_KEY;
                } else{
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
        // Only a RESULT_OK from the detail screen with a ProjectBean extra changes the list.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case RC_PROJECT_DETAIL:
                    if (data != null) {
                        ProjectBean item = data.getParcelableExtra("extra_data");
                        if (item != null) {
                            // Updates the bean in place at the stored position, so the row keeps
                            // its place and only its apply flag changes.
                            ProjectBean listBean = mAdapter.getItem(mPosition);
                            listBean.setAllow_apply(item.getAllow_apply());
                        }
                    }
                    break;
            }
        }
    }


    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.iv_member_activities_back);
        backBtn.setOnClickListener(this);

        mSearchView = (ClearEditText) findViewById(R.id.filter_edit);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box drops the keyword and reloads page 1; typing alone does not
                // search.
                if (s == null || s.length() < 1) {
                    mSearchKey = null;
                    mCurrentPage = 1;
                    loadData(mCurrentPage);
                }
            }
        });
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions arrive with a null event, and hardware Enter is handled only on key
                // down, so one press triggers a single search.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.d(TAG, "onEditorAction");
                    mSearchKey = v.getText().toString();
                    mCurrentPage = 1;
                    loadData(mCurrentPage);
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });

        mType = getIntent().getStringExtra(TYPE_KEY);
        mAreaId = getIntent().getStringExtra(AREA_KEY);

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
                // Past the last page, the footer is stopped here because no request will call
                // stopLoadMore.
                if (hasMore) {
                    mCurrentPage++;
                    loadData(mCurrentPage);
                } else {
                    showShortToast(R.string.str_no_more_data);
                    mListView.stopLoadMore();
                }
            }
        });

        mAdapter = new MemberActivitiesAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to get
                // the adapter index.
                ProjectBean listBean = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                if (listBean != null) {
                    // adapter index, used when the detail screen returns
                    mPosition = position - mListView.getHeaderViewsCount();

                    Intent intent = new Intent(MemberActivitiesListActivity.this, ProjectDetailNativeActivity.class);
                    intent.putExtra("extra_data", listBean);
                    intent.putExtra(MemberActivitiesListActivity.TYPE_KEY, mType);
                    startActivityForResult(intent, RC_PROJECT_DETAIL);
                }
            }
        });

        View projectTypeSelector = findViewById(R.id.ll_project_type_selector);
        mTvTypeSelector = (TextView) findViewById(R.id.tv_project_type_selector);
        // Fills the dropdown labels in the same order as MEMBER_ACTIVITY_TYPE_LIST, so a picked
        // position maps straight back to a type key.
        getTypeList(mTypeList, MEMBER_ACTIVITY_TYPE_LIST, MEMBER_ACTIVITY_TYPE_STR_MAP);
        if (!StringUtils.isEmpty(mType))
            mTvTypeSelector.setText(getString(MEMBER_ACTIVITY_TYPE_STR_MAP.get(mType)));
        dropdownListDialog = new DropdownListDialog(this,
                mTypeList, new DropdownListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialog, String itemString, int position) {
                // Changing the type changes the endpoint, since mType is sent as the op value in
                // the URL.
                mType = MEMBER_ACTIVITY_TYPE_LIST.get(position);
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

    private void getTypeList(ArrayList<String> toStrList,
                             ArrayList<String> fromTypeList,
                             HashMap<String, Integer> fromStrMap) {
        // Appends one label per type key in list order; a null target list is left untouched.
        if (toStrList != null)
            for (String type : fromTypeList) {
                toStrList.add(getString(fromStrMap.get(type)));
            }
    }

    /**
     * A failed first page empties the list. A failed later page steps the counter back, so if page
     * 3 fails, mCurrentPage returns to 2 and the next load-more asks for 3 again.
     */
    private void onLoadFailed(int page) {
        if (page == 1)
            mAdapter.clear(true);
        else
            mCurrentPage = page - 1;
    }

    private void loadData(final int page) {
        // Captured by the callback; if the user changes sort twice quickly, the reply to request 1
        // arriving after request 2 is ignored.
        final int seq = ++mRequestSeq;
        // The same timestamp feeds both the request and the token derived from it.
        final long mTimestamp = PublicUtils.getCurrentTimestamp();

        ActivityListReq reqParam = new ActivityListReq(mTimestamp,
                PublicUtils.getToken(mTimestamp),
                MemberInfoManager.getInstance().getCurrentMemberKey());
        // Location and area are sent only when known; otherwise the request omits them.
        if (mBDLocation != null) {
            reqParam.setLat(mBDLocation.getLatitude());
            reqParam.setLng(mBDLocation.getLongitude());
        }
        if (mAreaId != null)
            reqParam.setArea_id(mAreaId);
        // A null keyword after clearing the search is passed through unchanged.
        reqParam.setProject_name(mSearchKey);
        reqParam.setPage(15);
        reqParam.setCurpage(page);
        reqParam.setSort_time(mSortByTime);
        reqParam.setSort_join(mSortByJoin);

        final HttpAsyncTask<ProjectListResp> task = new HttpAsyncTask<>();
        // mType is appended as the op query value, so each type uses its own endpoint.
        task.execute("https://app.mall-service.example//m/index.php?act=activity&op=" + mType, reqParam, ProjectListResp.class,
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
                        // The task is unregistered before the staleness check, so dropped replies
                        // still leave the task list.
                        removeTask(task);
                        if (seq != mRequestSeq)
                            return;
                        // Both footer and header spinners are stopped for whichever gesture
                        // started this load.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        if (result == null) {
                            onLoadFailed(page);
                        } else {
                            ProjectListResp.ProjectListRespData datas = result.getDatas();
                            if (datas == null)
                                onLoadFailed(page);
                            else if (StringUtils.isEmpty(datas.getError())) {
                                // Page 1 replaces the list and later pages append. hasMore is
                                // updated only on success, so a failure keeps the previous value.
                                if (page == 1)
                                    mAdapter.clear(false);
                                mAdapter.addAll(datas.getProject_list(), true);
                                hasMore = result.hasmore();
                            } else {
                                onLoadFailed(page);
                            }
                        }
                    }
                }
        );
        // Registered so it can be tracked until onCanceled or onResult removes it.
        addTask(task.getTask());
    }

}
