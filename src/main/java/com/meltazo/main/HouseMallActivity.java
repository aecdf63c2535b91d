/*
 * Shows a paged, pull-to-refresh list of project entries fetched over HTTP, and opens a detail
 * screen for a tapped row. loadData, refreshData and loadMoreData each build a signed request
 * through getRequestParams and run it as an HttpAsyncTask. Each posts the response to mHandler,
 * tagged with one of three message codes. mHandler then changes the shared list that backs the
 * adapter and updates hasmore and currentPage, which later load-more calls read. The detail
 * screen's result is written back into the row recorded in mPosition when that row was tapped.
 */
package com.meltazo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.cybezo.R;
import com.meltazo.adapter.HouseListAdapter;
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.req.GetHouseListReq;
import com.meltazo.bean.resp.GetHouseListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class HouseMallActivity extends BaseActivity {
    public static final String TAG = "HouseList";

    private XListView xl_house_list;
    /**
     * Backing list handed to the adapter in initViews; mHandler changes it in place and then calls
     * notifyDataSetChanged, so it must stay the same instance.
     */
    private List<ProjectBean> list = new ArrayList<ProjectBean>() {};
    private HouseListAdapter adapter;
    private int totalPage = 0;
    /**
     * Number of the last page merged into list. Load-more asks for currentPage + 1, and only the
     * success path of MESSAGE_MORE in mHandler advances it, so a failed load-more retries the same
     * page. For example, after page 1 the next request asks for 2, and success sets this to 2.
     */
    private int currentPage = 1;
    /**
     * Sent unchanged as the page field of every request; the page number itself goes separately in
     * curpage.
     */
    private String page = "10";
    /**
     * Parsed from the response's hasmore string with Boolean.valueOf, so any value other than a
     * case-insensitive "true", null included, gives false and stops further load-more requests.
     */
    private boolean hasmore = false;

    /**
     * Tags for mHandler telling which request a response belongs to, since all three requests
     * share the same response type.
     */
    private static final int MESSAGE_LOAD = 1;
    private static final int MESSAGE_REFRESH = 2;
    private static final int MESSAGE_MORE = 3;
    /**
     * Request code for the detail screen, checked in onActivityResult.
     */
    private  static final int RC_PROJECT_DETAIL = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_mall);
        // initViews must run first because it creates the adapter and list view that the load
        // response handler uses.
        initViews();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the detail screen updates the list; a cancelled return
        // leaves the rows as they were.
        if (Activity.RESULT_OK == resultCode && RC_PROJECT_DETAIL == requestCode) {
            if (data != null) {
                ProjectBean bean = data.getParcelableExtra("extra_data");
                if (bean != null) {
                    // mPosition is the adapter index saved in onItemClick; only the allow_apply
                    // flag is copied onto that row.
                    ProjectBean listBean = adapter.getItem(mPosition);
                    listBean.setAllow_apply(bean.getAllow_apply());
                }
            }
        }
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.tb_house_list);
        titleBar.setLeftButton(R.drawable.ic_title_back, this);
        titleBar.setTitleText(R.string.str_house_mall);
        xl_house_list = (XListView)findViewById(R.id.xl_house_list);
        xl_house_list.setPullLoadEnable(true);
        xl_house_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pulling down restarts paging from the first page.
                currentPage = 1;
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData(); // 加载下一页house 数据
            }
        });
        xl_house_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "click position = " + (position - 1));
                ProjectBean bean = list.get(position - 1);
                // The position passed in counts the list view's header rows, so subtracting
                // getHeaderViewsCount gives the adapter index. With one header, a tap on position
                // 3 maps to item 2.
                ProjectBean data = adapter.getItem(position - xl_house_list.getHeaderViewsCount());
                if (data != null) {
                    // Remembered so onActivityResult can find the same row when the detail screen
                    // returns.
                    mPosition = position - xl_house_list.getHeaderViewsCount();
                    Intent intent = new Intent(HouseMallActivity.this, ProjectDetailActivity.class);
                    intent.putExtra("extra_data", data);
                    startActivityForResult(intent, RC_PROJECT_DETAIL);
                }
            }
        });

        adapter = new HouseListAdapter(this, list);
        xl_house_list.setAdapter(adapter);
        xl_house_list.setDividerHeight(40);
    }

    private GetHouseListReq getRequestParams(int curPage) {
        // Each request carries a fresh timestamp, a token derived from that timestamp's decimal
        // string, and the key from util.getKey, so the parameters are rebuilt on every call.
        String key = util.getKey(this);
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = util.getToken(String.valueOf(timestamp));

        GetHouseListReq reqParam = new GetHouseListReq(timestamp, token, key);
        reqParam.setPage(page);
        reqParam.setCurpage(String.valueOf(curPage));
        return reqParam;
    }

    // 从网络加载数据
    private void loadData() {
        currentPage = 1;
        GetHouseListReq reqParam = getRequestParams(currentPage);
        HttpAsyncTask<GetHouseListResp> task = new HttpAsyncTask<GetHouseListResp>();
        task.execute("https://api.example//m/index.php?act=activity&op=fang", reqParam, GetHouseListResp.class, new HttpAsyncTask.Callback<GetHouseListResp>() {
            @Override
            public void onPreExecute() {}

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, GetHouseListResp result) {
                removeTask(task);
                // Unlike refresh and load-more, the first load forwards only a response that has
                // data, so a failed first load shows no error toast and leaves the list empty.
                if (result != null && result.getDatas() != null) {
                    Message message = new Message();
                    message.what = MESSAGE_LOAD;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }
        });
        // Registered with addTask; both the cancel and the result callbacks remove it again.
        addTask(task.getTask());
    }

    // 刷新数据，加载第一页
    public void refreshData() {
        currentPage = 1;
        GetHouseListReq reqParam = getRequestParams(currentPage);
        HttpAsyncTask<GetHouseListResp> task = new HttpAsyncTask<GetHouseListResp>();
        task.execute("https://api.example//m/index.php?act=activity&op=fang", reqParam, GetHouseListResp.class, new HttpAsyncTask.Callback<GetHouseListResp>() {
            @Override
            public void onPreExecute() {}

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, GetHouseListResp result) {
                removeTask(task);
                // The response is forwarded even when null, so mHandler can stop the refresh
                // header and show the error.
                Message message = new Message();
                message.what = MESSAGE_REFRESH;
                message.obj = result;
                mHandler.sendMessage(message);
                xl_house_list.refreshFootView();
            }
        });
        addTask(task.getTask());
    }

    // 加载更多数据
    private void loadMoreData() {
        if (hasmore) {
            // Asks for the page after currentPage without changing it; mHandler advances
            // currentPage only when that page arrives without an error.
            GetHouseListReq reqParam = getRequestParams(currentPage + 1);
            HttpAsyncTask<GetHouseListResp> task = new HttpAsyncTask<GetHouseListResp>();
            task.execute("https://api.example//m/index.php?act=activity&op=fang", reqParam, GetHouseListResp.class,
                    new HttpAsyncTask.Callback<GetHouseListResp>() {
                        @Override
                        public void onPreExecute() {}

                        @Override
                        public void onCanceled(AsyncTask task) {
                            removeTask(task);
                        }

                        @Override
                        public void onResult(AsyncTask task, GetHouseListResp result) {
                            removeTask(task);
                            Message message = new Message();
                            message.what = MESSAGE_MORE;
                            message.obj = result;
                            mHandler.sendMessage(message);
                            xl_house_list.stopLoadMore();
                        }
                    });
            addTask(task.getTask());
        } else {
            // With hasmore false, no request is sent and the footer shows its no-more state.
            xl_house_list.stopLoadBecaNoMore();
        }

    }

    /**
     * A null response or null datas shows the generic error, resets the refresh header for a
     * refresh, and ends before the switch.
     */
    private Handler mHandler = new Handler() { // 在主线程运行
                @Override
                public void handleMessage(Message msg) {
                    GetHouseListResp resp = (GetHouseListResp)msg.obj;
                    if ((null == resp) || (null == resp.getDatas())) {
                        if (msg.what == MESSAGE_REFRESH) {
                            xl_house_list.stopRefresh();
                        }
                        showShortToast(R.string.error_msg);
                        return;
                    }
                    switch (msg.what) {
                        case MESSAGE_LOAD:
                            // Cleared before checking for an error, so a first load that returns
                            // an error message leaves the list empty.
                            list.clear();
                            if (resp.getDatas().getError() != null) {
                                showShortToast(resp.getDatas().getError());
                            } else {
                                List<ProjectBean> list_house = resp.getDatas()
                                        .getProject_list();
                                hasmore = Boolean.valueOf(resp.getHasmore());
                                list.addAll(list_house);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case MESSAGE_MORE:
                            if (resp.getDatas().getError() != null) {
                                showShortToast(resp.getDatas().getError());
                                // Returning here skips currentPage++, so the next load-more asks
                                // for the same page again. The footer was already stopped in the
                                // loadMoreData callback.
                                return;
                            }
                            hasmore = Boolean.valueOf(resp.getHasmore());
                            List<ProjectBean> addlist = resp.getDatas().getProject_list();
                            list.addAll(addlist);
                            currentPage++;
                            adapter.notifyDataSetChanged();
                            break;
                        case MESSAGE_REFRESH:
                            xl_house_list.stopRefresh();
                            // A refresh error is shown but does not end the branch; the list is
                            // still replaced if a project list came back.
                            if (resp.getDatas().getError() != null) {
                                showShortToast(resp.getDatas().getError());
                            }
                            List<ProjectBean> rlist = resp.getDatas().getProject_list();
                            hasmore = Boolean.valueOf(resp.getHasmore());
                            // A null project list keeps the rows already shown instead of clearing
                            // them.
                            if (rlist != null) {
                                list.clear();
                                list.addAll(rlist);
                                adapter.notifyDataSetChanged();
                                Log.e(TAG, "刷新得到服务端数据:" + list.size());
                                Log.e(TAG, "停止刷新");
                                showShortToast("刷新成功");
                            }
                            break;
                    }

                }
            };

    /**
     * Adapter index of the last tapped row, -1 until a row is tapped; read by onActivityResult.
     */
    private int mPosition = -1;

    /**
     * Receives the title bar's back button, which initViews registers with setLeftButton.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_titlebar_left: // 返回主界面
            this.finish();
            break;
        default:
            break;
        }
    }
}
