/*
 * Shows a paged list of items with list type "1" from the member_points recommend_list request, in
 * an XListView with pull-to-refresh and load-more. requestListData builds a signed request for a
 * page and passes the response to handler with the caller's mode: MESSAGE_LOAD, MESSAGE_REFRESH or
 * MESSAGE_MORE. handler replaces the list and resets mCurrentPage to 1 for load and refresh, or
 * appends a page and increments mCurrentPage for more. list is shared with StarVipAdapter and
 * changed in place, and the hasmore flag from the latest response decides whether load-more sends
 * a request.
 */
package com.meltazo.main.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.adapter.StarVipAdapter;
import com.meltazo.bean.req.MyRecommendReq;
import com.meltazo.bean.resp.MyRecommendResp;
import com.meltazo.entity.ItemForStarVip;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.main.BaseFragment;
import com.meltazo.utils.util;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能：星积分商城
 */
public class StarMallFragment extends BaseFragment {

    protected static final String TAG = "StarMallFragment";
    private static final int MESSAGE_LOAD = 0x01;
    private static final int MESSAGE_REFRESH = 0x02;
    private static final int MESSAGE_MORE = 0x03;
    /**
     * List type sent in every request; it is what sets this list apart from StarVipFragment's,
     * which sends "0".
     */
    private static final String REQUEST_MALL_LIST = "1";
    private XListView xl_viplist;
    private StarVipAdapter adapter;

    /**
     * The adapter holds this list reference, so its contents are always changed in place.
     */
    private List<ItemForStarVip> list = new ArrayList<>();
    //总页数
    private int totalPage = 0;
    //当前页码数
    private int mCurrentPage = 1;

    private String page = "10";
    /**
     * Taken from every response that has data; while it is false, load-more sends no request.
     */
    private boolean hasmore = false;


    /**
     * The Handler is built with no arguments, so it runs on the looper of the thread that created
     * the fragment. msg.what carries the request mode and msg.obj the response, which may be null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            MyRecommendResp re = (MyRecommendResp) msg.obj;

            // On failure an error toast is shown and the refresh header is stopped; the list and
            // the page number stay as they were.
            if (re == null || re.getDatas() == null) {
                Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_SHORT).show();
                xl_viplist.stopRefresh();
            } else {
                MyRecommendResp.MyRecommendData datas = re.getDatas();
                List<ItemForStarVip> list = datas.getRecommend_list();
                // Boolean.valueOf(String) is true only for "true", in any letter case; null or any
                // other text gives false.
                hasmore = Boolean.valueOf(re.getHasmore());
                switch (msg.what) {
                    case MESSAGE_LOAD://加载数据
                        setData(list);
                        if (list != null) {
                            // The page resets only when items came back, matching setData, which
                            // leaves the list untouched on null.
                            mCurrentPage = 1;
                        }
                        break;
                    case MESSAGE_REFRESH://刷新数据
                        // The success toast shows even if the item list is null.
                        Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
                        setData(list);
                        // 刷新后列表只剩第一页
                        if (list != null) {
                            mCurrentPage = 1;
                        }
                        break;
                    case MESSAGE_MORE://请求更多数据
                        // Example: after page 1 has loaded, load-more asks for page 2; on success
                        // mCurrentPage becomes 2 and the items are appended. On null nothing
                        // changes, so the next load-more asks for page 2 again.
                        if (list != null) {
                            mCurrentPage++;
                            // Qualified with StarMallFragment.this because the local list hides
                            // the field.
                            StarMallFragment.this.list.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Replaces all rows with the given items and stops the refresh header; on null it only stops
     * the header.
     */
    private void setData(List<ItemForStarVip> list) {
        if (list == null) {
            xl_viplist.stopRefresh();
            return;
        }
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
        Log.e(TAG, "得到服务端数据:" + this.list.size());

        xl_viplist.stopRefresh();
        Log.e(TAG, "停止刷新");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent and not cached, so every call builds a new view, sets it up
        // again and sends a new first-page request.
        View v = inflater.inflate(R.layout.fragment_starmall, null);
        initViews(v);
        loadData();

        return v;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        requestListData(1, MESSAGE_LOAD);

    }

    /**
     * 初始化视图
     */
    private void initViews(View layout) {
        xl_viplist = (XListView) layout.findViewById(R.id.xl_viplist_recommend_mall);
        xl_viplist.setPullLoadEnable(true);

        xl_viplist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                requestListData(1, MESSAGE_REFRESH);
            }

            @Override
            public void onLoadMore() {
                if (hasmore) {
                    // mCurrentPage is the last page loaded successfully, so the next page is one
                    // past it.
                    requestListData(mCurrentPage + 1, MESSAGE_MORE);
                } else {
                    // No more pages: the footer stops without any request being sent.
                    xl_viplist.stopLoadBecaNoMore();
                }
            }
        });
        adapter = new StarVipAdapter(getActivity(), list);
        xl_viplist.setAdapter(adapter);
    }

    /**
     * 请求星积分兑换
     */
    private void requestListData(int currentPage, final int messageId) {
        String key = util.getKey(getActivity());
        long timestamp = util.toUnix(new Date());
        // The token is derived from the same timestamp sent in the request.
        String token = util.getToken(String.valueOf(timestamp));

        // Arguments in order: page number as text, list type, timestamp, token and member key.
        MyRecommendReq myRecommendReq = new MyRecommendReq(String.valueOf(currentPage), REQUEST_MALL_LIST, timestamp, token, key);
        HttpAsyncTask<MyRecommendResp> task = new HttpAsyncTask<>();
        task.execute("https://api.example//m/index.php?act=member_points&op=recommend_list", myRecommendReq, MyRecommendResp.class,
                new HttpAsyncTask.Callback<MyRecommendResp>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, MyRecommendResp result) {
                        removeTask(task);
                        // The result is not handled here but passed to handler, tagged with the
                        // mode the caller chose.
                        Message message = new Message();
                        message.what = messageId;
                        message.obj = result;
                        handler.sendMessage(message);

                        // Stops the load-more footer after every result, including load and
                        // refresh.
                        xl_viplist.stopLoadMore();
                    }
                });
        addTask(task.getTask());
    }

}
