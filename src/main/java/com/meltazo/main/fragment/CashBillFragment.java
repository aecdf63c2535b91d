/*
 * Shows a paged list of cash bill log entries in a pull-to-refresh XListView. The first load,
 * pull-to-refresh and load-more each sign a request from the member key and the current Unix time,
 * then create a GetCashBillsAsyTask. Its success callback posts the result to mHandler tagged
 * MESSAGE_LOAD, MESSAGE_REFRESH or MESSAGE_MORE. The handler then replaces or appends entries in
 * the shared list that backs the adapter. currentPage and hasmore are shared state between the
 * listener and the handler: hasmore comes from each response and decides whether load-more sends a
 * request at all.
 */
package com.meltazo.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.adapter.CashBillAdapter;
import com.meltazo.entity.ItemForCashBill;
import com.meltazo.entity.ResultForCashBill;
import com.meltazo.net.GetCashBillsAsyTask;
import com.meltazo.utils.util;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CashBillFragment extends Fragment {

    /**
     * Backing list handed to CashBillAdapter; it is changed in place and followed by
     * notifyDataSetChanged, never swapped for a new list.
     */
    private List<ItemForCashBill> list = new ArrayList<>();
    private XListView xl_cashlist;
    private CashBillAdapter adapter;


    private int totalPage = 0;
    /**
     * 1-based page number sent with each request. Load-more raises it and a failed load-more
     * lowers it back.
     */
    private int currentPage = 1;//当前请求的页数
    /**
     * Fixed string passed as the first argument of every GetCashBillsAsyTask.
     */
    private String page = "10";
    /**
     * Parsed with Boolean.valueOf, so only "true" in any letter case turns it on. Any other value,
     * including null, turns it off.
     */
    private boolean hasmore = false;

    private static final int MESSAGE_LOAD = 0x1;
    private static final int MESSAGE_REFRESH = 0x2;
    private static final int MESSAGE_MORE = 0x3;
    protected static final String TAG = "CashBillFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_cashbill,container,false);
        initViews(layout);
        loadData();
        return layout;
    }

    private void initViews(View layout) {
        xl_cashlist = (XListView)layout.findViewById(R.id.xl_cashlist);
        xl_cashlist.setPullLoadEnable(true);
        xl_cashlist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                String key = util.getKey(getActivity());
                String currentTime = String.valueOf(util.toUnix(new Date()));
                String token = util.getToken(currentTime);
                // A refresh always starts over from page 1, so a later load-more asks for page 2.
                currentPage = 1;
                GetCashBillsAsyTask task1 = new GetCashBillsAsyTask(page, String.valueOf(currentPage), key, currentTime, token, new GetCashBillsAsyTask.SuccessCallback() {
                    @Override
                    public void onSuccess(ResultForCashBill result) {
                        Message message = new Message();
                        message.what = MESSAGE_REFRESH;
                        message.obj = result;
                        mHandler.sendMessage(message);
                        xl_cashlist.refreshFootView();
                    }
                },null);
            }

            @Override
            public void onLoadMore() {

                if (hasmore) {
                    // The page is raised before the request goes out. If page 2 fails, onFail
                    // lowers it back to 1, so the next load-more asks for page 2 again.
                    currentPage++;
                    Log.e(TAG, currentPage + "");
                    String key = util.getKey(getActivity());
                    String currentTime = String.valueOf(util.toUnix(new Date()));
                    String token = util.getToken(currentTime);
                    GetCashBillsAsyTask task1 = new GetCashBillsAsyTask(page, String.valueOf(currentPage), key, currentTime, token, new GetCashBillsAsyTask.SuccessCallback() {
                        @Override
                        public void onSuccess(ResultForCashBill result) {
                            Message message = new Message();
                            message.what = MESSAGE_MORE;
                            message.obj = result;
                            mHandler.sendMessage(message);
                            xl_cashlist.stopLoadMore();
                        }
                    }, new GetCashBillsAsyTask.FailCallback() {
                        @Override
                        public void onFail() {
                            // 请求失败：退回页码并结束加载更多
                            currentPage--;
                            xl_cashlist.stopLoadMore();
                        }
                    });
                } else {
                    // With hasmore false no request is made; the list only shows its no-more
                    // state.
                    xl_cashlist.stopLoadBecaNoMore();
                }
            }
        });
        adapter = new CashBillAdapter(getActivity(),list);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_xlistview_cashbill_header, null);
        xl_cashlist.addHeaderView(headerView);
        xl_cashlist.setAdapter(adapter);
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_LOAD: {
                    ResultForCashBill re = (ResultForCashBill) msg.obj;
                    if(re != null && re.getDatas() != null){
                        List<ItemForCashBill> items = re.getDatas().getPd_log_list();
                        // Only the first load goes through setData, and setData empties the list
                        // when the items are null.
                        hasmore = Boolean.valueOf(re.getHasmore());
                        setData(items);
                    }else{
                        Toast.makeText(getActivity(),getString(R.string.error_msg),Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                    case MESSAGE_REFRESH:{
                    ResultForCashBill re = (ResultForCashBill) msg.obj;
                    // A failed refresh stops the spinner and keeps the entries already shown.
                    if (re == null || re.getDatas() == null) {
                        xl_cashlist.stopRefresh();
                        return;
                    }
                    List<ItemForCashBill> rlist = re.getDatas().getPd_log_list();
                    hasmore = Boolean.valueOf(re.getHasmore());
                    if (rlist == null) {
                        xl_cashlist.stopRefresh();
                        return;
                    }
                    // A refresh replaces the whole list with page 1 rather than merging.
                    list.clear();
                    list.addAll(rlist);
                    adapter.notifyDataSetChanged();
                    Log.e(TAG, "刷新得到服务端数据:" + list.size());
                    xl_cashlist.stopRefresh();
                    Log.e(TAG, "停止刷新");
                    Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
                    break;
                }
                case MESSAGE_MORE:{
                    ResultForCashBill moreResult = (ResultForCashBill) msg.obj;
                    // A missing result leaves the list and hasmore as they were; the footer was
                    // already stopped in the success callback.
                    if (moreResult == null || moreResult.getDatas() == null || moreResult.getDatas().getPd_log_list() == null) {
                        break;
                    }
                    hasmore = Boolean.valueOf(moreResult.getHasmore());
                    List<ItemForCashBill> addlist = moreResult.getDatas().getPd_log_list();
                    // Appends after the existing entries; the server's page order decides the
                    // display order.
                    list.addAll(addlist);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    private void setData(List<ItemForCashBill> items) {
        if(items == null){
            list.clear();
        }else{
            list.clear();
            list.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * First load: resets to page 1 and posts its result as MESSAGE_LOAD. It passes no fail
     * callback, unlike load-more.
     */
    private void loadData() {
        currentPage = 1;
        String key  = util.getKey(getActivity());
        String currentTime = String.valueOf(util.toUnix(new Date()));
        String token = util.getToken(currentTime);
        GetCashBillsAsyTask task = new GetCashBillsAsyTask(String.valueOf(page),String.valueOf(currentPage),key,currentTime,token, new GetCashBillsAsyTask.SuccessCallback() {
            @Override
            public void onSuccess(ResultForCashBill result) {
                Message message = new Message();
                message.what = MESSAGE_LOAD;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        },null);
    }
}
