/*
 * Shows a paged, pull-to-refresh list of stores. The list can be narrowed by area, category and
 * search keyword and sorted by two toggles, and it is sent the device location when one is known.
 * Intent extras supply the area id, category id, a category list of string maps and the selected
 * index, and the category names feed a dropdown dialog. Every filter or sort change resets
 * mCurrentPage to 1 and calls loadData. Its callback either replaces or appends stores, or hands
 * failures to onLoadFailed. Tapping a store opens its detail screen with the store and the current
 * category id.
 */
package com.meltazo.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cybezo.R;
import com.meltazo.adapter.ShopListAdapter;
import com.meltazo.bean.Store;
import com.meltazo.bean.req.StoreListReq;
import com.meltazo.bean.resp.StoreListResp;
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
import java.util.List;

/**
 * 商家列表界面
 */
public class CompanyListActivity extends BaseActivity {

    /**
     * Request code used when opening a store's detail; onActivityResult only forwards to super, so
     * returning does not reload.
     */
    private static final int RC_PROJECT_DETAIL = 101;
    public static final String AREA_KEY = "area_id"; // 区域id
    public static final String CATE_ID_KEY = "cate_id"; // 分类id
    public static final String CATE_LIST_KEY = "cate"; // 分类列表
    public static final String CATE_INDEX_KEY = "cate_index"; //所选分类位置
    public static final String TYPE_KEY = "type";
    /**
     * Sort direction values sent to the server; both sort fields start descending.
     */
    public static final String DESC_KEY = "desc";
    public static final String ASC_KEY = "asc";

    private int mCurrentPage = 1;

    private XListView mListView;

    private ShopListAdapter mAdapter;

    /**
     * Read once in onCreate; when null, latitude and longitude are left out of every request.
     */
    private BDLocation mBDLocation;

    private boolean hasMore = false;

    private int mPosition = -1;

    /**
     * Each of these is sent only when non-null; mSearchKey becomes null again when the search box
     * is emptied.
     */
    private String mAreaId;
    private String mCateId;
    private String mSearchKey;
    private String mSortByTime = DESC_KEY;
    private String mSortByJoin = DESC_KEY;

    private DropdownListDialog dropdownListDialog;

    /**
     * Map of the selected category, taken from the intent index or from the dropdown choice.
     */
    private HashMap<String, String> mCurrentCategory;

    private ClearEditText mSearchView;

    private ImageView mIvSortByTime;
    private ImageView mIvSortByJoin;

    private TextView mTvTypeSelector;

