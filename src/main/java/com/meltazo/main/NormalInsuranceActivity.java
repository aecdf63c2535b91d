/*
 * Shows a paged, pull-to-refresh list of insurance products from the class_id "1" product list and
 * opens a product's detail screen on tap. loadData sends a signed request built from a timestamp,
 * a token from that timestamp and the member key. Its callback stops both list spinners, then
 * replaces the adapter's contents for page 1 or appends for later pages. mCurrentPage and hasMore
 * are shared between the list listener and that callback. Pull-down resets to page 1; pull-up
 * advances a page only if the last response reported more.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cybezo.R;
import com.meltazo.adapter.InsuranceAdapter;
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.req.InsuranceReq;
import com.meltazo.bean.resp.ProjectListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;
import com.meltazo.xlistview.XListView;

/**
 * 说明：常规保险的Activity
 */
@SuppressWarnings("all")
@Deprecated
public class NormalInsuranceActivity extends BaseActivity {
    /**
     * Request code for opening the product detail screen for a result.
     */
    private static final int RC_PROJECT_DETAIL = 101; // 跳转产品信息的请求码

    private XListView mListView; // 列表控件
    private InsuranceAdapter mAdapter; // 保险产品列表
    private int mCurrentPage = 1; // 当前页
    private boolean hasMore = false; // 是否有更多

    /**
     * Absolute list position of the last tapped row, headers included; -1 until a tap.
     */
    private int mPosition = -1; // 当前处理的item

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_normal_insurance);

        initView();

        // 加载产品信息数据
        loadData(mCurrentPage);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen directly.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_normal_insurance);
        titleBar.setTitleText(R.string.str_normal_insurance);
        titleBar.setLeftButton(R.drawable.ic_title_back, this);

        mListView = (XListView) findViewById(R.id.xl_car_normal_insurance_list);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);

        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                mCurrentPage = 1;
                loadData(mCurrentPage);
            }

            @Override
            public void onLoadMore() {
                // With no more pages the page counter stays put and the footer spinner is stopped
                // by hand, since no request will stop it.
                if (hasMore) {
                    mCurrentPage = mCurrentPage + 1;
                    loadData(mCurrentPage);
                } else {
                    showShortToast(R.string.str_no_more_data);

                    mListView.stopLoadMore();
                }
            }
        });
        // 列表点击事件
        mAdapter = new InsuranceAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 保险详情跳转
                ProjectBean item = mAdapter.getItem(position - mListView.getHeaderViewsCount()); // 减去Header个数
                if (null != item) {
                    // 当前点击的postion
                    mPosition = position;

                    Intent i = new Intent(NormalInsuranceActivity.this, ProjectDetailActivity.class);
                    i.putExtra("extra_data", item);
                    startActivityForResult(i, RC_PROJECT_DETAIL);
                }
            }
        });
    }

    /**
     * 加载保险产品数据<br>
     * 动态加载
     */
    private void loadData(final int page) {
        // One timestamp feeds both the request and its token so the two agree.
        long timesTamp = PublicUtils.getCurrentTimestamp();

        InsuranceReq req = new InsuranceReq(timesTamp, PublicUtils.getToken(timesTamp), MemberInfoManager.getInstance()
                .getCurrentMemberKey());
        req.setCurpage(page);

        // 保险列表
        req.setClass_id("1");

        HttpAsyncTask<ProjectListResp> task = new HttpAsyncTask<ProjectListResp>();
        task.execute("https://app.service.example//m/index.php?act=activity&op=baoxian&class_id=1", req, ProjectListResp.class, new HttpAsyncTask.Callback<ProjectListResp>() {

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
                // 刷新列表
                mListView.stopRefresh();
                // 上拉加载完成
                mListView.stopLoadMore();

                if (null == result) {
                    showShortToast(R.string.str_app_error);
                    // A failed load-more rolls the page counter back so the next pull retries it.
                    // For example, if page 3 fails while mCurrentPage is 3, it returns to 2. A
                    // refresh in between sets mCurrentPage to 1, and page 1 is never decremented.
                    if (page > 1 && mCurrentPage == page) mCurrentPage--;
                } else {
                    ProjectListResp.ProjectListRespData datas = result.getDatas();
                    // 异常
                    if (null == datas) {
                        showShortToast(R.string.str_app_error);
                    } else {
                        // 没有错误
                        if (StringUtils.isEmpty(datas.getError())) {
                            // 数据更新
                            if (page == 1) {
                                // Clearing only for page 1 makes a refresh replace the list while
                                // later pages append.
                                mAdapter.clear(false);
                            }
                            // Updated only on success, and read by onLoadMore to decide whether to
                            // fetch another page.
                            hasMore = result.hasmore();
                            mAdapter.addAll(datas.getProject_list(), true);
                        } else {
                            showShortToast(datas.getError());
                        }
                    }
                }
            }
        });

        addTask(task.getTask());
    }
}
