/*
 * Shows a project's detail page in a WebView and lets the user book it, while a JavaScript bridge
 * lets that page ask for the member's name and key, dial a number, or start map navigation.
 * onCreate reads the ProjectBean from the launching Intent in initViews, sets up the title bar,
 * book button and WebView, then registers for SDK broadcasts, refreshes the app's location and
 * creates a GeoCoder. Navigation runs from the page's navigation call through handleNavigation,
 * which stores the origin and destination names and geocodes the destination; the geocode listener
 * then calls startNavi with those stored names. mPageHost is written by the WebView client and
 * read by the bridge to decide whether to hand out member data. A successful booking result is
 * passed back to this activity's caller.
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
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.ProjectBean;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * 文件描述：项目详情页面
 */
public class ProjectDetailActivity extends BaseActivity {
	
	/**
	 * Int extra read into mType: TYPE_APPLY sends booking to MemberActivityBookActivity,
	 * TYPE_REVIEW hides the book button, and any other value, including the default 0, books
	 * through ProjectBookActivity.
	 */
	public static final String TYPE_KEY = "type";
	public static final int TYPE_APPLY = 1;
	public static final int TYPE_REVIEW = 2;
	
	/**
	 * One request code for both booking screens, so onActivityResult handles a result from either.
	 */
	private static final int RC_BOOK_PROJECT = 100;
	
	/**
	 * The project id is appended directly after the trailing "=" in initViews.
	 */
	private static final String PROJECT_VIEW_URL = "https://app.example//m/index.php?act=activity&op=view&project_id=";
	/**
	 * Host of the project URL, computed once; isProjectPageLoaded compares it case-insensitively
	 * with mPageHost before member data is given to page scripts.
	 */
	private static final String PROJECT_VIEW_HOST = Uri.parse(PROJECT_VIEW_URL).getHost();
	
	// 当前主框架页面所在的主机名
	private volatile String mPageHost;
	
	private WebView mWebView;
	private ProgressBar mPbLoadProgress;
	/**
	 * Set in initViews from the TYPE_KEY extra; 0 when the extra is absent.
	 */
	private int mType;
	
	private ProjectBean mProjectBean;
	
