/*
 * Shows the current member's profile header, their recommendation count and a paged list of
 * recommended stores with pull-to-refresh. initView fills the header from MemberInfoManager,
 * attaches the adapter to the shared list, and starts the first page request and the count
 * request. requestListData posts each response to handler tagged MESSAGE_LOAD, MESSAGE_REFRESH or
 * MESSAGE_MORE. The handler updates hasmore and mCurrentPage and then either replaces or extends
 * list. Every request is registered with addTask and removed when its result or cancellation
 * arrives.
 */
package com.meltazo.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.adapter.MyRecommendStoreAdapter;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.req.MyRecommendCountReq;
import com.meltazo.bean.req.MyRecommendReq;
import com.meltazo.bean.resp.GetRecommendCountResp;
import com.meltazo.bean.resp.MyRecommendResp;
import com.meltazo.entity.ItemForStarVip;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.SharedPrefHelper;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;
import com.meltazo.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyRecommendationActivity extends BaseActivity {

    private static final String REQUEST_MALL_LIST = "1";
    private static final String REQUEST_MEMBER_LIST = "0";

    private XListView mXListView;
    private ImageLoader mImageLoader;
    /**
     * Last page that arrived with a list. Load-more asks for the next page, and the counter moves
     * only when that page comes back. For example, after pages 1 and 2 it is 2, so the next
     * request is for page 3.
     */
    private int mCurrentPage = 1;
    private MyRecommendStoreAdapter adapter;
    /**
     * Refreshed from every non-null response. While it is false, onLoadMore ends the footer
     * without sending a request.
     */
    private boolean hasmore = true;
    /**
     * Backing list given to the adapter. setData and the MESSAGE_MORE branch change it in place
     * and then notify the adapter.
     */
    private List<ItemForStarVip> list = new ArrayList<ItemForStarVip>();
    private static final int MESSAGE_LOAD = 1;
    private static final int MESSAGE_REFRESH = 2;
    private static final int MESSAGE_MORE = 3;
    /**
     * Created while the activity is being constructed, so it uses the main thread's Looper, and
     * all list and adapter changes here run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyRecommendResp re = (MyRecommendResp) msg.obj;
            // Only the refresh header is stopped here. The load-more footer has already been
            // stopped in onResult.
            if (re == null || re.getDatas() == null) {
                Toast.makeText(MyRecommendationActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                mXListView.stopRefresh();
            } else {
                // This local list shadows the field, which is why the append below goes through
                // MyRecommendationActivity.this.list.
                List<ItemForStarVip> list = re.getDatas().getRecommend_list();
                hasmore = Boolean.valueOf(re.getHasmore());
                switch (msg.what) {
                    case MESSAGE_LOAD:
                        setData(list);
                        break;
                    case MESSAGE_REFRESH:
                        Toast.makeText(MyRecommendationActivity.this,"刷新成功",Toast.LENGTH_SHORT).show();
                        if (list != null) {
                            // The page is reset to 1 only when the refresh brought rows. With a
                            // null list, setData leaves the old rows and the old page number.
                            mCurrentPage = 1;
                        }
                        setData(list);
                        break;
                    case MESSAGE_MORE:
                        if (list != null) {
                            // A null page leaves the counter unchanged, so the next load-more asks
                            // for the same page again.
                            mCurrentPage++;
                            MyRecommendationActivity.this.list.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageLoader(this);
        initView();
    }

    /**
     * Single click handler for the title bar's left button, the three recommendation entries and
     * the join button, all of which register this activity in initView.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_my_recommendation1:
                startActivity(new Intent(this, MyRecomListActivity.class));
                break;

            case R.id.ll_my_recommendation2:
            case R.id.ll_my_recommendation3:
                showShortToast(getString(R.string.str_coming_soon));
                break;

            case R.id.btn_join:
                // 进入招商加盟页面
                startActivity(new Intent(this, JoinAsAgentActivity.class));
                break;

            case R.id.btn_titlebar_left:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        setContentView(R.layout.activity_my_recommendation);
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_my_recommendation);
        titleBar.setTitleText(R.string.str_my_recommendation);
        titleBar.setTitleTextColor(R.color.color_text_black);
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);

        // 用户头像
        ImageView mIvAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        // The same MemberInfo supplies the avatar, name, grade and inviter shown below.
        MemberInfo memberInfo = MemberInfoManager.getInstance()
                .getCurrentMemberInfo();
        String ava = memberInfo.getMember_avatar();
        if (ava != null) {
            // 加载网络头像
            long time = SharedPrefHelper.newMemberInfoCacheInstance(
                    this).getAvatarTime(ava, new Date().getTime());
            // Adding the stored avatar time as a query string changes the URI whenever that time
            // changes. The image caches then treat it as a new image instead of serving the old
            // one. mImageLoader was set up in onCreate before initView ran.
            mImageLoader.displayImage(ava + "?" + time, mIvAvatar);
        } else {
            mIvAvatar.setImageResource(R.drawable.default_user_avatar);
        }

        // 设置用户昵称，没有昵称时显示用户名
        TextView phone = (TextView) findViewById(R.id.tv_user_phone);
        if (!StringUtils.isEmpty(memberInfo.getMember_nickname())) {
            phone.setText(memberInfo.getMember_nickname());
        } else {
            phone.setText(memberInfo.getMember_name());
        }

        // 用户的级别
        TextView tvGrade = (TextView) findViewById(R.id.tv_user_grade);
        String gradeId = memberInfo.getGrade_id();
        // Only grade "0" shows the normal label and drops its icon. Any other value, including
        // null, shows the VIP label with the layout's icon.
        if ("0".equals(gradeId)) {
            tvGrade.setText(R.string.str_vip_normal);
            tvGrade.setCompoundDrawables(null, null, null, null);
        } else {
            tvGrade.setText(R.string.str_vip_user_flag);
        }

        // 推荐人
        TextView tvMyReference = (TextView) findViewById(R.id.tv_my_reference);
        // The label is filled only when an inviter with a non-empty name exists; otherwise the
        // layout's own text stays.
        MemberInfo inviterMember = MemberInfoManager
                .getInviteeMember(memberInfo);
        if (inviterMember != null) {
            String inviterName = inviterMember.getMember_name();
            if (!StringUtils.isEmpty(inviterName)) {
                tvMyReference.setText(getString(R.string.str_my_reference)
                        + inviterName);
            }
        }

        // 推荐入口的点击事件
        findViewById(R.id.ll_my_recommendation1).setOnClickListener(this);
        findViewById(R.id.ll_my_recommendation2).setOnClickListener(this);
        findViewById(R.id.ll_my_recommendation3).setOnClickListener(this);

        // 加入成为代理商
        Button joinButton = (Button) findViewById(R.id.btn_join);
        joinButton.setOnClickListener(this);

        mXListView = (XListView) findViewById(R.id.xl_viplist_recommend_mall);
        mXListView.setPullLoadEnable(true);// 设置滑动加载
        mXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {// 刷新与加载逻辑编写处
                // A refresh always asks for page 1. The handler resets mCurrentPage only after
                // data arrives.
                requestListData(1, MESSAGE_REFRESH);
            }

            @Override
            public void onLoadMore() {
                if (hasmore) {
                    requestListData((mCurrentPage + 1), MESSAGE_MORE);
                } else {
                    mXListView.stopLoadBecaNoMore();
                }
            }
        });

        adapter = new MyRecommendStoreAdapter(this, list);
        mXListView.setAdapter(adapter);

        // The first load uses mCurrentPage, which is still 1 at this point.
        requestListData(mCurrentPage, MESSAGE_LOAD);
        // 请求自己推荐人数
        getRecommendCount();

    }

    /**
     * One loader thread, cached bitmaps capped at 200×200 and a 1024-byte memory cache. Because
     * ImageLoader keeps only its first configuration, these apply only if this screen initialises
     * it first.
     */
    private void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                context).memoryCacheExtraOptions(200, 200).threadPoolSize(1)
                .memoryCacheSize(1 * 1024).denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(configuration);

    }

    /**
     * The request always asks for stores (is_store "1") and sends the page number as a string. The
     * token is signed from the same timestamp that is sent with it. messageId tells the handler
     * whether to replace or append the results.
     */
    private void requestListData(int currentPage, final int messageId) {

        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        String is_store = "1";
        MyRecommendReq myRecommendReq = new MyRecommendReq(String.valueOf(currentPage), is_store, timestamp,
                token, key);
        HttpAsyncTask<MyRecommendResp> task = new HttpAsyncTask<MyRecommendResp>();
        task.execute("https://app.example//m/index.php?act=member_points&op=recommend_list", myRecommendReq, MyRecommendResp.class,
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
                        // The result, even when null, is handed to handler so that the list is
                        // changed in one place. Load-more is stopped for every result, including
                        // refreshes.
                        Message message = new Message();
                        message.what = messageId;
                        message.obj = result;
                        handler.sendMessage(message);
                        mXListView.stopLoadMore();
                    }
                });
        addTask(task.getTask());

    }

    // 获取自己推荐的人数
    private void getRecommendCount() {
        // The count request uses the same key, timestamp and token scheme as requestListData, with
        // both extra fields fixed at "0".
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        MyRecommendCountReq myRecommendReq = new MyRecommendCountReq("0", "0", timestamp, token, key);

        HttpAsyncTask<GetRecommendCountResp> task = new HttpAsyncTask<GetRecommendCountResp>();
        task.execute("https://app.example//m/index.php?act=member_points&op=recommend_count", myRecommendReq,
                GetRecommendCountResp.class,
                new HttpAsyncTask.Callback<GetRecommendCountResp>() {

                    @Override
                    public void onResult(AsyncTask task,
                                         GetRecommendCountResp result) {
                        // 请求成功之后移除任务
                        removeTask(task);
                        // The count view is shown only after a usable response; on failure it
                        // keeps its layout state and no error is shown.
                        if (result != null && result.getDatas() != null) {
                            String count = result.getDatas().getCount();
                            TextView textView = (TextView) findViewById(R.id.tv_count);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(count);
                        }

                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }
                });
        addTask(task.getTask());
    }

    /**
     * A null list only stops the refresh header and keeps the current rows. Otherwise the field's
     * contents are replaced and the adapter is notified before the header is stopped.
     */
    private void setData(List<ItemForStarVip> list) {
        if (list == null) {
            mXListView.stopRefresh();
        } else {
            this.list.clear();
            this.list.addAll(list);
            adapter.notifyDataSetChanged();
            Log.e(TAG, "得到服务端数据:" + this.list.size());
            mXListView.stopRefresh();
            Log.e(TAG, "停止刷新");
        }
    }

}
