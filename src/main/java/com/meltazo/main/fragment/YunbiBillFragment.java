/*
 * Shows a paged list of bill entries in an XListView with pull-to-refresh and load-more. The first
 * load, refresh and load-more each build a key, a Unix timestamp and a token, then start
 * GetYunbiBillsAsyTask with page size "10" and currentPage. Their success callbacks post the
 * result to handler with a message code, and handler updates the shared list, hasmore and the
 * adapter. Load and refresh replace the list with an empty header item at index 0 followed by the
 * fetched items; load-more appends. The server's hasmore flag decides whether load-more sends
 * another request.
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
import com.meltazo.adapter.YunBiBillAdapter;
import com.meltazo.entity.ItemForYunbiBill;
import com.meltazo.entity.ResultForYunbiBill;
import com.meltazo.net.GetYunbiBillsAsyTask;
import com.meltazo.utils.util;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YunbiBillFragment extends Fragment {
    private XListView xl_yunbilist;
    /**
     * Same instance the adapter reads; index 0 is always an empty item shown as the header row.
     */
    private List<ItemForYunbiBill> list  = new ArrayList<>();
    private YunBiBillAdapter adapter;
    private String page = "10";//每页返回数据条数，固定
    /**
     * One-based page index: reset to 1 on load and refresh, raised before a load-more request,
     * lowered again if that request fails.
     */
    private int currentPage = 1;//当前页数
    /**
     * Parsed with Boolean.valueOf, so only "true" in any case turns it on; "1" or null gives
     * false.
     */
    private boolean hasmore = false;//是否还有下一页数据，默认为没有

    private static final int MESSAGE_LOAD = 1;
    private static final int MESSAGE_REFRESH = 2;
    private static final int MESSAGE_MORE = 3;
    private static final String TAG = "YunbiBillFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_yunbibill, container,
                false);
        // 在这里加载布局,简单的布局直接在这里findviewById
        initViews(layout);
        loadData();
        return layout;
    }

    private void initViews(View layout) {
        xl_yunbilist = (XListView) layout.findViewById(R.id.xl_yunbilist);
        // 允许加载更多
        xl_yunbilist.setPullLoadEnable(true);
        // 添加滑动监听事件
        xl_yunbilist.setXListViewListener(new XListView.IXListViewListener() {
             /** 刷新数据 */
            @Override
            public void onRefresh() {
                // Refresh always restarts from the first page and discards appended pages when the
                // result arrives.
                currentPage =1;
                String key = util.getKey(getActivity());
                String timestamp = util.toUnix(new Date()) + "";
                // 得到token
                String token = util.getToken(timestamp);
                new GetYunbiBillsAsyTask(page, currentPage + "", key,
                        timestamp, token, new GetYunbiBillsAsyTask.SuccessCallback() {
                    @Override
                    public void onSuccess(ResultForYunbiBill result) {
                        Message message = new Message();
                        message.what = MESSAGE_REFRESH;
                        message.obj = result;
                        handler.sendMessage(message);
                        // The footer is reset after a refresh so load-more can be used again.
                        xl_yunbilist.refreshFootView();
                    }
                }, new GetYunbiBillsAsyTask.FailCallback() {
                    @Override
                    public void onFail() {
                        xl_yunbilist.stopRefresh();
                    }
                });
            }
            @Override
            public void onLoadMore() {
                if(hasmore){
                    // Increment first so the request asks for the next page, for example 1 becomes
                    // 2.
                    currentPage++;
                    Log.e(TAG, currentPage+"");
                    String key = util.getKey(getActivity());
                    String timestamp = util.toUnix(new Date()) + "";
                    String token = util.getToken(timestamp);

                    new GetYunbiBillsAsyTask(page, currentPage + "", key,
                            timestamp, token, new GetYunbiBillsAsyTask.SuccessCallback() {
                        @Override
                        public void onSuccess(ResultForYunbiBill result) {
                            Message message = new Message();
                            message.what = MESSAGE_MORE;
                            message.obj = result;
                            handler.sendMessage(message);
                            xl_yunbilist.stopLoadMore();
                        }
                    }, new GetYunbiBillsAsyTask.FailCallback() {
                        @Override
                        public void onFail() {
                            // Roll back so the next load-more asks for the same page again.
                            currentPage--;
                            xl_yunbilist.stopLoadMore();
                        }
                    });
                }else {
                    // Nothing is requested when the server said there are no more pages; the
                    // footer shows that state instead.
                    xl_yunbilist.stopLoadBecaNoMore();
                }


            }

        });

        // Bound to the same list the handler edits, so clear and addAll followed by
        // notifyDataSetChanged update the screen.
        adapter = new YunBiBillAdapter(getActivity(), list);
        xl_yunbilist.setAdapter(adapter);
    }


    /**
     * 数据加载返回的回调
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOAD:
                    ResultForYunbiBill re = (ResultForYunbiBill) msg.obj;
                    if (re != null && re.getDatas() != null && re.getDatas().getMember_points_list() != null) {
                        hasmore = Boolean.valueOf(re.getHasmore());
                        List<ItemForYunbiBill> loadedItems = re.getDatas().getMember_points_list();
                        Log.e(TAG,"接收到的loadedItems size" + loadedItems.size());
                        list.clear();
                        // Placeholder item added first so the adapter can render row 0 as the
                        // header.
                        list.add(new ItemForYunbiBill()); // 第0行显示为表头
                        list.addAll(loadedItems);
                        Log.e(TAG,"将值赋值到数据源list，listsize："+list.size());
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case MESSAGE_REFRESH:
                        ResultForYunbiBill res = (ResultForYunbiBill) msg.obj;
                        // Early exits still call stopRefresh so the pull indicator does not stay
                        // visible.
                        if (res == null || res.getDatas() == null) {
                            xl_yunbilist.stopRefresh();
                            return;
                        }
                        hasmore = Boolean.valueOf(res.getHasmore());
                        List<ItemForYunbiBill> rlist = res.getDatas().getMember_points_list();
                        if (rlist == null) {
                            xl_yunbilist.stopRefresh();
                            return;
                        }
                        list.clear();
                        list.add(new ItemForYunbiBill()); // 第0行显示为表头
                        list.addAll(rlist);

                        adapter.notifyDataSetChanged();
                        xl_yunbilist.stopRefresh();
                        Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_MORE:
                    ResultForYunbiBill moreResult = (ResultForYunbiBill) msg.obj;
                    if (moreResult == null || moreResult.getDatas() == null || moreResult.getDatas().getMember_points_list() == null) {
                        break;
                    }
                    hasmore = Boolean.valueOf(moreResult.getHasmore());
                    List<ItemForYunbiBill> addlist = moreResult.getDatas().getMember_points_list();
                    // Appended after existing rows; the header stays at index 0.
                    list.addAll(addlist);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void  loadData(){
        // First load always starts at page 1, and its result replaces the list through
        // MESSAGE_LOAD.
        currentPage = 1;
        String key = util.getKey(getActivity());
        String timestamp = util.toUnix(new Date()) + "";
        // 得到token
        String token = util.getToken(timestamp);
        new GetYunbiBillsAsyTask(page, currentPage + "", key,
                timestamp, token, new GetYunbiBillsAsyTask.SuccessCallback() {
            @Override
            public void onSuccess(ResultForYunbiBill result) {
                Message message = new Message();
                message.what = MESSAGE_LOAD;
                message.obj = result;
                handler.sendMessage(message);
                Log.e(TAG,"向主线程发送");
            }
        },null);

    }
}