    /**
     * Parallel lists: the name at index i is the cate_name of map i, so a dropdown position
     * indexes mCateList directly.
     */
    private List<HashMap<String,String>> mCateList = new ArrayList<>();
    private ArrayList<String> cateStrList = new ArrayList<>();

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
            // Any value other than ASC_KEY flips to ascending with an up arrow; ascending flips
            // back to descending with a down arrow. The list then restarts at page 1.
            case R.id.ll_sort_by_time:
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
    }

    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.iv_member_activities_back);
        backBtn.setOnClickListener(this);
        mSearchView = (ClearEditText) findViewById(R.id.filter_edit);
        mSearchView.setHint(R.string.str_search_shop_hint);
        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied box reloads here, dropping the keyword so the unfiltered list
                // returns; typed text is not searched until an editor action.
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
                // Runs on any key event or on the IME search action. Returning false lets the
                // default editor handling continue.
                if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.d(TAG, "onEditorAction");
                    mSearchKey = v.getText().toString();
                    mCurrentPage = 1;
                    loadData(mCurrentPage);
                }
                return false;
            }
        });
        mAreaId = getIntent().getStringExtra(AREA_KEY);
        mCateId = getIntent().getStringExtra(CATE_ID_KEY);

        //取分类数据
        if (getIntent().hasExtra(CATE_LIST_KEY)) {
            // Replaces the initially empty list with the intent's list and builds the name list
            // from each map's cate_name entry.
            mCateList = (List<HashMap<String, String>>) getIntent().getSerializableExtra(CATE_LIST_KEY);

            for (HashMap<String, String> cateProperty : mCateList) {
                cateStrList.add(cateProperty.get("cate_name"));
            }
        }
        // 当前分类
        int index = getIntent().getIntExtra(CATE_INDEX_KEY, -1);
        if (mCateList != null && index >= 0) {
            mCurrentCategory = mCateList.get(index);
        }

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
                // With no more pages no request is made, so stopLoadMore is called here to end the
                // footer's loading state.
                if (hasMore) {
                    mCurrentPage++;
                    loadData(mCurrentPage);
                } else {
                    showShortToast(R.string.str_no_more_data);
                    mListView.stopLoadMore();
                }
            }
        });
        mAdapter = new ShopListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted so the list position matches the adapter index; a
                // null item opens nothing.
                Store data = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                if (data != null) {
                    mPosition = position;
                    Intent intent = new Intent(CompanyListActivity.this, CompanyDetailActivity.class);
                    intent.putExtra("extra_data", data);
                    intent.putExtra(CATE_ID_KEY, mCateId);
                    startActivityForResult(intent, RC_PROJECT_DETAIL);
                }
            }
        });

        View projectTypeSelector = findViewById(R.id.ll_project_type_selector);
        mTvTypeSelector = (TextView) findViewById(R.id.tv_project_type_selector);
        // Label choice: an empty category id shows the generic category string, "2" shows a fixed
        // label, and any other id shows the current category's name, which needs mCurrentCategory
        // to have been set from CATE_INDEX_KEY.
        if(!StringUtils.isEmpty(mCateId)){
            if (mCateId.equals("2")) {
                mTvTypeSelector.setText("全部");
            }else{
                mTvTypeSelector.setText(mCurrentCategory.get("cate_name"));
            }
        }else{
            mTvTypeSelector.setText(getString(R.string.str_category));
        }

        // The chosen position indexes mCateList because the two lists are parallel, and the map's
        // cate_id entry becomes the new mCateId. The label is updated and the list reloads from
        // page 1.
        dropdownListDialog = new DropdownListDialog(this, this.cateStrList, new DropdownListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialog, String itemString, int position) {
                mCurrentCategory = mCateList.get(position);
                mCateId = mCurrentCategory.get(CATE_ID_KEY);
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

        // The time-sort label is replaced with the nearby-stores text; the request still sends the
        // value through sort_time.
        TextView tvNear = (TextView) findViewById(R.id.tv_sort_by_time);
        tvNear.setText(getString(R.string.str_store_near));

        mIvSortByTime = (ImageView) findViewById(R.id.iv_sort_by_time);

        mIvSortByJoin = (ImageView) findViewById(R.id.iv_sort_by_join);

        sortByTime.setOnClickListener(this);
        sortByJoin.setOnClickListener(this);


    }

    /**
     * Builds a request signed with a token derived from timestamp t. Location, area, keyword and
     * category are added only when present; page size, page index and both sort directions are
     * always sent.
     */
    private void loadData(final int page) {
        long t = PublicUtils.getCurrentTimestamp();
        StoreListReq reqParam = new StoreListReq(t, PublicUtils.getToken(t),
                MemberInfoManager.getInstance().getCurrentMemberKey());
            // Latitude and longitude come from the location captured at creation and are not
            // refreshed between loads.
            if (mBDLocation != null) {
                reqParam.setLat(mBDLocation.getLatitude());
                reqParam.setLng(mBDLocation.getLongitude());
        }
        if (mAreaId != null) {
            reqParam.setArea_id(mAreaId);
        }
        if (mSearchKey != null) {
            reqParam.setProject_name(mSearchKey);
        }
        reqParam.setPage(15);
        reqParam.setCurpage(page);
        reqParam.setSort_time(mSortByTime);
        reqParam.setSort_join(mSortByJoin);
        if(mCateId != null){
            reqParam.setStore_lbs_cate_id(mCateId);
        }
        HttpAsyncTask<StoreListResp> task = new HttpAsyncTask<>();
        task.execute("https://app.shop-service.example//m/index.php?act=store_lbs_goods&op=store_list", reqParam, StoreListResp.class,
                new HttpAsyncTask.Callback<StoreListResp>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, StoreListResp result) {
                        removeTask(task);
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        // A null response, null data and a non-empty error string all take the
                        // same rollback path.
                        if (result == null) {
                            onLoadFailed(page);
                        } else {
                            StoreListResp.StoreListRespData datas = result.getDatas();
                            if (datas == null) {
                                onLoadFailed(page);
                            } else if (!StringUtils.isEmpty(datas.getError())) {
                                onLoadFailed(page);
                            } else {
                                // Page 1 clears before appending so a new filter or sort replaces
                                // the list; later pages append. hasMore is updated only on
                                // success.
                                if (page == 1) {
                                    mAdapter.clear(false);
                                }
                                hasMore = result.hasmore();
                                mAdapter.addAll(datas.getStore_list(), true);
                            }
                        }

                    }
                });
        addTask(task.getTask());
    }

    /**
     * Page 1 failures empty the list. A later page rolls mCurrentPage back only if no refresh has
     * moved it: a failed page 3 with mCurrentPage still 3 leaves 2, so the next load-more requests
     * 3 again.
     */
    private void onLoadFailed(int page) {
        if (page == 1) {
            mAdapter.clear(true);
        } else if (mCurrentPage == page) {
            mCurrentPage--;
        }
    }
}
