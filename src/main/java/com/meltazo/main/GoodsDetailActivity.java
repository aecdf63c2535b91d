/*
 * Shows one product with its store, and lets the user share it, buy it, call the store or navigate
 * to it. onCreate builds the views first, then loadData fills mGoods and mStore from intent extras
 * or from a server request, and updateView copies them into the views. updateView starts
 * loadContentThread, which parses the HTML description off the main thread and posts the result to
 * mHandle. Tapping the address or distance geocodes the store address through mSearch, whose
 * listener calls startNavi. The SDK broadcast receiver is registered in onResume and unregistered
 * in onPause.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.meltazo.bean.Goods;
import com.meltazo.bean.Store;
import com.meltazo.bean.req.GoodsDetailReq;
import com.meltazo.bean.resp.GetGoodsDetailResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.ShareUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class GoodsDetailActivity extends BaseActivity {

    /**
     * Intent extra keys: GOODS_ID triggers a server lookup, while GOODS and STORE carry Parcelable
     * objects that are shown directly.
     */
    public static final String GOODS_ID = "goods_id";

    public static final String GOODS = "goods";

    public static final String STORE = "store";

    /**
     * Set by loadData from the intent or by the getGoodsDetail callback; null until one of them
     * succeeds.
     */
    private Goods mGoods;

    private Store mStore;

    private BDLocation mBDLocation;

    private GeoCoder mSearch = null;

    /**
     * Stays empty unless the caller passes cate_id; only the value "2" changes the title in
     * updateView.
     */
    private String mCateId = "";

    private TitleBar titleBar;

    private ImageView mBannerView;

    private TextView mTvTitle;

    private TextView mTvTime;

    private TextView marketPriceView;

    private Button mBtnBuy;

    private TextView mTvAmount;

    private TextView mTvAddress;

    private TextView mTvDistance;

    private TextView mContentView;


    private Html.ImageGetter imgGetter;

    private CzbApplication application;

	/** 广播接口 */
    private SDKReceiver mReceiver;

    /**
     * Screen width in pixels, captured in initViews to size the banner.
     */
    private int screenWidth;

    /**
     * Message.what used by loadContentThread to hand the parsed description to mHandle.
     */
    private static final int CONTENT_LOAD_FINISH = 1;

    private Thread loadContentThread;

    /**
     * Request code for GoodsBuyActivity; onActivityResult only calls super, so no result is acted
     * on.
     */
    private static final int BUY_GOODS = 100;

    /**
     * Runs on the main thread, so the Spanned built on loadContentThread can be set on
     * mContentView here; views must not be touched from the worker thread.
     */
    private Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONTENT_LOAD_FINISH:
                    Spanned content = (Spanned)msg.getData().getCharSequence("content");
                    mContentView.setText(content);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        // refreshCurrentLocation is called before the views are built, so a position may be ready
        // by the time startNavi reads it.
        application = (CzbApplication)getApplication();
        application.refreshCurrentLocation();
        // initViews must run before loadData, because loadData can call updateView straight away,
        // and updateView needs the views and loadContentThread.
        initViews();
        loadData();
        mBDLocation = ((CzbApplication)getApplication()).getCurrentLocation();
        // The geocoder is created after loadData, but it is only used from click handlers, which
        // cannot fire before onCreate returns.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_titlebar_left: // 返回
                finish();
                break;
            case R.id.btn_titlebar_right:  //分享
                // Sharing needs a cached base URL. If there is none, a QR code request is started
                // and the user is asked to retry. Otherwise the goods id is appended with type
                // "goods" to build the detail link.
                if (mGoods != null) {
                    String shareUrl = ShareUtils.getCachedURL(GoodsDetailActivity.this);
                    if (shareUrl == null) {
                        ShareUtils.requestQRCode(null, this);
                        showShortToast("请稍后尝试");
                    } else {
                        shareUrl = ShareUtils.getShareDetailUrl(shareUrl,
                                mGoods.getGoods_id(), "goods");
                        ShareUtils.showShare(GoodsDetailActivity.this, getString(
                                R.string.share_qrcode), mGoods.getGoods_name(), shareUrl,
                                "http://cdn.shop.example/image/view/app_icons/951e8c30471a9efe1d58d939542e967b/120");
                    }
                }
                break;
            case R.id.btn_project_detail_register: //购买
                // Passes both objects on; mStore may be null if the server response had no
                // store_info.
                Intent intent = new Intent(GoodsDetailActivity.this, GoodsBuyActivity.class);
                intent.putExtra(GOODS, mGoods);
                intent.putExtra(STORE, mStore);
                startActivityForResult(intent, BUY_GOODS);
                break;
            case R.id.ib_project_detail_phone:  //拨打电话
                // No call is attempted until a store has been loaded.
                if (mStore != null) {
                    String phone = mStore.live_store_tel;
                    PublicUtils.makePhoneCall(phone,this);
                }
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // Accepts two inputs. A GOODS extra must come with a STORE extra and is shown at once. A
        // GOODS_ID alone is fetched from the server. Any other combination shows an error and
        // closes the screen.
        Intent intent = getIntent();
        if (intent == null) {
            showShortToast(R.string.str_app_error);
            finish();
        } else {
            if (intent.hasExtra("cate_id")) {
                mCateId = intent.getStringExtra("cate_id");
            }

            if (intent.hasExtra(GOODS)) {
                mGoods = intent.getParcelableExtra(GOODS);
                if (mGoods == null) {
                    showShortToast(R.string.str_app_error);
                    finish();
                } else {
                    if (intent.hasExtra(STORE)) {
                        mStore = intent.getParcelableExtra(STORE);
                        updateView();
                    } else {
                        showShortToast(R.string.str_app_error);
                        finish();
                    }
                }
            } else if (intent.hasExtra(GOODS_ID)) {
                getGoodsDetail(intent.getStringExtra(GOODS_ID));
            } else {
                showShortToast(R.string.str_app_error);
                finish();
            }
        }
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.tb_project_detail);
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        titleBar.setRightButton(R.drawable.ic_title_share, this);
        titleBar.setTitleTextColor(R.color.color_text_black);

        mBannerView = (ImageView) findViewById(R.id.iv_project_detail_image);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
        // A missing LayoutParams is replaced so that the height can still be set below.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Keeps the banner at a 2:1 ratio; for example, a screen 1080 px wide gives a banner 540
        // px high.
        lp.height = screenWidth / 2;
        mBannerView.setLayoutParams(lp);

        mTvTitle = (TextView) findViewById(R.id.tv_project_detail_title);
        mTvTime = (TextView) findViewById(R.id.tv_project_detail_time);
        mBtnBuy = (Button) findViewById(R.id.btn_project_detail_register);
        mBtnBuy.setOnClickListener(this);
        // Stays disabled until updateView has checked goods_state.
        mBtnBuy.setEnabled(false);
        mTvAmount = (TextView) findViewById(R.id.tv_project_detail_amount);
        marketPriceView = (TextView) findViewById(R.id.tv_goods_market_price);
        marketPriceView.setVisibility(View.INVISIBLE);

        RatingBar mRbGrade = (RatingBar) findViewById(R.id.rb_project_detail_grade);
        // The rating and score are fixed at 5 and are not taken from the goods data.
        mRbGrade.setRating(5);
        TextView mTvScore = (TextView) findViewById(R.id.tv_project_detail_grade);
        mTvScore.setText("5分");
        mTvAddress = (TextView) findViewById(R.id.tv_project_detail_address);
        mTvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live store address is preferred, and store_address is used when it is null;
                // the distance view below uses the same rule.
                if(mStore != null){
                    if(mStore.live_store_address != null){
                        handleNavigation(mStore.live_store_address);
                    }else {
                        handleNavigation(mStore.store_address);
                    }
                }
            }
        });
        mTvDistance = (TextView) findViewById(R.id.tv_project_detail_distance);
        mTvDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mStore != null){
                    if(mStore.live_store_address != null){
                        handleNavigation(mStore.live_store_address);
                    }else {
                        handleNavigation(mStore.store_address);
                    }
                }
            }
        });
        ImageButton mIbPhone = (ImageButton) findViewById(R.id.ib_project_detail_phone);
        mIbPhone.setOnClickListener(this);

        // Called by Html.fromHtml for each img tag. It runs on loadContentThread, so the blocking
        // URL download stays off the main thread. Any failure returns null for that image, and
        // downloads are skipped once the activity is finishing.
        imgGetter = new Html.ImageGetter(){
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;

                try {
                    if (!GoodsDetailActivity.this.isFinishing()) {
                        InputStream is = (InputStream) new URL(source).getContent();
                        try {
                            drawable = Drawable.createFromStream(is, "src");
                        } finally {
                            is.close();
                        }
                        if (drawable != null) {
                            // Sizes the drawable to its intrinsic size so the TextView reserves
                            // room for it.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        }
                    }
                } catch (Exception e) {
                    return null;
                }

                return drawable;
            }
        };
        // Created here but started only by updateView, once mGoods holds content.
        loadContentThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The first pass turns the stored content into plain text, so escaped markup such
                // as &lt;img&gt; becomes real tags that the second pass parses with imgGetter.
                String content  = Html.fromHtml(mGoods.getGoods_content()).toString();
                // isFinishing is checked again after the slow image-loading parse, so no message
                // is posted for a screen that is closing.
                if (!GoodsDetailActivity.this.isFinishing()) {
                    Spanned spContent = Html.fromHtml(content, imgGetter, null);
                    if (!GoodsDetailActivity.this.isFinishing()) {
                        Message msg = new Message();
                        msg.what = CONTENT_LOAD_FINISH;
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("content", spContent);
                        msg.setData(bundle);
                        mHandle.sendMessage(msg);
                    }
                }
            }
        });

        mContentView = (TextView) findViewById(R.id.tv_project_detail_content);
    }

    private void updateView() {
        // mCateId defaults to "", so only an explicit "2" selects the car-maintenance title.
        if ("2".equals(mCateId)) {
            titleBar.setTitleText(getString(R.string.str_car_maintain));
        } else {
            titleBar.setTitleText(getString(R.string.str_goods_info_title));
        }

        if (mGoods != null) {
            Picasso.with(this).load(mGoods.getGoods_image()).
                    placeholder(R.drawable.logo_full).into(mBannerView);
            mTvTitle.setText(mGoods.getGoods_name());
            mTvTime.setText(mGoods.getGoods_sub_name());
            mTvAmount.setText(mGoods.getGoods_price());

            // A state of zero or below, such as "0", disables buying; a positive state such as "3"
            // enables it.
            if (Integer.parseInt(mGoods.getGoods_state()) <= 0) {
                mBtnBuy.setEnabled(false);
            } else {
                mBtnBuy.setEnabled(true);
            }

            // The market price line appears only when the value is non-empty, formatted into the
            // str_market_price pattern.
            if (StringUtils.isEmpty(mGoods.getGoods_market_price())) {
                marketPriceView.setVisibility(View.INVISIBLE);
            } else {
                marketPriceView.setVisibility(View.VISIBLE);
                marketPriceView.setText(String.format(Locale.CHINA,
                        getString(R.string.str_market_price), mGoods.getGoods_market_price()));
            }

            ((TextView) findViewById(R.id.tv_project_detail_count)).setText(
                    getString(R.string.str_sold_count) + mGoods.getGoods_salenum());

            String addressStr = null;
            // The same rule as the click handlers: the live address first, then store_address.
            // With no store, the address view is set to null.
            if(mStore != null && mStore.live_store_address != null){
                addressStr = mStore.live_store_address;
            }else if(mStore != null){
                addressStr = mStore.store_address;
            }

            mTvAddress.setText(addressStr);
            if (mGoods.getGoods_content() != null) {
                loadContentThread.start();
            }
            if (mStore != null && mStore.distance != null) {
                // The distance string is parsed and rounded to two decimals; for example,
                // "3.14159" is shown as "3.14km".
                mTvDistance.setText(String.format(Locale.CHINA, "%.2fkm", Double.parseDouble(mStore.distance)));
            }
        }

        if(mStore != null){
            // The store name follows the same preference for the live field over the plain one.
            if(mStore.live_store_name != null ){
                ((TextView) findViewById(R.id.tv_project_detail_desc)).setText(mStore.live_store_name);
            }else {
                ((TextView) findViewById(R.id.tv_project_detail_desc)).setText(mStore.store_name);
            }
        }

    }

    /**
     * originName is never set, so navigation starts with an empty name. distName is kept in a
     * field so that the asynchronous geocode callback can pass it to startNavi.
     */
    private String originName = "";
    private String distName = "";

    /**
     * Extracts the city to scope the geocode. For "广东省广州市天河区", the text after 省 is "广州市天河区", and
     * cutting after 市 gives "广州市". With no 省, indexOf returns -1, so the whole string is used.
     * With no 市, the cut is empty and the city falls back to "广州市". Any text before the last "-"
     * is then dropped.
     */
    private void handleNavigation(String data){
        try {
            if (!StringUtils.isEmpty(data)) {
                distName = data;
                String cityStrTemp = distName.substring(distName.indexOf("省") + 1);
                String city = cityStrTemp.substring(0, cityStrTemp.indexOf("市") + 1);
                if (StringUtils.isEmpty(city)) {
                    city = "广州市";
                } else {
                    city = city.substring(city.lastIndexOf("-") + 1).trim();
                }
                Log.d(TAG, "目标地址所在城市：" + city);
                // The result arrives asynchronously in mOnGetGeoCoderResultListener.
                mSearch.geocode(new GeoCodeOption().city(city).address(distName));

            } else {
                showShortToast("地址信息有误");
            }
        } catch (Exception e) {
            Log.e(TAG, "navigation error", e);
            showShortToast("导航失败");
        }

    }


    private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener(){
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // A successful forward geocode hands the coordinates to startNavi; a null or failed
            // result only shows a toast.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                //没有检索到结果
                showShortToast("抱歉，未能找到结果");
            } else{
                String strInfo = String.format("纬度：%f 经度：%f",
                        result.getLocation().latitude, result.getLocation().longitude);
                Log.d(TAG, strInfo);
                startNavi(originName, distName, result.getLocation().latitude, result.getLocation().longitude);
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                //没有找到检索结果
                showShortToast("抱歉，未能定位到商家地址");
            } else{
                Log.d(TAG, result.getAddress());
            }
        }
    };


    private void registerBaiduSDKBroadcast(){
        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        // A new receiver is created on each onResume; onPause unregisters the one currently held.
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
    }

    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            Log.d(TAG, "action: " + s);
            if (s.equals("permission check error")) {
                GoodsDetailActivity.this.showShortToast("key 验证出错! 错误码 :" + intent.getIntExtra("error_code", 0)
                                + " ; 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (s.equals("permission check ok")) {
                GoodsDetailActivity.this.showShortToast( "key 验证成功! 功能可以正常使用");
            } else if (s.equals("network error")) {
                GoodsDetailActivity.this.showShortToast( "网络出错");
            }
        }
    }

    /**
     * The start point is the application's current location. If no location is available, nothing
     * happens. If the map app is missing or too old, the user is offered an install dialog
     * instead.
     */
    public void startNavi(String startName, String endName, double endLat, double endLng) {
        // 构建 导航参数
        LatLng pt1 = null;
        BDLocation location = application.getCurrentLocation();
        if (location != null) {
            pt1 = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng pt2 = new LatLng(endLat, endLng);
            NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2)
                    .startName(startName).endName(endName);
            try {

                BaiduMapNavigation.openBaiduMapNavi(para, this);

            } catch (BaiduMapAppNotSupportNaviException e) {
                Log.e(TAG, "尚未安装百度地图app或app版本过低", e);
                showInstallBaiduMapDialog();

            }
        }

    }

    public void showInstallBaiduMapDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Hands off to the SDK helper that leads the user to get the latest map app.
                OpenClientUtil.getLatestBaiduMapApp(GoodsDetailActivity.this);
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
    protected void onResume() {
        super.onResume();
        registerBaiduSDKBroadcast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only active while the screen
        // is in the foreground.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        // mSearch is released before super.onDestroy. The null check covers the case where
        // onCreate did not get as far as creating it.
        if (mSearch != null) {
            mSearch.destroy();
        }
        super.onDestroy();
    }

    private void getGoodsDetail(String goodsId) {
        // The same timestamp is used both as a request field and to derive the token, so the two
        // always match.
        long t = PublicUtils.getCurrentTimestamp();
        GoodsDetailReq reqParam = new GoodsDetailReq(
                t, PublicUtils.getToken(t),
                MemberInfoManager.getInstance().getCurrentMemberKey());
        reqParam.goods_id = goodsId;
        HttpAsyncTask<GetGoodsDetailResp> task = new HttpAsyncTask<>();
        task.execute("https://api.shop.example//m/index.php?act=store_lbs_goods&op=info", reqParam, GetGoodsDetailResp.class,
                new HttpAsyncTask.Callback<GetGoodsDetailResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, GetGoodsDetailResp result) {
                removeTask(task);
                if (result == null) {
                    showShortToast("获取商品信息失败");
                } else {
                    GetGoodsDetailResp.GetGoodsData datas = result.getDatas();
                    if (datas == null) {
                        if (!StringUtils.isEmpty(result.getMsg())) {
                            showShortToast(result.getMsg());
                            return;
                        }
                    } else if (!StringUtils.isEmpty(datas.getError())
                            || datas.getGoods_list() == null) {
                        if (!StringUtils.isEmpty(datas.getError())) {
                            showShortToast(datas.getError());
                            return;
                        }
                    } else if (datas.getGoods_list().size() > 0) {
                        mGoods = datas.getGoods_list().get(0);
                        if (mGoods.store_info != null && mGoods.store_info.size() > 0) {
                            mStore = mGoods.store_info.get(0);
                        }

                        updateView();
                        return;
                    }

                    showShortToast("获取商品信息失败");
                }
            }
        });
        // The task is registered here, and both onResult and onCanceled call removeTask, so every
        // added task is removed again.
        addTask(task.getTask());
    }
}
