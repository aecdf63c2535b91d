/*
 * Shows one store's details and a paged goods list, and starts map navigation to the store's
 * address. The store comes either as a parcelable extra or is fetched by id. Either way,
 * fillStoreInfo fills the header and loadGoodsData requests goods pages, so a store must be
 * present before any goods request. Tapping the address runs a chain: handleNavigation parses a
 * city and starts a geocode, the geocode listener passes the coordinates to startNavi, and
 * startNavi opens navigation from the current location. A receiver registered in onCreate and
 * unregistered in onDestroy reports map SDK key and network broadcasts as toasts.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.cybezo.R;
import com.meltazo.adapter.StoreGoodsListAdapter;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.Goods;
import com.meltazo.bean.Store;
import com.meltazo.bean.resp.GetGoodsListResp;
import com.meltazo.bean.resp.GetStoreInfoResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.ShareUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;
import com.meltazo.xlistview.XListView;
import com.squareup.picasso.Picasso;

public class CompanyDetailActivity extends BaseActivity {
    /**
     * Intent extra holding a store id, used when no parcelable store is passed.
     */
    public static final String STORE_ID = "store_id";
    /**
     * Optional intent extra; the value "2" is forwarded to the goods detail screen.
     */
    public static final String CATE_ID_KEY = "cate_id";
    private static final int CONTENT_LOAD_FINISH = 1;
    private static final int RC_GOODS_DETAIL = 100;
    private static final int RC_BOOK_PROJECT = 100;

    /**
     * Set either from the intent or from the store-info response; loadGoodsData reads its
     * store_id, so it must be non-null before any goods request.
     */
    private Store mStore;
    private String mCateId;
    private ImageView mBannerView;
    private TextView mTitle;
    private RatingBar mRatingBar;
    private TextView mAddress;
    private TextView mContentView;

    private CzbApplication application;
    private BDLocation mBDLocation;


    private String mStoreId;
    private int screenWidth;
    private Html.ImageGetter imgGetter;
    private Thread loadContentThread;

    private XListView mListView;
    private StoreGoodsListAdapter mAdapter;
    // 当前请求的页数，
    private int mCurrentPage;

    /**
     * Puts a Spanned carried under the "content" key into mContentView when a CONTENT_LOAD_FINISH
     * message arrives; other message codes are ignored.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CONTENT_LOAD_FINISH) {
                Bundle bundle = msg.getData();
                Spanned content = (Spanned) bundle.getCharSequence("content");
                mContentView.setText(content);
            }
        }
    };
    /**
     * Taken from each successful goods response; onLoadMore only requests another page while it is
     * true.
     */
    private boolean hasMore = false;
    private int mPosition = -1;
    private SDKReceiver mReceiver;
    private String originName = "";
    /**
     * Written by handleNavigation and read later by the geocode listener as the navigation end
     * name.
     */
    private String distName = "";

    // 地理编码搜索人
    private GeoCoder mSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        // Registered before any other setup, which keeps it paired with the unconditional
        // unregisterReceiver in onDestroy.
        registerBaiduSDKBroadcast();

        application = (CzbApplication) getApplication();
        // A refresh is requested first, and the current location is read after the views are
        // built; startNavi reads the application's location again at navigation time.
        application.refreshCurrentLocation();
        initData();
        initViews();

        mBDLocation = ((CzbApplication) getApplication()).getCurrentLocation();

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        // Geocode results arrive asynchronously in mOnGetGeoCoderResultListener, which continues
        // the navigation started by handleNavigation.
        mSearch.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_project_detail_phone:
                if (mStore != null) {
                    String phone = mStore.live_store_tel;
                    PublicUtils.makePhoneCall(phone, this);
                }
                break;
            case R.id.btn_titlebar_left:
                finish();
                break;
            case R.id.btn_titlebar_right:
                // Sharing needs a cached share URL. If none is cached, a QR code request is
                // started and the user is asked to retry instead of waiting.
                if (mStore != null) {
                    String shareUrl = ShareUtils.getCachedURL(this);
                    if (shareUrl == null) {
                        ShareUtils.requestQRCode(null, this);
                        showShortToast("请稍后尝试");
                        return;
                    }
                    shareUrl = ShareUtils.getShareDetailUrl(shareUrl, mStore.store_id, "company");
                    ShareUtils.showShare(this,
                            getString(R.string.share_qrcode),
                            mStore.store_name,
                            shareUrl,
                            "http://static.shop.example/image/view/app_icons/951e8c30471a9efe1d58d939542e967b/120");
                }

                break;
            default:
                break;
        }
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_project_detail);
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        titleBar.setTitleText(getString(R.string.str_goods_store_info));
        titleBar.setRightButton(R.drawable.ic_title_share, this);
        titleBar.setTitleTextColor(R.color.color_text_black);

        mBannerView = (ImageView) findViewById(R.id.iv_project_detail_image);

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Gives the banner a 2:1 aspect, e.g. a 1080-pixel-wide screen yields a 540-pixel-tall
        // banner.
        lp.height = screenWidth / 2;
        mBannerView.setLayoutParams(lp);

        mTitle = (TextView) findViewById(R.id.tv_project_detail_title);
        TextView amount = (TextView) findViewById(R.id.tv_project_detail_amount);
        amount.setText("");

        mRatingBar = (RatingBar) findViewById(R.id.rb_project_detail_grade);

        mAddress = (TextView) findViewById(R.id.tv_project_detail_address);
        ImageButton phoneToBook = (ImageButton) findViewById(R.id.ib_project_detail_phone);
        phoneToBook.setOnClickListener(this);
        // 商品列表
        mListView = (XListView) findViewById(R.id.xl_goods_list);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setDivider(null);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from page 1; page 1 success clears the adapter
                // before adding rows.
                mCurrentPage = 1;
                loadGoodsData(mCurrentPage);
            }

            @Override
            public void onLoadMore() {
                // Without more pages, the footer is stopped right away, because no request will
                // arrive to stop it.
                if (hasMore) {
                    mCurrentPage++;
                    loadGoodsData(mCurrentPage);
                } else {
                    CompanyDetailActivity.this.showShortToast(R.string.str_no_more_data);
                    mListView.stopLoadMore();
                }
            }
        });
        mAdapter = new StoreGoodsListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows, so the header count is subtracted to get the
                // adapter index.
                Goods data = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                if (data != null) {
                    mPosition = position;
                    Intent intent = new Intent(CompanyDetailActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("goods", data);
                    intent.putExtra("store", mStore);
                    // The category id is forwarded only when it equals "2"; other values,
                    // including null, are left off.
                    if("2".equals(mCateId)){
                        intent.putExtra("cate_id", mCateId);
                    }
                    startActivityForResult(intent, RC_GOODS_DETAIL);

                }
            }
        });


        // With only an id, store info is fetched first and goods load from its callback. With a
        // passed store, both happen right away.
        if (mStore == null) {
            getStoreInfo();
        } else {
            fillStoreInfo(mStore);
            loadGoodsData(mCurrentPage);
        }
    }

    /**
     * Accepts a parcelable store under "extra_data" or a store id under STORE_ID, in that order of
     * preference. A null intent, a null parcelable, or neither extra shows an error and finishes.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            showShortToast(R.string.str_app_error);
            finish();
        } else {
            if (intent.hasExtra("extra_data")) {
                mStore = intent.getParcelableExtra("extra_data");
                if (mStore == null) {
                    showShortToast(R.string.str_app_error);
                    finish();
                    return;
                }
            } else if (intent.hasExtra(STORE_ID)) {
                mStoreId = intent.getStringExtra(STORE_ID);
            } else {
                showShortToast(R.string.str_app_error);
                finish();
                return;
            }
            // Reached for both the store and the id cases, so the category and the starting page
            // are set however the store arrives.
            mCateId = intent.getStringExtra(CATE_ID_KEY);
            mCurrentPage = 1;
        }
    }

    /**
     * 处理地图导航
     */
    private void handleNavigation(String data) {
        try {
            if (StringUtils.isEmpty(data)) {
                showShortToast("地址信息有误");
                return;
            }
            distName = data;
            // City parsing trace: for "广东省广州市天河区xx", the text after "省" is "广州市天河区xx", and the cut
            // up to and including "市" gives "广州市". Without "省", indexOf gives -1, so the whole
            // string is kept. Without "市", the cut gives "", so the fixed default city is used.
            String cityStrTemp = distName.substring(distName.indexOf("省") + 1);
            String city = cityStrTemp.substring(0, cityStrTemp.indexOf("市") + 1);
            if (StringUtils.isEmpty(city)) {
                city = "广州市";
            } else {
                // Keeps only what follows the last "-", then trims it; e.g. a segment " - 广州市"
                // becomes "广州市".
                city = city.substring(city.lastIndexOf("-") + 1).trim();
            }
            Log.d(TAG, "目标地址所在城市：" + city);

            // Only starts the lookup; navigation continues in onGetGeoCodeResult once the
            // coordinates come back.
            mSearch.geocode(new GeoCodeOption().city(city).address(distName));
        } catch (Exception e) {
            Log.e(TAG, "navigation error", e);
            showShortToast("导航失败");
        }
    }

    /**
     * 注册百度地图SDK广播监听者
     */
    private void registerBaiduSDKBroadcast() {
        IntentFilter iFilter = new IntentFilter();
        // These action strings must match exactly the ones compared in SDKReceiver.onReceive.
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
    }

    /**
     * The start point is the application's current location; with no location yet, the method
     * returns silently and opens nothing.
     */
    public void startNavi(String startName, String endName, double endLat, double endLng) {
        BDLocation location = application.getCurrentLocation();
        if (location != null) {
            LatLng pt1 = new LatLng(location.getLatitude(), location.getLongitude());

            LatLng pt2 = new LatLng(endLat, endLng);
            NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2).
                    startName(startName).endName(endName);

            try {

                // The map SDK throws this exception when the map app is missing or too old, and
                // the user is then offered an install dialog.
                BaiduMapNavigation.openBaiduMapNavi(para, this);

            } catch (BaiduMapAppNotSupportNaviException e) {

                Log.e(TAG, "尚未安装百度地图app或app版本过低", e);

                showInstallBaiduMapDialog();
            }
        }
    }

    /**
     * 显示安装百度地图的对话框
     */
    public void showInstallBaiduMapDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Hands off to the map SDK helper that obtains the latest map app.
                OpenClientUtil.getLatestBaiduMapApp(CompanyDetailActivity.this);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消广播监听者的注册
        unregisterReceiver(mReceiver);
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
    }

    /**
     * 接收百度地图SDK广播的广播接收者
     */
    public class SDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with equals on the received value, so only the three
            // registered actions produce a toast.
            String s = intent.getAction();
            Log.d(TAG, "action: " + s);
            if (s.equals("permission check error")) {
                showShortToast("key 验证出错! 错误码 :" + intent.getIntExtra
                        ("error_code", 0)
                        + " ; 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (s.equals("permission check ok")) {
                showShortToast("key 验证成功! 功能可以正常使用");
            } else if (s.equals("network error")) {
                showShortToast("网络出错");
            }
        }
    }

    private void getStoreInfo() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        // Each request builds its own timestamp and token and uses the current member key.
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        BaseReq baseReq = new BaseReq(timestamp, token, key);
        HttpAsyncTask<GetStoreInfoResp> getStoreInfoAsyncTask = new HttpAsyncTask<GetStoreInfoResp>();
        // The store id from the intent is appended to the query. The task is tracked with addTask
        // below, and removeTask runs on both cancel and result.
        getStoreInfoAsyncTask.execute("https://app.shop.example//m/index.php?act=store&op=info&store_id=" + mStoreId, baseReq, GetStoreInfoResp.class, new HttpAsyncTask.Callback<GetStoreInfoResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, GetStoreInfoResp result) {
                removeTask(task);
                // A non-empty error string is shown as it stands. Otherwise the returned store
                // replaces mStore, the header is filled, and the first goods page is loaded, since
                // loadGoodsData needs mStore.
                if (result != null && result.getDatas() != null) {
                    GetStoreInfoResp.GetStoreInfoData data = result.getDatas();
                    if (!StringUtils.isEmpty(data.getError())) {
                        showShortToast(data.getError());
                    } else {
                        mStore = data.getStoreInfo();
                        fillStoreInfo(mStore);
                        loadGoodsData(mCurrentPage);
                    }
                } else {
                    showShortToast(R.string.error_msg);
                }
            }
        });
        addTask(getStoreInfoAsyncTask.getTask());
    }

    private void fillStoreInfo(Store store) {
        // The logo loads asynchronously with a placeholder; an empty logo leaves the banner as it
        // is.
        if (!StringUtils.isEmpty(store.live_store_logo)) {
            Picasso.with(this).load(store.live_store_logo).placeholder(R.drawable.logo_full).into(mBannerView);
        }
        if (StringUtils.isEmpty(store.live_store_name)) {
            mTitle.setText(store.store_name);
        } else {
            mTitle.setText(store.live_store_name);
        }
        // A parsable star value such as "4.5" sets a rating of 4.5 and the label "4.5分". A null or
        // unparsable value shows 5.
        if (store.live_store_star != null) {
            try {
                mRatingBar.setRating(Float.parseFloat(store.live_store_star));
                ((TextView) findViewById(R.id.tv_project_detail_grade)).setText(store.live_store_star + "分");
            } catch (NumberFormatException e) {
                mRatingBar.setRating(5f);
                ((TextView) findViewById(R.id.tv_project_detail_grade)).setText("5分");
            }
        } else {
            mRatingBar.setRating(5f);
            ((TextView) findViewById(R.id.tv_project_detail_grade)).setText("5分");
        }
        // The live address is preferred and store_address is the fallback. Each click handler
        // keeps its own final copy of the shown text, so navigation uses exactly what is
        // displayed.
        if (!StringUtils.isEmpty(store.live_store_address)) {
            final String addresstext = store.live_store_address;
            mAddress.setText(addresstext);
            mAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleNavigation(addresstext);
                }
            });
        } else {
            final String addresstext = store.store_address;
            mAddress.setText(addresstext);
            mAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleNavigation(addresstext);
                }
            });
        }
    }

    /**
     * 加载商品数据
     */
    private void loadGoodsData(final int page) {
        long t = PublicUtils.getCurrentTimestamp();
        StoreGoodsListReq reqParam = new StoreGoodsListReq(t, PublicUtils.getToken(t), MemberInfoManager.getInstance().getCurrentMemberKey());
        // setPage receives the page size of 15 rows, while setCurpage receives the page number
        // being requested.
        reqParam.setPage(15);
        reqParam.setCurpage(page);
        reqParam.setStore_id(mStore.store_id);

        HttpAsyncTask<GetGoodsListResp> task = new HttpAsyncTask<GetGoodsListResp>();
        task.execute("https://app.shop.example//m/index.php?act=store_lbs_goods&op=goods_list", reqParam, GetGoodsListResp.class, new HttpAsyncTask.Callback<GetGoodsListResp>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, GetGoodsListResp result) {
                removeTask(task);
                // Both indicators are stopped on every result, since a single callback serves both
                // refresh and load-more.
                mListView.stopRefresh();
                mListView.stopLoadMore();

                GetGoodsListResp.GetGoodsData datas = result == null ? null : result.getDatas();
                if (datas == null || !StringUtils.isEmpty(datas.getError())) {
                    // When a later page fails, mCurrentPage is stepped back only if it still
                    // equals this page, so a newer request's counter is not undone. When page 1
                    // fails, the list is cleared.
                    if (page > 1) {
                        if (mCurrentPage == page) {
                            mCurrentPage--;
                        }
                    } else {
                        mAdapter.clear(true);
                    }
                } else {
                    // Page 1 replaces the rows, while later pages append; hasMore comes from the
                    // response wrapper, not from datas.
                    if (page == 1) {
                        mAdapter.clear(false);
                    }
                    hasMore = result.hasmore();
                    mAdapter.addAll(datas.getGoods_list(), true);
                }
            }
        });
        addTask(task.getTask());
    }

    private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // A null result or any error code ends the flow with a toast, and startNavi is not
            // called.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showShortToast("抱歉，未能找到结果");
                return;
            }
            //返回的地理编码结果
            String strInfo = String.format("纬度：%f 经度：%f",
                    result.getLocation().latitude, result.getLocation().longitude);
            Log.d(TAG, strInfo);

            // Uses the distName stored by handleNavigation as the end name and the geocoded
            // coordinates as the destination.
            startNavi(originName, distName, result.getLocation().latitude, result.getLocation().longitude);
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showShortToast("抱歉，未能定位到商家地址");
                return;
            }
            //返回的地理反编码结果
            Log.d(TAG, result.getAddress());
        }

    };

    /**
     * Request body for the goods list, built on the timestamp, token and key from BaseReq. page
     * defaults to 1, but loadGoodsData sets it to 15, and curpage carries the page number. The
     * category and keyword keep their empty defaults here, since loadGoodsData sets neither.
     */
    public class StoreGoodsListReq extends BaseReq {
        private int page = 1;
        private int curpage = 1;
        private String store_id = "";
        private String goods_cate_id = "";
        private String keyword = "";

        public StoreGoodsListReq(long t, String token, String key) {
            super(t, token, key);
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setCurpage(int curpage) {
            this.curpage = curpage;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public void setGoods_cate_id(String goods_cate_id) {
            this.goods_cate_id = goods_cate_id;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

    }

}
