/*
 * Shows a web page inside the app. onCreate drops the window title before inflating the layout,
 * then initViews fills the title bar from the launching intent, sets up the WebView and loads the
 * URL extra. Load progress drives the progress bar, and the two left title buttons either step
 * back through page history or close the screen.
 */
package com.meltazo.main;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cybezo.R;
import com.meltazo.widget.TitleBar;

/**
 * 通用网页页面：extra_url 为地址，标题取 extra_title_res 或 extra_title_str
 */
public class WebViewActivity extends BaseActivity {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE_STR = "extra_title_str";
    public static final String EXTRA_TITLE_RES = "extra_title_res";

    private WebView mWebView;
    private ProgressBar mPbLoadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);

        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                // Back walks the page history first and closes the screen only when nothing is
                // left; the second left button always closes.
                if (mWebView != null && mWebView.canGoBack()) {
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
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_web_view);
        titleBar.setLeftButtonWithText(R.drawable.ic_title_back, 0,
                R.string.str_back, this);
        titleBar.setLeftButton2WithText(0, R.string.str_close, this);
        Intent intent = getIntent();
        // The resource extra wins whenever it is present, and a value of 0 falls back to the
        // generic browsing title. Otherwise the string extra is used, and it may be null.
        if (intent.hasExtra(EXTRA_TITLE_RES)) {
            int resid = intent.getIntExtra(EXTRA_TITLE_RES, 0);
            if (resid == 0) {
                resid = R.string.str_web_surfing;
            }
            titleBar.setTitleText(resid);
        } else {
            titleBar.setTitleText(intent.getStringExtra(EXTRA_TITLE_STR));
        }
        mPbLoadProgress = (ProgressBar) findViewById(R.id.pb_web_load_progress);

        mWebView = (WebView) findViewById(R.id.wv_web);
        WebSettings settings = mWebView.getSettings();
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        // With no cache, each load goes to the network; the wide viewport with overview mode zooms
        // pages out to fit the screen width.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and shows again when a later load reports less, e.g. 40.
                mPbLoadProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                mPbLoadProgress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every clicked link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        mWebView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }
}