	// 导航定位相关字段
	private GeoCoder mSearch = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so both must stay paired.
	 */
	private SDKReceiver mReceiver;
	private CzbApplication application;
	/**
	 * originName and distName hold the names from the latest navigation request until the
	 * asynchronous geocode result arrives and passes them to startNavi.
	 */
	private String originName = "";
	private String distName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_project_detail);
	    
	    // 初始化数据
		initViews();
		
		// 注册 SDK 广播监听者
		registerBaiduSDKBroadcast();
		
		// initViews may already have called finish, yet onCreate still registers the receiver and
		// creates the GeoCoder, which lets onDestroy release both unconditionally; startNavi later
		// reads the location refreshed here.
		application = (CzbApplication)getApplication();
        // 定位，动态更新当前位置
        application.refreshCurrentLocation();
		
		// 初始化地址查询
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
	}
	
	/**
	 * The system back key always closes the screen, unlike the title-bar back button, which first
	 * walks the WebView history.
	 */
	@Override
	public void onBackPressed() {
	    // 按下系统返回键，则直接返回
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a booking result with RESULT_OK and data is handled; the returned bean replaces
		// mProjectBean and is sent on under the same "extra_data" key, while a null bean leaves
		// the screen open.
		if(RC_BOOK_PROJECT == requestCode && RESULT_OK == resultCode && null != data) {
			ProjectBean projectBean = data.getParcelableExtra("extra_data");
			if(null != projectBean) {
				mProjectBean = projectBean;
				Bundle bundle = new Bundle();
				bundle.putParcelable("extra_data", mProjectBean);
				finish(resultCode, bundle);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_project_detail_book_now: // 立即预约
			// The same extra key and request code are used for both booking screens; only the
			// target activity depends on mType.
			if(TYPE_APPLY == mType) {
				Intent intent = new Intent(ProjectDetailActivity.this, MemberActivityBookActivity.class);
				intent.putExtra("extra_data", mProjectBean);
				startActivityForResult(intent, RC_BOOK_PROJECT);
			} else {
				Intent intent = new Intent(ProjectDetailActivity.this, ProjectBookActivity.class);
				intent.putExtra("extra_data", mProjectBean);
	    		startActivityForResult(intent, RC_BOOK_PROJECT);
			}
    		break;
		case R.id.btn_titlebar_left: // 返回
			// mWebView stays null when initViews finished early, hence the null check before
			// consulting its history.
			if (null != mWebView && mWebView.canGoBack()) {
			    // 如果存在返回记录，则返回到前一页
				mWebView.goBack(); 
			} else {
				finish();
			}
			break;
		case R.id.btn_titlebar_left2: // 关闭
			finish();
			break;
		}
    }
	
	/**
	 *  
	 *
	 * 功 能 描 述：初始化数据
	 *
	 * @return void
	 *
	 */
	private void initViews() {
	    // 从启动的 Intent 中获取扩展数据
		Intent intentData = getIntent();
    	// Each of the three failure paths shows the same error toast and finishes, leaving the
    	// title bar, button and WebView unset.
    	if(null == intentData) {
    		showShortToast(R.string.str_app_error);
    		finish();
    	} else if(!intentData.hasExtra("extra_data")) { 
    	    // 检查是否存在项目数据
    		showShortToast(R.string.str_app_error);
    		finish();
    	} else {
    		mProjectBean = intentData.getParcelableExtra("extra_data");
    		if(null == mProjectBean) { // 检查 bean 是否非空
    			showShortToast(R.string.str_app_error);
        		finish();
    		} else {
    		    // 初始化顶部标题栏
    			TitleBar titleBar = (TitleBar) findViewById(R.id.tb_project_detail);
    			titleBar.setLeftButtonWithText(
    					R.drawable.ic_title_back, 0, R.string.str_back, this);
    			titleBar.setLeftButton2WithText(0, R.string.str_close, this);
    			
    			// 根据项目类型，设置标题栏中间的内容
    			if("che".equalsIgnoreCase(mProjectBean.getProject_type())) {
    				titleBar.setTitleText(R.string.str_car_mall);
    			} else if("fang".equalsIgnoreCase(mProjectBean.getProject_type())) {
    				titleBar.setTitleText(R.string.str_house_mall);
    			} else if("baoxian".equals(mProjectBean.getProject_type())){
    			    titleBar.setTitleText(mProjectBean.getProject_name());
    			} else {
    				titleBar.setTitleText(mProjectBean.getProject_name());
    			}
    			
    			// 根据当前行为获取当前行为的类型 1:活动  2:预览
    			mType = getIntent().getIntExtra(TYPE_KEY, 0);
    			// 预览模式下隐藏立即预约按钮
    			if(TYPE_REVIEW == mType) {
    				Button btnBookNow = (Button) findViewById(R.id.btn_project_detail_book_now);
    				btnBookNow.setVisibility(View.GONE);
    			} else {
    				Button btnBookNow = (Button) findViewById(R.id.btn_project_detail_book_now);
    				btnBookNow.setOnClickListener(this);
    				// The check order matters: an insurance project keeps the consultation label
    				// even when project_state is 0; then state 0 disables the button; crowdfunding
    				// shows the minimum amount; otherwise TYPE_APPLY gets its own label and any
    				// other type keeps the layout's text.
    				if ("baoxian".equals(mProjectBean.getProject_type())) {
						btnBookNow.setText(R.string.str_pre_consultation);
					} else if(0 == mProjectBean.getProject_state()){
						// 如果当前项目是过期项目，禁用预约按钮
		    			btnBookNow.setEnabled(false); 
		    			btnBookNow.setText(R.string.str_project_over);
		    		} else if ("zongcou".equals(mProjectBean.getProject_type())){ // 众筹项目，按钮显示为支持
		    			// 显示起投金额
		    			TextView tvStartMoney = (TextView) findViewById(R.id.tv_support_min_money);
		    			tvStartMoney.setVisibility(View.VISIBLE);
		    			// The string resource is a format pattern filled with the project price.
		    			tvStartMoney.setText(String.format(getString(R.string.str_min_money_format), mProjectBean.getProject_price()));
		    			btnBookNow.setText(R.string.str_support);
		    		}else if(TYPE_APPLY == mType) { // 正常的活动预约
		    			btnBookNow.setText(R.string.str_apply_member_activity);
		    		}
    			}
    			
    			
    			mPbLoadProgress = (ProgressBar) findViewById(R.id.pb_project_load_progress);
    			mWebView = (WebView) findViewById(R.id.wv_project_view_web);
    			// Settings, bridge and clients are installed before loadUrl so they are in place
    			// when the page's scripts first run.
    			settingWebView(mWebView);
    			String url = PROJECT_VIEW_URL + mProjectBean.getProject_id();
    			mWebView.loadUrl(url);
    		}
    	}
	}
	
	/**
     * 
     * 功  能 描 述：设置指定 WebView 属性 
     *
     * @param webView
     * @return void
     *
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void settingWebView(WebView webView) {
    	// 获取关于WebView中的设置接口
	    WebSettings ws = webView.getSettings();
	    
	    // 设置是否让WebView支持使用JavaScript
	    ws.setJavaScriptEnabled(true); 
	    
	    // 设置是否以概览模式加载页面
	    ws.setLoadWithOverviewMode(true); 
	    
	    // 设置WebView是否支持缩放
	    ws.setSupportZoom(false); 
	    
	    // 设置WebView是否支持访问本地开放文件
	    ws.setAllowFileAccess(true); 
	    
	    // 设置WebView是否支持多窗口
	    ws.setSupportMultipleWindows(true);
	    
	    // 设置是否允许JavaScript自动打开窗口
	    ws.setJavaScriptCanOpenWindowsAutomatically(true);
	    
	    // 设置 WebView 不使用缓存
	    ws.setCacheMode(WebSettings.LOAD_NO_CACHE); 
	    
	    // Wide viewport together with overview mode makes the page fit the screen width at load.
	    ws.setUseWideViewPort(true); 
	    ws.setLoadWithOverviewMode(true);
	    ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); 
	    
	    // 设置供页面调用的 JS 接口
	    webView.addJavascriptInterface(new UserInterface(), "android_userInterface");
	    // 设置 ChromeClient 特权者进行操作
	    webView.setWebChromeClient(new CusWebChromeClient()); 
	    // 设置 ViewClient 操作者
	    webView.setWebViewClient(new CusWebViewClient());
    }
    
    /**
     * Bridge methods run on a WebView background thread while onPageStarted writes mPageHost on
     * the UI thread, so the volatile field is read once into a local; a null host or no match
     * returns false.
     */
    private boolean isProjectPageLoaded() {
    	String host = mPageHost;
    	return null != host && null != PROJECT_VIEW_HOST && PROJECT_VIEW_HOST.equalsIgnoreCase(host);
    }
    
    /**
     * 判断当前应用是否为可调试版本
     */
    public static boolean isApkDebugable(Context context) {
    	// Tests the FLAG_DEBUGGABLE bit of the application flags; any exception while reading them
    	// yields false.
    	boolean debuggable = false;
    	try {
    		ApplicationInfo info = context.getApplicationInfo();
    		if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
    			debuggable = true;
    		}
    	} catch (Exception e) {
    	}
    	return debuggable;
    }
    
    /**
     * Member info and key are captured once when the bridge is constructed, not re-read on each
     * call.
     */
    private final class UserInterface {
    	
    	public static final String ORIGIN_KEY = "origin";
    	public static final String DIST_KEY = "dist";
    	
    	private MemberInfo mmMemberInfo;
	    private String mmKey;
	   
		public UserInterface() {
			mmMemberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
			mmKey = MemberInfoManager.getInstance().getCurrentMemberKey();
		}
		
		/**
		 * 
		 * 功         能：获取用户个人信息
		 *
		 * @return
		 * @return String
		 *
		 * JSON 格式：{name:(可为空字符串), key:(可为空字符串)}
		 */
		@JavascriptInterface 
	    public String getUserKey() {
			// Both values come back empty unless the project page host is current, e.g. after the
			// frame moves to another host the result is {"name":"","key":""}.
			boolean projectPage = isProjectPageLoaded();
			String name = null == mmMemberInfo || !projectPage
					? ""
							: (StringUtils.isEmpty(mmMemberInfo.getMember_name())
									? ""
											: mmMemberInfo.getMember_name());
			String key = StringUtils.isEmpty(mmKey) || !projectPage ? "" : mmKey;
			JSONObject json = new JSONObject();
			try {
				json.putOpt("name", name);
				json.putOpt("key", key);
			} catch (JSONException e) {
				Log.e(TAG, "call getUserKey error", e);
			}
			
	    	// A JSON string is returned even if building it threw and was logged.
	    	return json.toString();
	    }
		
		/**
		 * 
		 * 功         能：拨打电话 
		 *
		 * @param data
		 * @return
		 * @return String
		 *
		 */
		@JavascriptInterface 
	    public String phoneCall(String data) {
			if(StringUtils.isEmpty(data)) {
				showShortToast("电话号码信息有误");
			} else if(!StringUtils.isEmpty(data)){
				// A bare number such as "12345" becomes "tel:12345", while input starting with
				// "tel" is used as is; ACTION_DIAL only opens the dialer with the number filled
				// in.
				Uri uri = Uri.parse(data.startsWith("tel")
						? data
								: "tel:"+data);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				ProjectDetailActivity.this.startActivity(intent);
			}
	    	return "";
	    }
		
		@JavascriptInterface
		public String navigation(String data) {
			// data is expected to be JSON with "origin" and "dist" keys, which handleNavigation
			// parses; the return value is always empty.
			if(StringUtils.isEmpty(data)) {
				showShortToast("地址信息有误");
			} else {
				Log.d(TAG, "navigation(" + data + ")");
				handleNavigation(data);
			}
			return "";
		}
    }


    private class CusWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded inside the same WebView; returning true tells WebView the app
			// has handled it.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load, so such pages never display.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The main WebView always sets the host; a child window keeps it only when its host
			// equals the current one and clears it otherwise, e.g. a popup opening another host
			// makes isProjectPageLoaded false.
			String host = null == url ? null : Uri.parse(url).getHost();
			mPageHost = view == mWebView || (null != host && host.equalsIgnoreCase(mPageHost)) ? host : null;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
    
    private class CusWebChromeClient extends WebChromeClient {

		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is visible while progress is below 100 and hidden at 100.
			mPbLoadProgress.setVisibility(newProgress < 100
					? View.VISIBLE
							: View.GONE);
			mPbLoadProgress.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		@Override 
		public boolean onCreateWindow(WebView view, boolean isDialog, 
				boolean isUserGesture, Message resultMsg) { 
			
			// The popup gets the same settings, its own bridge and both clients, and is added
			// inside the parent view; the transport hands it back to WebView, and sendToTarget is
			// what lets the new window load.
			WebView mChildView = new WebView(ProjectDetailActivity.this);
			settingWebView(mChildView);
			
			view.addView(mChildView);
			
			WebView.WebViewTransport trans = (WebView.WebViewTransport) resultMsg.obj; 
			trans.setWebView(mChildView); 
			resultMsg.sendToTarget(); 
			return true; 
		}
		
		@Override
		public void onCloseWindow(WebView window) {
			// Only child windows are removed from their parent and destroyed; the main WebView is
			// never torn down here.
			if (window != mWebView && window.getParent() instanceof ViewGroup) {
				((ViewGroup) window.getParent()).removeView(window);
				window.destroy();
			}
		}
    	
    }
    
    ////////////////////导航功能///////////////////////////
    
    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            Log.d(TAG, "action: " + s);
            // The action strings compared here must match the three added in
            // registerBaiduSDKBroadcast; any other action is only logged.
            if (s.equals("permission check error")) {
                // error_code is 0 when the broadcast carries no code.
                showShortToast("key 验证出错! 错误码 :" + intent.getIntExtra("error_code", 0) 
                		+ " ; 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (s.equals("permission check ok")) {
            	showShortToast("key 验证成功! 功能可以正常使用");
            } else if (s.equals("network error")) {
            	showShortToast("网络出错");
            }
        }
    }
    /**
     * 注册 SDK 广播监听者
     */
    private void registerBaiduSDKBroadcast() {
        // These three action strings must stay identical to those checked in
        // SDKReceiver.onReceive.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
    }
    
    
    private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
        
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // 输出反解得到的地址
            if (null == result || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showShortToast("抱歉，未能定位到商家地址");
            } else {
                Log.d(TAG, result.getAddress());
            }
        }
        
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // A successful geocode starts navigation to the found coordinates, using the names
            // stored by the latest handleNavigation call.
            if (null == result || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showShortToast("抱歉，未能找到结果");
            } else {
                // 输出正解得到的坐标
                String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude,
                        result.getLocation().longitude);
                Log.d(TAG, strInfo);
                // 开始导航
              startNavi(originName, distName, result.getLocation().latitude,
                      result.getLocation().longitude);
            }
        }
    };
    
    /**
     * 发起导航
     */
    public void startNavi(String startAddr, String endAddr, double endLat, double endLng) {
        // 根据起始地址与到达地址，发起导航
        // 获取当前位置
        BDLocation currentLoaction = application
                .getCurrentLocation();
        // Without a current location from the application nothing happens and no message is shown.
        if (currentLoaction != null) {
            LatLng startLatLng = new LatLng(
                    currentLoaction.getLatitude(),
                    currentLoaction.getLongitude());
            LatLng endLatLng = new LatLng(endLat, endLng);
            // 构建 导航参数
            NaviParaOption para = new NaviParaOption().startPoint(
                    startLatLng).endPoint(endLatLng).startName(startAddr)
                    .endName(endAddr);
            try {
                // Throws when the map app is missing or too old; the exception is caught and the
                // install prompt is shown.
                BaiduMapNavigation.openBaiduMapNavi(para, ProjectDetailActivity.this);
            } catch (BaiduMapAppNotSupportNaviException e) {
                Log.e(TAG, "尚未安装百度地图app或app版本过低", e);
                showInstallBaiduMapDialog();
            }
        }
    }
    
    /**
     * 没有安装了百度地图，提示是否安装百度地图框
     */
    public void showInstallBaiduMapDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDetailActivity.this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming dismisses the dialog and asks OpenClientUtil to get the latest map
                // app.
                OpenClientUtil.getLatestBaiduMapApp(ProjectDetailActivity.this);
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
    
    
    private void handleNavigation(String data) {
    	try {
			// getString throws JSONException when either key is missing; that case is only logged,
			// with no toast.
			JSONObject json = new JSONObject(data);
			String originName = json.getString(UserInterface.ORIGIN_KEY);
			String distName = json.getString(UserInterface.DIST_KEY);
			if(!StringUtils.isEmpty(distName)) {
				// 记录起始点名称与目标地点名称
				this.originName = originName;
				this.distName = distName;
				
				// 获取目标地址所在城市
				String cityStrTemp = distName.substring(distName.indexOf("省") + 1);
				// Cuts up to and including the first "市", so "广州市天河区" gives "广州市"; without "市" the
				// result is empty.
				String cityStr = cityStrTemp.substring(0, cityStrTemp.indexOf("市") + 1);
				if(StringUtils.isEmpty(cityStr)) {
					// An empty city falls back to this fixed city name for the geocode search.
					cityStr = "广州市";
				} else {
					// Keeps the part after the last "-" and trims it, e.g. "A - 广州市" gives "广州市".
					cityStr = cityStr.substring(cityStr.lastIndexOf("-") + 1).trim();
				}
				Log.d(TAG, "目标地址所在城市：" + cityStr);
				
				// 发起地址搜索
				mSearch.geocode(new GeoCodeOption().city(cityStr).address(distName));
			} else {
				showShortToast("地址信息有误");
			}
		} catch (JSONException e) {
			Log.e(TAG, "navigation JSONException", e);
		} catch (Exception e) {
			// Any other failure, such as a parsing problem in the city extraction, is logged and
			// reported with a toast.
			Log.e(TAG, "navigation error", e);
			showShortToast("导航失败");
		}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver and GeoCoder were created in onCreate even when initViews finished early,
        // so both are released here.
        unregisterReceiver(mReceiver);
        mSearch.destroy();
    }
}
