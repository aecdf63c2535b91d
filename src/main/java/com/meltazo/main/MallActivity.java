/*
 * Shows a web page in a WebView. The URL and title come from the launching intent. The title bar's
 * back button steps back through WebView history, and its close button exits. settingWebView sets
 * up the main view and every pop-up window the page opens. Each of these views gets its own
 * UserInterface object, exposed to JavaScript, which returns the stored member name and key.
 * CusWebViewClient records each page URL that starts loading in that object. getUserKey checks
 * that recorded URL against the entry host before handing any credentials back.
 */
package com.meltazo.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cybezo.R;
import com.meltazo.entity.DataForLogin;
import com.meltazo.entity.Member_info;
import com.meltazo.entity.ResultForLogin;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class MallActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mPbLoadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mall);

        initViews();
    }

    /**
     * The system back key closes the screen at once; only the title-bar left button steps back
     * through WebView history.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_titlebar_left:
                // Back walks the page history first, so closing happens only once there is nothing
                // left to go back to.
                if(mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.btn_titlebar_left2:
                finish();
                break;
        }
    }

    private void initViews() {
        // Remote WebView debugging is switched on only when the app is built debuggable and the
        // device runs KitKat or later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && isApkDebugable(this)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        TitleBar titleBar = (TitleBar)findViewById(R.id.tb_mall);
        titleBar.setLeftButtonWithText(R.drawable.ic_title_back, 0,
                R.string.str_back, this);
        titleBar.setLeftButton2WithText(0, R.string.str_close, this);
        String title;
        title = getIntent().getStringExtra("title");
        titleBar.setTitleText(title);
        mPbLoadProgress = (ProgressBar)findViewById(R.id.pb_mall_load_progress);

        mWebView = (WebView)findViewById(R.id.wv_mall);
        settingWebView(mWebView);

        String url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info; any exception while reading it is swallowed
     * and treated as not debuggable.
     */
    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info= context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Shared by the main view and every child window, so pop-ups get the same JavaScript, cache
     * and layout settings plus their own bridge and clients.
     */
    private void settingWebView(WebView webView) {
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);
        // Multiple-window support plus automatic window opening is what makes onCreateWindow fire
        // for window.open calls and target links.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The same bridge instance goes to the WebViewClient so onPageStarted can update the URL
        // that getUserKey checks.
        UserInterface userInterface = new UserInterface();
        webView.addJavascriptInterface(userInterface, "android_userInterface");
        webView.setWebChromeClient(new CusWebChromeClient());
        webView.setWebViewClient(new CusWebViewClient(userInterface));
    }

    // 只有商城自己的页面（与入口地址同一主机）能取到会员信息
    private boolean isMallPage(String url) {
        // A URL without a host, or a null URL, never matches. The comparison ignores case, so page
        // host SHOP.example matches entry host shop.example.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(getIntent().getStringExtra("url")).getHost());
    }

    private class CusWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar stays visible while progress is below 100 and is hidden once the page
            // reports complete.
            mPbLoadProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            mPbLoadProgress.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // The child window is added inside the page's own WebView rather than replacing it. It
            // is handed back through the WebViewTransport, and sending resultMsg lets the new
            // window's load proceed.
            WebView mmChildView = new WebView(MallActivity.this);
            settingWebView(mmChildView);
            view.addView(mmChildView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mmChildView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // The main WebView is never removed here; only child windows attached to a parent are
            // detached and then destroyed.
            if (window != mWebView && window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
                window.destroy();
            }
        }
    }

    private class CusWebViewClient extends WebViewClient {

        private final UserInterface mmUserInterface;

        CusWebViewClient(UserInterface userInterface) {
            mmUserInterface = userInterface;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs before the page's scripts, so getUserKey always checks the URL of the page now
            // loading, including redirects.
            mmUserInterface.mmPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation stays inside this same WebView instead of going to an external
            // browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A certificate error aborts the load, so such a page never renders.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    private final class UserInterface {
        private DataForLogin loginData;
        private Member_info userData;
        /**
         * Starts as the entry URL until the first onPageStarted. Volatile because JavaScript
         * bridge calls arrive on a WebView background thread, while the client writes it on the UI
         * thread.
         */
        private volatile String mmPageUrl = getIntent().getStringExtra("url");

        public UserInterface() {
            // Login data is read once, when the bridge is created. If there is no stored login,
            // both fields stay null and getUserKey returns empty strings.
            ResultForLogin resultLogin = util.getUserFromSP(MallActivity.this);
            loginData = resultLogin.getDatas();
            if(loginData != null) {
                userData = loginData.getMember_info();
            }
        }

        @JavascriptInterface
        public String getUserKey() {
            // If the current page is not on the entry host, both name and key are blanked.
            // Example: entry shop.example, page other.example returns {"name":"","key":""}.
            boolean mallPage = isMallPage(mmPageUrl);
            String name = userData == null || !mallPage ? "" :
                    (StringUtils.isEmpty(userData
                            .getMember_name()) ? "" : userData.getMember_name());
            String key = loginData == null || !mallPage ? "" :
                    (StringUtils.isEmpty(loginData.getKey()) ? "" : loginData.getKey());

            // putOpt keeps both fields present, because name and key are never null at this point;
            // empty values show up as empty strings.
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.putOpt("name", name);
                jsonData.putOpt("key", key);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonData.toString();
        }
    }

}
