/*
 * Shows a project's introduction page in a WebView and lets that page call back into the app
 * through a JavaScript bridge to get the user's name and key, open the phone dialer and start
 * driving navigation. A navigation request passes from the page's JSON to handleNavigation, which
 * stores the origin and destination names and asks the map SDK's GeoCoder for the destination's
 * coordinates. The asynchronous result reaches startNavi, which pairs those coordinates with the
 * application's current location and opens navigation in the external map app, or offers to
 * install that app when it cannot. The GeoCoder and an SDK-status broadcast receiver are created
 * in onCreate and released in onDestroy.
 */
package com.meltazo.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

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
import com.meltazo.bean.MemberInfo;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼盘简介页面
 */
public class HouseIntroActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mPbLoadProgress;

    /**
     * Listens for map SDK key-check and network broadcasts; it is registered in onCreate and must
     * be unregistered in onDestroy.
     */
    private SDKReceiver mReceiver;
    private String name;

    /**
     * Created in onCreate after the page has started loading, and destroyed in onDestroy.
     */
    private GeoCoder mSearch = null; // 地址解析搜索引擎

    /**
     * Both names are set by handleNavigation just before a geocode request, so the asynchronous
     * result callback can pass them to startNavi; a newer request overwrites them.
     */
    private String originName = ""; // 起点地址（名称）
    private String distName = ""; // 终点地址（名称）

    private String projectId;
    private CzbApplication application;
    /**
     * Host of the page URL built in initView; isAppPage compares against it to decide whether the
     * bridge may expose member data.
     */
    private String mPageHost;

    private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // A null result or any error code ends the flow with a toast, so navigation starts
            // only when coordinates are known.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showShortToast("抱歉，未能找到结果");
            } else {
                // These are the coordinates of the destination address sent in GeoCodeOption; the
                // names come from the fields stored when that request was made.
                String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
                Log.d(TAG, strInfo);
                // 启动导航
                startNavi(originName, distName, result.getLocation().latitude, result.getLocation().longitude);
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Only logs the resolved address; a reverse lookup never leads to navigation.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showShortToast("抱歉，未能定位到商家地址");
            } else {
                String strInfo = result.getAddress();
                Log.d(TAG, strInfo);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_intro_full);

        initView();

        registerBaiduSDKBroadcast();

        // Asks for a fresh location so that startNavi, which later reads
        // application.getCurrentLocation(), has one to use; if none is available then, startNavi
        // shows a retry toast.
        application = (CzbApplication) getApplication();
        // 刷新定位信息
        application.refreshCurrentLocation();

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        // Geocode results arrive through this listener, not as a return value of geocode().
        mSearch.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                // The title-bar back button steps back through the WebView history first and
                // closes the activity only when there is no earlier page.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;

            case R.id.btn_house_apply:
                // Opens the native project detail screen with the project id this activity
                // received in its intent.
                Intent intent = new Intent(HouseIntroActivity.this, ProjectDetailNativeActivity.class);
                intent.putExtra("name", name);
                intent.putExtra(ProjectDetailNativeActivity.PROJECT_ID, projectId);
                startActivity(intent);
                break;
        }
    }

    private void initView() {

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_house_intro);
        // The id comes from the launching intent's "id" extra and goes into the query unchecked; a
        // missing extra is concatenated as the text null.
        projectId = getIntent().getStringExtra("id");
        String url = "https://app.example//m/index.php?act=activity&op=view&project_id=" + projectId;
        // Recorded before anything loads, so every later page URL can be compared with it in
        // isAppPage.
        mPageHost = Uri.parse(url).getHost();
        titleBar.setTitleText(getString(R.string.str_house_intro));
        titleBar.setLeftButtonWithText(R.drawable.ic_title_back, 0, R.string.str_back, this);

        Button btn_house_apply = (Button) findViewById(R.id.btn_house_apply);
        btn_house_apply.setOnClickListener(this);

        mPbLoadProgress = (ProgressBar) findViewById(R.id.pb_house_load_progress);
        mWebView = (WebView) findViewById(R.id.wv_house_detail_page);
        settingWebView(mWebView);

        long t = PublicUtils.getCurrentTimestamp();
        // Appends a timestamp, the current member key and a token computed from that same
        // timestamp t.
        mWebView.loadUrl(StringUtils.isEmpty(url) ? "http://app.example//m/index.php?act=fund" : url + "&t=" + t + "&key=" + MemberInfoManager.getInstance().getCurrentMemberKey() + "&token=" + PublicUtils.getToken(t));

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void settingWebView(WebView webView) {
        // Applied to the main view and to every popup view made in onCreateWindow, so each window
        // gets its own bridge and clients.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 可用JS
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        // Allowing multiple windows, together with the next setting, routes script window.open
        // calls to CusWebChromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true); // 大视野
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 适应屏幕

        UserInterface userInterface = new UserInterface();
        // Scripts reach this object under the name android_userInterface; the same instance goes
        // to the WebViewClient so it can record the current page URL.
        webView.addJavascriptInterface(userInterface, "android_userInterface");

        webView.setWebChromeClient(new CusWebChromeClient());
        webView.setWebViewClient(new CusWebViewClient(userInterface));
    }

    private boolean isAppPage(String url) {
        // With no URL yet (before the first onPageStarted) or no reference host, the page counts
        // as foreign.
        if (url == null || mPageHost == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // Only hosts are compared, ignoring case; scheme, port and path are ignored, so an http
        // page on the same host also matches.
        return host != null && host.equalsIgnoreCase(mPageHost);
    }


    private final class UserInterface {
        public static final String ORIGIN_KEY = "origin";
        public static final String DIST_KEY = "dist";

        /**
         * Member info and key are read once, when the bridge is created, not on each call.
         */
        private MemberInfo mmMemberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
        private String mmKey = MemberInfoManager.getInstance().getCurrentMemberKey();
        /**
         * Written on the UI thread by onPageStarted and read by bridge methods, which WebView
         * calls on its own thread, hence volatile.
         */
        private volatile String mmPageUrl;

        @JavascriptInterface
        public String getUserKey() {
            // Name and key are blanked unless the current page is on the app's host, so a page on
            // any other host receives an object with both values empty.
            boolean appPage = isAppPage(mmPageUrl);
            String name = (!appPage || mmMemberInfo == null) ? "" : (StringUtils.isEmpty(mmMemberInfo.getMember_name()) ? "" : mmMemberInfo
                    .getMember_name());
            String key = (!appPage || StringUtils.isEmpty(mmKey) ? "" : mmKey);

            JSONObject userInfo = new JSONObject();
            // On JSONException the object built so far is still returned.
            try {
                userInfo.putOpt("name", name);
                userInfo.putOpt("key", key);
            } catch (JSONException e) {
                Log.e(TAG, "call getUserKey error", e);
            }
            return userInfo.toString();
        }

        /**
         * 电话拨号
         *
         * @param data 电话号码
         */
        @JavascriptInterface
        public String phoneCall(String data) {
            if (StringUtils.isEmpty(data)) {
                showShortToast("电话号码信息有误");
            } else if (!StringUtils.isEmpty(data)) {
                // For example, 12345 becomes tel:12345 while tel:12345 is used unchanged;
                // ACTION_DIAL only fills in the dialer and does not place the call.
                Uri uri = Uri.parse(data.startsWith("tel") ? data : "tel:" + data);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }

            // Returns an empty string in every case, so the page always gets a value back.
            return "";
        }

        /**
         * 导航
         *
         * @param data JSON对象{"origin":"起点地址", "dist":"目标地址"}
         */
        @JavascriptInterface
        public String navigation(String data) {
            if (StringUtils.isEmpty(data)) {
                showShortToast("地址信息有误");
            } else {
                Log.d(TAG, "navigation(" + data + ")");
                // Parsing and the geocode request run here on the bridge thread; the result comes
                // back through mOnGetGeoCoderResultListener.
                handleNavigation(data);
            }
            return "";
        }
    }

    private void handleNavigation(String data) {
        try {
            // getString throws JSONException when origin or dist is missing, and that case is only
            // logged, with no toast.
            JSONObject jsonObject = new JSONObject(data);
            String originName = jsonObject.getString(UserInterface.ORIGIN_KEY);
            String distName = jsonObject.getString(UserInterface.DIST_KEY);
            if (!StringUtils.isEmpty(distName)) {
                // Stored before the request is sent because the result callback reads these
                // fields.
                this.originName = originName;
                this.distName = distName;

                // 提取出城市
                String cityStrTemp = distName.substring(distName.indexOf("省") + 1);
                String city = cityStrTemp.substring(0, cityStrTemp.indexOf("市") + 1);
                if (StringUtils.isEmpty(city)) {
                    city = "广州市";
                } else {
                    // Keeps only the part after the last hyphen, trimmed; 甲省-乙市丙路 first yields -乙市
                    // and then 乙市.
                    city = city.substring(city.lastIndexOf("-") + 1).trim();
                }

                Log.d(TAG, "目标地址所在城市：" + city);
                // 获取终点地址坐标
                mSearch.geocode(new GeoCodeOption().city(city).address(distName));
            } else {
                showShortToast("地址信息有误");
            }
        } catch (JSONException e) {
            Log.e(TAG, "navigation JSONException", e);
        } catch (Exception e) {
            Log.e(TAG, "navigation error", e);
            showShortToast("导航失败");
        }
    }

    private class CusWebViewClient extends WebViewClient {

        private final UserInterface mmUserInterface;

        CusWebViewClient(UserInterface userInterface) {
            mmUserInterface = userInterface;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link, on any host, loads in this same WebView; returning true tells WebView
            // the load was handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the URL before the new page's scripts run, so bridge calls from that page
            // are checked against its host.
            mmUserInterface.mmPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; no error is ever allowed to proceed.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

    private class CusWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar shows while progress is below 100 and hides at 100.
            mPbLoadProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            mPbLoadProgress.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        // 本方法关键解决webview后续弹窗问题，后续窗口直接加载在当前webview上
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Each popup gets its own WebView, set up like the main one and stacked inside the
            // opening view.
            WebView mmChildView = new WebView(HouseIntroActivity.this);
            settingWebView(mmChildView);

            view.addView(mmChildView);
            // Handing the new view over through the transport and sending the message lets WebView
            // load the popup into it; returning true confirms that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mmChildView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // The main WebView is never removed here; only a popup that has a parent view is
            // detached and destroyed.
            if (window != mWebView && window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
                window.destroy();
            }
        }
    }


    /*
     * 构造广播监听类，监听SDK key验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            Log.d(TAG, "action: " + s);
            // Actions are matched by exact string against the three added in
            // registerBaiduSDKBroadcast.
            if (s.equals("permission check error")) {
                // error_code reads as 0 when the broadcast carries none.
                showShortToast("key 验证出错! 错误码 :" + intent.getIntExtra("error_code", 0)
                        + " ; 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (s.equals("permission check ok")) {
                showShortToast("key 验证成功! 功能可以正常使用");
            } else if (s.equals("network error")) {
                showShortToast("网络出错");
            }
        }
    }

    private void registerBaiduSDKBroadcast() {
        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        // Registered on this activity's context; onDestroy unregisters it, because the inner
        // receiver holds a reference to the activity.
        registerReceiver(mReceiver, iFilter);
    }

    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the debuggable bit in the application flags; any exception yields false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 启动GPS导航
     */
    public void startNavi(String startName, String endName, double endLat, double endLng) {
        // 获取当前位置
        BDLocation location = application.getCurrentLocation();
        // Without a current position nothing is launched and the user is asked to retry.
        if (location != null) {
            LatLng pt1 = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng pt2 = new LatLng(endLat, endLng);

            // 构建 导航参数
            NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2).startName(startName)
                    .endName(endName);

            // The route goes to the external map app; when that app is missing or too old the call
            // throws, and the install dialog is shown instead.
            try {
                BaiduMapNavigation.openBaiduMapNavi(para, HouseIntroActivity.this);

            } catch (BaiduMapAppNotSupportNaviException e) {
                Log.e(TAG, "尚未安装百度地图app或app版本过低", e);
                showInstallBaiduMapDialog();
            }
        } else {
            showShortToast("未能获取当前位置，请稍后重试");
        }
    }

    public void showInstallBaiduMapDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");

        // Only confirming leads to getting the map app; cancelling just closes the dialog.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(HouseIntroActivity.this);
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
        // Releases what onCreate acquired: the SDK receiver and the GeoCoder instance.
        super.onDestroy();

        // 注销SDK广播监听者
        unregisterReceiver(mReceiver);
        // 释放地理编码检索实例
        mSearch.destroy();
    }
}
