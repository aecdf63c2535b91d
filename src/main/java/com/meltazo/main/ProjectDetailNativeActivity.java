/*
 * Shows the details of one project or goods item, which arrives either as a parcelable under
 * "extra_data" or as an ID under PROJECT_ID; with only an ID, the item is fetched over HTTP before
 * anything is shown. initViews reads the intent and wires up the views and a background thread,
 * and updateView fills the views and starts that thread. The thread renders the HTML content with
 * remote images off the main thread and hands the text back through mHandle. Tapping the address
 * or distance geocodes the address with the Baidu GeoCoder, whose listener then opens Baidu Map
 * navigation from the application's current location. The booking button opens a booking or
 * purchase screen for a result, and a returned bean is passed on to this screen's caller.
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
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.resp.GetProjectDetailResp;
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
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @see 本地项目详情显示
 */
public class ProjectDetailNativeActivity extends BaseActivity {

    /**
     * Intent extra key that initViews reads when no "extra_data" parcelable is present;
     * getGoodsDetail then fetches that ID.
     */
    public static final String PROJECT_ID = "project_id";   // 传入项目ID的key值

    /**
     * Message.what that loadContentThread posts once the HTML content, images included, has been
     * rendered.
     */
    private static final int CONTENT_LOAD_FINISH = 1;

    /**
     * Request code for the booking screen; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int RC_BOOK_PROJECT = 100;

    private TitleBar mTitleBar;
    private ImageView mBannerView;
    private TextView mTitle;
    private TextView mTime;
    private Button mBtnBook;
    private TextView mAmountView;
    private RatingBar mRatingBar;
    private TextView mAddress;
    private TextView mDistance;
    private TextView mContentView;

    /**
     * Project being shown, set from the intent extra, the network response or a booking result.
     * With only an ID it stays null until getGoodsDetail succeeds, and the click handlers return
     * early while it is null.
     */
    private ProjectBean mProjectBean;
    /**
     * ID from the PROJECT_ID extra; onCreate uses it only when no bean was passed.
     */
    private String mProjectIdFromUri;
    /**
     * Project type; "car_half_price" and "house_half_price" switch the titles, the button text and
     * the booking target to the goods variant.
     */
    private String mProjectType;
    /**
     * Location read once in onCreate; startNavi reads the application's current location again
     * rather than this field.
     */
    private BDLocation mBDLocation;

    /**
     * Display width in pixels; the banner is made half as tall, so a 1080 px wide screen gives a
     * 540 px banner.
     */
    private int screenWidth;
    /**
     * Created in initViews and started by updateView only when the project has content.
     */
    private Thread loadContentThread;

    // 百度地图搜索对象
    private GeoCoder mSearch = null;
    /**
     * Replaced with a new receiver on every resume and unregistered in onPause.
     */
    private SDKReceiver mReceiver;
    private CzbApplication application;

