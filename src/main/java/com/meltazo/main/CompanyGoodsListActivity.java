/*
 * Shows the signed-in merchant's own goods as a paged, pull-to-refresh list that can be filtered
 * by shelf state, and opens an edit screen for adding or changing goods. At creation it first
 * requests the category list, and only a successful category response posts a handler message that
 * loads page 1, so a failed category fetch leaves the list empty until the user refreshes or picks
 * a filter. mCurrentPage and hasMore are shared by refresh, load-more, the filter buttons, returns
 * from the edit screen and the loadData callback, which rolls the page back when a later page
 * fails. The fetched categories are handed on to the edit screen.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.adapter.MyGoodsListAdapter;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.Category;
import com.meltazo.bean.Goods;
import com.meltazo.bean.req.GetMyGoodsListReq;
import com.meltazo.bean.resp.GetCategoryListResp;
import com.meltazo.bean.resp.GetGoodsListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.ClearEditText;
import com.meltazo.widget.DropdownListDialog;
import com.meltazo.widget.TitleBar;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;

public class CompanyGoodsListActivity extends BaseActivity{

    /**
     * Request codes checked in onActivityResult; a RESULT_OK return under either one reloads the
     * list from page 1.
     */
    private static final int RC_GDDS_DETAIL = 101;
    private static final int RC_GOODS_EDIT = 102;
    /**
     * Message code posted by getCategoryListData once categories are stored; the handler answers
     * it by loading mCurrentPage.
     */
    private static final int CATEGORY_LIST_MSG = 1;

    /**
     * 1-based index of the page most recently requested: load-more increments it, refresh, filters
     * and edit returns reset it to 1, and a failed later page decrements it back.
     */
    private int mCurrentPage = 1;

    private XListView mListView;

    private MyGoodsListAdapter mAdapter;

    /**
     * Server's hasmore flag from the last successful response; load-more checks it before
     * requesting another page.
     */
    private boolean hasMore = false;

    private int mPosition = -1;

    public static final String GOODS_DATA = "goods"; //商品数据
    public static final String GOODS_ADD_TYPE = "add";
    public static final String GOODS_EDIT_TYPE = "edit";
    public static final String GOODS_MANAGE_TYPE = "goods_type";
    private String mType;

    private ClearEditText mSearchView;

    private DropdownListDialog dropdownListDialog;

    private TextView mTvAllSelector;
    private TextView mTvOnShelvesSelector;
    private TextView mTvOffShelvesSelector;

    /**
     * 商品状态筛选
     * 2为全部
     * 1为上架
     * 0为下架
     */
    private String state = "2";


    /**
     * Null until the category request succeeds; passed as a parcelable list with every edit or add
     * intent.
     */
    private ArrayList<Category> mCategoryList;
    public static final String CATEGORY_DATA = "category_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_good_list);
        initView();
        //加载分类列表数据
        getCategoryListData();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so the
     * goods load runs as a separate message after the category callback returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CATEGORY_LIST_MSG:
                    loadData(mCurrentPage);
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                finish();
                break;
            case R.id.btn_titlebar_right:
                addGoods();
                break;
            // Each filter button sets state, colours its own label with the main colour and the
            // other two black, then restarts at page 1 so the filtered result replaces the list.
            case R.id.ll_goods_type_selector:
                state = "2";
                mTvAllSelector.setTextColor(getResources().getColor(R.color.main));
                mTvOnShelvesSelector.setTextColor(getResources().getColor(R.color.color_text_black));
                mTvOffShelvesSelector.setTextColor(getResources().getColor(R.color.color_text_black));

                mCurrentPage = 1;
                loadData(mCurrentPage);
                break;
            case R.id.ll_sort_by_on_shelves:
                state = "1";
                mTvAllSelector.setTextColor(getResources().getColor(R.color.color_text_black));
                mTvOnShelvesSelector.setTextColor(getResources().getColor(R.color.main));
                mTvOffShelvesSelector.setTextColor(getResources().getColor(R.color.color_text_black));

                mCurrentPage = 1;
                loadData(mCurrentPage);
                break;
            case R.id.ll_sort_by_off_shelves:
                state = "0";
                mTvAllSelector.setTextColor(getResources().getColor(R.color.color_text_black));
                mTvOnShelvesSelector.setTextColor(getResources().getColor(R.color.color_text_black));
                mTvOffShelvesSelector.setTextColor(getResources().getColor(R.color.main));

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
        // Both request codes react the same way: page reset and a fresh first-page load.
        if (RESULT_OK == resultCode && RC_GDDS_DETAIL == requestCode) {
            mCurrentPage = 1;
            loadData(1);
        }

        if (RESULT_OK == resultCode && RC_GOODS_EDIT == requestCode) {
            mCurrentPage = 1;
            loadData(1);
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_my_goods_list);
        titleBar.setTitleText(R.string.str_my_goods_list_title);
        titleBar.setTitleTextColor(R.color.color_text_black);
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        titleBar.setRightButtonWithText(0, 0, R.string.str_my_goods_add, this);
        titleBar.setTitleTextColor(R.color.color_text_black);

        mListView = (XListView) findViewById(R.id.xl_my_goods_list);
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
                // When hasMore is false no request is sent, so stopLoadMore must be called here;
                // otherwise only onResult would end the footer's loading state.
                if (hasMore) {
                    mCurrentPage++;
                    loadData(mCurrentPage);
                } else {
                    showShortToast(R.string.str_no_more_data);
                    mListView.stopLoadMore();
                }
            }
        });
        mAdapter = new MyGoodsListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.getItem(position - mListView.getHeaderViewsCount());
            }
        });
        // The adapter's edit callback always supplies an item, so goToEditGoods opens the edit
        // screen in edit mode.
        mAdapter.setOnEditListener(new MyGoodsListAdapter.OnEditListener() {
            @Override
            public void onEdit(Goods good, int position) {
                goToEditGoods(good, position);
            }
        });

        findViewById(R.id.ll_goods_type_selector).setOnClickListener(this);
        findViewById(R.id.ll_sort_by_on_shelves).setOnClickListener(this);
        findViewById(R.id.ll_sort_by_off_shelves).setOnClickListener(this);

        mTvAllSelector = (TextView) findViewById(R.id.tv_goods_type_selector);
        mTvOnShelvesSelector = (TextView) findViewById(R.id.tv_sort_by_on_shelves);
        mTvOffShelvesSelector = (TextView) findViewById(R.id.tv_sort_by_off_shelves);

    }

    /**
     * Null goods means add: only GOODS_MANAGE_TYPE set to the add value is sent, with no
     * GOODS_DATA. Non-null goods sends the item plus the edit type. Both cases carry the category
     * list and use RC_GOODS_EDIT, so a successful return reloads page 1.
     */
    private void goToEditGoods(Goods goods, int position) {
        Intent intent = new Intent(this, CompanyEditGoodsActivity.class);
        if(goods != null){
            intent.putExtra(GOODS_DATA, goods);
            intent.putExtra(GOODS_MANAGE_TYPE, GOODS_EDIT_TYPE);
        }else{
            intent.putExtra(GOODS_MANAGE_TYPE, GOODS_ADD_TYPE);
        }
        intent.putParcelableArrayListExtra(CATEGORY_DATA, mCategoryList);
        startActivityForResult(intent, RC_GOODS_EDIT);
    }
    /**
     * The request is signed with a token derived from the same timestamp t and carries the member
     * key. The page is captured as a final value so the asynchronous callback can compare it with
     * mCurrentPage, which may have moved by the time the result arrives.
     */
    private void loadData(final int page) {
        long t = PublicUtils.getCurrentTimestamp();
        GetMyGoodsListReq reqParam = new GetMyGoodsListReq(t, PublicUtils.getToken(t),
                MemberInfoManager.getInstance().getCurrentMemberKey());
        // setPage carries the page size (15 rows) and setCurpage the page index; keyword and
        // category are always sent empty, so only the state filter narrows the list.
        reqParam.setPage(15);
        reqParam.setKeyword("");
        reqParam.setGoods_cate_id("");
        reqParam.setCurpage(page);
        reqParam.setGoods_state(state);
        HttpAsyncTask<GetGoodsListResp> task = new HttpAsyncTask<>();
        task.execute("https://app.shop-service.example//m/index.php?act=store_lbs_goods&op=my_goods_list", reqParam, GetGoodsListResp.class,
                new HttpAsyncTask.Callback<GetGoodsListResp>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        // Both the cancel and the result paths call removeTask, balancing the
                        // addTask made after execute.
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, GetGoodsListResp result) {
                        removeTask(task);
                        // Both indicators are stopped whichever gesture started the load.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        if (result == null) {
                            // On failure, page 1 empties the adapter; for a later page
                            // mCurrentPage is decremented only if it still equals that page. For
                            // example, load-more moves 2 to 3, page 3 fails, and mCurrentPage
                            // returns to 2 so the next load-more asks for 3 again. If a refresh
                            // has already reset it to 1, it is left alone.
                            if (page == 1) mAdapter.clear(true); else if (mCurrentPage == page) mCurrentPage--;
                        } else {
                            GetGoodsListResp.GetGoodsData datas = result.getDatas();
                            // A response with no data, or with a non-empty error string, is
                            // handled exactly like a null response.
                            if (datas == null || !StringUtils.isEmpty(datas.getError())) {
                                if (page == 1) mAdapter.clear(true); else if (mCurrentPage == page) mCurrentPage--;
                            } else {
                                // Page 1 replaces the list by clearing before appending; later
                                // pages only append.
                                if (page == 1) {
                                    mAdapter.clear(false);
                                }
                                hasMore = result.hasmore();
                                mAdapter.addAll(datas.getGoods_list(), true);
                            }
                        }
                    }
                });
        addTask(task.getTask());
    }

    /**
     * Adding reuses the edit path with null goods, which selects add mode.
     */
    private void addGoods() {
        goToEditGoods(null, 0);
    }

    /**
     * The category request needs a non-null response, code 200, non-null data and an empty error
     * string. Failures show a toast (the server's error text when it has one) and no goods load
     * follows. Success stores the list and posts CATEGORY_LIST_MSG.
     */
    private void getCategoryListData() {
        long t = PublicUtils.getCurrentTimestamp();
        final String token = PublicUtils.getToken(t);
        final MemberInfoManager mgr = MemberInfoManager.getInstance();
        final String key = mgr.getCurrentMemberKey();
        HttpAsyncTask<GetCategoryListResp> task = new HttpAsyncTask<>();
        task.execute("https://app.shop-service.example//m/index.php?act=store&op=lbs_cate_list", new BaseReq(t, token, key), GetCategoryListResp.class,
                new HttpAsyncTask.Callback<GetCategoryListResp>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, GetCategoryListResp result) {
                        removeTask(task);
                        if (result == null || result.getCode() != 200 || result.getDatas() == null) {
                            showShortToast(R.string.error_msg);
                        } else {
                            if (!StringUtils.isEmpty(result.getDatas().getError())) {
                                showShortToast(result.getDatas().getError());
                            } else {
                                mCategoryList = result.getDatas().getCate_list();
                                handler.sendEmptyMessage(CATEGORY_LIST_MSG);
                            }
                        }
                    }
                });
        addTask(task.getTask());
    }
}