    /**
     * Created on the main thread by the field initializer, so handleMessage runs there; this is
     * the only place where the rendered content reaches mContentView, because views may only be
     * changed on the main thread.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CONTENT_LOAD_FINISH) {
                Spanned content = (Spanned) msg.getData().getCharSequence("content");
                mContentView.setText(content);
            }

        }
    };

    /**
     * Called by Html.fromHtml for each img source inside loadContentThread, so its blocking
     * network reads stay off the main thread.
     */
    private Html.ImageGetter  imgGetter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail_native);

        // 更新当前位置信息
        application = (CzbApplication) getApplication();
        // Refreshes the location held by the application, which startNavi later reads as the route
        // start.
        application.refreshCurrentLocation();


        // Must run first: it reads the intent into mProjectBean or mProjectIdFromUri and finds the
        // views that updateView fills.
        initViews();
        mBDLocation = ((CzbApplication) getApplication()).getCurrentLocation();

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        // The listener must be in place before handleNavigation calls geocode, because navigation
        // starts only from its callback.
        mSearch.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);


        // A passed bean is shown at once; with only an ID, the view is filled when the network
        // response arrives. If initViews rejected the intent, both are null and nothing loads.
        if (mProjectBean != null) {
            updateView();
        } else if (mProjectIdFromUri != null) {
            getGoodsDetail(mProjectIdFromUri);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful booking result is handled; a cancelled booking leaves this screen as
        // it was.
        if (RC_BOOK_PROJECT == requestCode && RESULT_OK == resultCode) {
            if (null != data) {
                ProjectBean bean = data.getParcelableExtra("extra_data");
                if (bean != null) {
                    mProjectBean = bean;
                    Bundle args = new Bundle();
                    args.putParcelable("extra_data", mProjectBean);
                    // Passes the updated bean on through the base activity's finish(int, Bundle),
                    // under the same "extra_data" key and with the same result code.
                    finish(resultCode, args);
                }
            }
        }
    }

    /**
     * Handles the title bar, phone and booking buttons; the address and distance views have their
     * own listeners set in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                finish();
                break;

            case R.id.btn_titlebar_right:
                if (mProjectBean != null) {
                    // Sharing needs a cached base URL. When none is cached, a QR-code request is
                    // started and the user is asked to try again, so the first tap may only show a
                    // toast.
                    String url = ShareUtils.getCachedURL(this);
                    if (null == url) {
                        ShareUtils.requestQRCode(null, this);
                        showShortToast("请稍后尝试");
                        break;
                    }

                    // Builds the share link from the cached URL, the project ID and the fixed type
                    // "activity".
                    url = ShareUtils.getShareDetailUrl(url, mProjectBean.getProject_id(), "activity");
                    ShareUtils.showShare(this, getString(R.string.share_qrcode),
                            mProjectBean.getProject_name(), url, "http://cdn.example/image/view/app_icons/APP_ICON_ID/120");
                }
                break;

            case R.id.ib_project_detail_phone:
                if (mProjectBean == null) {
                    break;
                }
                // The phone string goes unchanged to PublicUtils.makePhoneCall.
                String phone = mProjectBean.getProject_phone();
                PublicUtils.makePhoneCall(phone, this);
                break;

            case R.id.btn_project_detail_register:
                if (mProjectBean == null) {
                    break;
                }
                Intent intent;
                // Half-price car and house items open the purchase screen and every other type
                // opens the activity booking screen; both receive the bean and report back through
                // onActivityResult.
                if ("car_half_price".equals(mProjectType) || "house_half_price".equals(mProjectType)) {
                    intent = new Intent(this, CarBuyActivity.class);

                } else {
                    intent = new Intent(this, MemberActivityBookActivity.class);
                }
                intent.putExtra("extra_data", mProjectBean);
                startActivityForResult(intent, RC_BOOK_PROJECT);
                break;

            default:
                break;
        }
    }

    private void initViews() {
        Intent intent = getIntent();
        if (intent == null) {
            showShortToast(R.string.str_app_error);
            finish();
        } else {
            // When both extras are present, the parcelable bean wins over PROJECT_ID.
            if (intent.hasExtra("extra_data")) {
                mProjectBean = intent.getParcelableExtra("extra_data");
                if (mProjectBean == null) {
                    showShortToast(R.string.str_app_error);
                    finish();
                    return;
                }
                // For a passed bean the type is known here; on the ID path the getGoodsDetail
                // callback sets it.
                mProjectType = mProjectBean.getProject_type();
            } else if (intent.hasExtra(PROJECT_ID)) {
                mProjectIdFromUri = intent.getStringExtra(PROJECT_ID);
            } else {
                showShortToast(R.string.str_app_error);
                finish();
                return;
            }

            mTitleBar = (TitleBar) findViewById(R.id.tb_project_detail);
            mTitleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
            mTitleBar.setRightButton(R.drawable.ic_title_share, this);
            mTitleBar.setTitleTextColor(R.color.color_text_black);

            mBannerView = (ImageView) findViewById(R.id.iv_project_detail_image);
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
            // Keeps any params from the layout and only overrides the height, so the banner is
            // half the screen width tall either way.
            if (lp != null) {
                lp.height = screenWidth / 2;
            } else {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenWidth / 2);
            }
            mBannerView.setLayoutParams(lp);

            mTitle = (TextView) findViewById(R.id.tv_project_detail_title);
            mTime = (TextView) findViewById(R.id.tv_project_detail_time);
            mBtnBook = (Button) findViewById(R.id.btn_project_detail_register);
            mBtnBook.setOnClickListener(this);
            mAmountView = (TextView) findViewById(R.id.tv_project_detail_amount);
            mRatingBar = (RatingBar) findViewById(R.id.rb_project_detail_grade);
            mAddress = (TextView) findViewById(R.id.tv_project_detail_address);
            // The address and the distance both start navigation to the project address.
            mAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mProjectBean == null) {
                        return;
                    }
                    handleNavigation(mProjectBean.getProject_address());
                }
            });
            mDistance = (TextView) findViewById(R.id.tv_project_detail_distance);
            mDistance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mProjectBean == null) {
                        return;
                    }
                    handleNavigation(mProjectBean.getProject_address());
                }
            });

            findViewById(R.id.ib_project_detail_phone).setOnClickListener(this);


            imgGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // Any failure, such as a bad URL, a network error or an image that can't be
                    // decoded, returns null instead of throwing, so one bad image does not stop
                    // the rest of the content.
                    Drawable drawable = null;
                    try {
                        // Skips the network fetch once the screen is closing.
                        if (isFinishing()) {
                            return null;
                        }
                        URL url = new URL(source);
                        InputStream ins = (InputStream) url.getContent();
                        drawable = Drawable.createFromStream(ins, "src");
                        ins.close();
                        // Without bounds the drawable would be drawn at zero size, so the image's
                        // own pixel size is used. A null result from createFromStream throws here
                        // and ends in the catch.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    } catch (Exception e) {
                        return null;
                    }
                    return drawable;
                }
            };

            loadContentThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Parses the content twice: the first pass unescapes it to markup, so
                    // "&lt;b&gt;x&lt;/b&gt;" becomes "<b>x</b>", and the second pass below turns
                    // that markup into styled text with images.
                    String htmlContenet = Html.fromHtml(mProjectBean.getProject_content()).toString();
                    // Checked between the slow steps so that a closed screen posts no message.
                    if (isFinishing())
                        return;
                    Spanned spanned = Html.fromHtml(htmlContenet, imgGetter, null);
                    if (isFinishing()){
                        return;
                    }
                    Message msg = new Message();
                    msg.what = CONTENT_LOAD_FINISH;
                    Bundle bun = new Bundle();
                    bun.putCharSequence("content",spanned);
                    msg.setData(bun);
                    // Posts to mHandle, which sets the text on the main thread.
                    mHandle.sendMessage(msg);
                }
            });



            mContentView = (TextView) findViewById(R.id.tv_project_detail_content);
        }

    }

    private void updateView() {
        if ("car_half_price".equals(mProjectType) || "house_half_price".equals(mProjectType)) {
            mTitleBar.setTitleText(getString(R.string.str_goods_info_title));
            ((TextView) findViewById(R.id.tv_project_info_detailed_title)).setText(R.string.str_goods_store_info);
            ((TextView) findViewById(R.id.tv_project_info_title)).setText(R.string.str_goods_info);

        } else {
            mTitleBar.setTitleText(getString(R.string.str_activity_detail));
        }

        // Picasso loads the banner in the background and shows the logo until the image arrives.
        Picasso.with(this)
                .load(mProjectBean.getProject_pic())
                .placeholder(R.drawable.logo_full)
                .into(mBannerView);

        mTitle.setText(mProjectBean.getProject_name());
        String startTime = mProjectBean.getProject_start_time();
        String endTime = mProjectBean.getProject_end_time();
        // Start and end are epoch seconds stored as strings, multiplied by 1000 for Date and shown
        // as month.day; a null end leaves that side blank, giving "start-". A non-numeric value
        // throws NumberFormatException.
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
        Date date;
        String strStart = "";
        String strEnd = "";
        if (startTime != null) {
            date = new Date(Long.parseLong(startTime) * 1000);
            strStart = sdf.format(date);
        }
        if (endTime != null) {
            date = new Date(Long.parseLong(endTime) * 1000);
            strEnd = sdf.format(date);
        }

        mTime.setText(getString(R.string.str_activity_register_time) + strStart + "-" + strEnd);

        if ("car_half_price".equals(mProjectType) || "house_half_price".equals(mProjectType)) {
            mBtnBook.setText(getString(R.string.str_goods_buy));
        }

        // An allow_apply value of 0 hides the booking button; any other value leaves it as it is.
        if (mProjectBean.getAllow_apply() == 0) {
            mBtnBook.setVisibility(View.GONE);
        }

        if ("car_half_price".equals(mProjectType) || "house_half_price".equals(mProjectType)) {
            mAmountView.setText(PublicUtils.getThousandFormatString(mProjectBean.getProject_price(), false));

        } else {
            mAmountView.setText(PublicUtils.getThousandFormatString(mProjectBean.getProject_price(), false));
        }

        // The star value must parse as a float for the bar, and it is also shown as text with a
        // suffix.
        mRatingBar.setRating(Float.parseFloat(mProjectBean.getProject_star()));
        ((TextView) findViewById(R.id.tv_project_detail_grade)).setText(mProjectBean.getProject_star() + "分");
        ((TextView) findViewById(R.id.tv_project_detail_count)).setText("人数"
                + mProjectBean.getApply_count() + "/" + mProjectBean.getProject_limit_person());

        ((TextView) findViewById(R.id.tv_project_detail_desc)).setText(mProjectBean.getProject_desc());
        mAddress.setText(mProjectBean.getProject_address());
        mDistance.setText(mProjectBean.getRange());

        // Content is rendered only when present; otherwise mContentView keeps its text from the
        // layout.
        if (mProjectBean.getProject_content() != null) {
            loadContentThread.start();
        }

    }

    /**
     * 加载商品信息
     */
    private void getGoodsDetail(String goodsId) {
        // Each request carries a timestamp, a token derived from that timestamp and the current
        // member key.
        long timestamp = PublicUtils.getCurrentTimestamp();
        BaseReq reqParam = new BaseReq(timestamp, PublicUtils.getToken(timestamp),
                MemberInfoManager.getInstance().getCurrentMemberKey());

        // The task is tracked through the base activity's addTask and is removed again on cancel
        // or on result.
        HttpAsyncTask<GetProjectDetailResp> httpTask = new HttpAsyncTask<>();
        String url = "https://app.example//m/index.php?act=activity&op=detail&project_id=" + goodsId;
        httpTask.execute(url, reqParam, GetProjectDetailResp.class,
                new HttpAsyncTask.Callback<GetProjectDetailResp>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, GetProjectDetailResp result) {
                        removeTask(task);
                        // Checks run in order: null result, missing data, an error or missing
                        // detail, then success. Only a complete detail updates the view; the other
                        // paths either toast their own message or fall through to the generic
                        // failure toast.
                        if (result == null) {
                            showShortToast("获取商品信息失败");
                            return;
                        }

                        GetProjectDetailResp.GetProjectDetailData data = result.getDatas();
                        if (data == null) {
                            // When data is missing and the message is empty, control falls through
                            // to the generic toast at the end.
                            if (!StringUtils.isEmpty(result.getMsg())) {
                                showShortToast(result.getMsg());
                                return;
                            }

                        } else if (!StringUtils.isEmpty(data.getError()) || data.getDetail() == null) {
                            if (!StringUtils.isEmpty(data.getError())) {
                                showShortToast(data.getError());
                                return;
                            }
                        } else {

                            // Sets both the bean and the type before updateView, because
                            // updateView reads mProjectType.
                            mProjectBean = data.getDetail();
                            if (mProjectBean != null) {
                                mProjectType = mProjectBean.getProject_type();
                            }

                            updateView();
                            return;
                        }
                        showShortToast("获取商品信息失败");
                    }
                });
        addTask(httpTask.getTask());
    }

    /**
     * @param data 地点信息
     * @see 处理地址，调用地图导航
     */
    private void handleNavigation(String data) {
        try {
            if (!StringUtils.isEmpty(data)) {
                // Stored so that the geocode callback uses the same text as the navigation end
                // name.
                distName = data;
                // Takes the city from a province-city address: "A省B市C区" gives "B市C区" and then
                // "B市". Without "省", indexOf returns -1, so the whole string is kept; without "市",
                // the city comes out empty and the fixed default city below is used.
                String cityStrTemp = distName.substring(distName.indexOf("省") + 1);
                String city = cityStrTemp.substring(0, cityStrTemp.indexOf("市") + 1);
                if (StringUtils.isEmpty(city)) {
                    city = "广州市";
                } else {
                    // Drops everything up to the last "-", so "X - B市" gives "B市".
                    city = city.substring(city.lastIndexOf("-") + 1).trim();
                }

                Log.d(TAG, "目标地址所在城市：" + city);
                // Geocoding runs asynchronously; mOnGetGeoCoderResultListener receives the result
                // and starts navigation.
                mSearch.geocode(new GeoCodeOption().city(city).address(distName));
            } else {
                showShortToast("地址信息有误");
            }
        } catch (Exception e) {
            Log.e(TAG, "navigation error", e);
            showShortToast("导航失败");
        }
    }

    // ------------------------- 百度地图 -------------------------------
    private void registerBaiduSDKBroadcast() {
        // These actions match the ones that SDKReceiver handles.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
    }

    /**
     * 启动百度地图的导航功能
     */
    public void startNavi(String startName, String endName, double endLatitude, double endLongitude) {
        // Without a current location, the method does nothing and shows no message.
        BDLocation location = application.getCurrentLocation();
        if (location != null) {
            LatLng pt1 = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng pt2 = new LatLng(endLatitude, endLongitude);
            NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2).
                    startName(startName).endName(endName);
            try {
                BaiduMapNavigation.openBaiduMapNavi(para, this);
            } catch (BaiduMapAppNotSupportNaviException e) {
                Log.e(TAG, "尚未安装百度地图app或app版本过低", e);
                showInstallBaiduMapDialog();
            }

        }
    }

    public void showInstallBaiduMapDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // OpenClientUtil takes the user to the latest Baidu Map app.
                OpenClientUtil.getLatestBaiduMapApp(ProjectDetailNativeActivity.this);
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

    /**
     * 百度地图一些参数
     */
    private String originName = "";
    /**
     * Set by handleNavigation before geocoding and read as the end name when the geocode result
     * arrives.
     */
    private String distName = "";

    /**
     * 地理编码结果监听
     */
    private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // A null result or any error code ends with a toast; otherwise the coordinates become
            // the navigation end point.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showShortToast("抱歉，未能找到结果");

            } else {
                String strInfo = String.format("纬度：%f 经度：%f",
                        result.getLocation().latitude, result.getLocation().longitude);
                Log.d(TAG, strInfo);
                startNavi(originName, distName, result.getLocation().latitude, result.getLocation().longitude);
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // On success it only logs the address.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showShortToast("抱歉，未能定位到商家地址");

            } else {
                Log.d(TAG, result.getAddress());
            }
        }
    };

    /**
     * 百度SDK校验结果广播接收者
     */
    public class SDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared against the three actions registered in
            // registerBaiduSDKBroadcast.
            String s = intent.getAction();
            Log.d(TAG, "action: " + s);
            if (s.equals("permission check error")) {
                // The error code defaults to 0 when the extra is absent.
                showShortToast("key 验证出错! 错误码 :" + intent.getIntExtra("error_code", 0)
                        + " ; 请在 AndroidManifest.xml 文件中检查 key 设置");

            } else if (s.equals("permission check ok")) {
                showShortToast("key 验证成功! 功能可以正常使用");

            } else if (s.equals("network error")) {
                showShortToast("网络出错");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder created in onCreate.
        if (mSearch != null) {
            mSearch.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so SDK broadcasts are handled only while the
        // screen is in the foreground.
        registerBaiduSDKBroadcast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

}
