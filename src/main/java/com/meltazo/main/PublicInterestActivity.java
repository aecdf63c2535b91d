/*
 * Shows the member's fund page in an embedded WebView and lets the member donate from the same
 * screen. initView loads the page with a timestamp, a token derived from that timestamp, and the
 * member key. The title bar's back button steps back through WebView history before closing the
 * screen, while the close button finishes at once. The donate button opens a dialog whose confirm
 * callback checks the pay password and posts a donation through HttpAsyncTask, which is registered
 * with addTask and removed again in its result and cancel callbacks. Pages that open new windows
 * get child WebViews set up by the same settingWebView, and these are removed when the page closes
 * them.
 */
package com.meltazo.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cybezo.R;
import com.meltazo.bean.req.DonateReq;
import com.meltazo.bean.resp.DonateResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.InterestDonateDialog;
import com.meltazo.widget.TitleBar;

/**
 * 公益基金
 */
public class PublicInterestActivity extends BaseActivity {

    /**
     * Main page view. onCloseWindow compares against it so that only child windows are ever
     * detached and destroyed.
     */
    private WebView mWebView;
    /**
     * Shown and advanced by CusWebChromeClient while a page loads, and hidden at 100.
     */
    private ProgressBar mPbLoadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_interest);

        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_titlebar_left2:
                this.finish();
                break;
            case R.id.btn_titlebar_left:
                // Back walks the WebView history first, so a visitor who followed links returns
                // through them before the activity closes.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    this.finish();
                }
                break;
            case R.id.btn_public_interest_donate:
                showDonateDialog();
                break;
        }
    }

    private void initView() {
        TitleBar tb = (TitleBar) findViewById(R.id.tb_public_interest);
        tb.setTitleText(R.string.str_public_interest);
        tb.setLeftButtonWithText(R.drawable.ic_title_back, 0, R.string.str_back, this);
        tb.setLeftButton2WithText(0, R.string.str_close, this);
        mPbLoadProgress = (ProgressBar) findViewById(R.id.pb_public_interest_page_load_progress);
        mWebView = (WebView) findViewById(R.id.wv_public_interest_page);
        settingWebView(mWebView);
        // The token is computed from the same t that is sent as the t parameter, so the two values
        // in the query stay paired.
        long t = PublicUtils.getCurrentTimestamp();
        mWebView.loadUrl("https://app.portal.example//m/index.php?act=fund&t=" + t + "&key=" + MemberInfoManager.getInstance().getCurrentMemberKey() + "&token=" + PublicUtils.getToken(t));
    }

    private void showDonateDialog() {
        InterestDonateDialog dlg = new InterestDonateDialog(PublicInterestActivity.this);
        dlg.setOnDonateConfirmListener(new InterestDonateDialog.OnDonateConfirmListener() {
            @Override
            public void onDonateConfirm(DialogInterface dialog, int amount, String payPwd) {
                // An empty password shows a toast and sends nothing, and the dialog stays open for
                // another try.
                if (StringUtils.isEmpty(payPwd)) {
                    PublicInterestActivity.this.showShortToast(R.string.str_please_enter_pay_pwd);
                } else {
                    submitDonate(dialog, amount, payPwd);
                }
            }
        });
        dlg.show();
    }

    /**
     * The dialog is passed in so the callbacks can dismiss it after success or cancellation, and
     * amount is final so the success message can quote it.
     */
    private void submitDonate(final DialogInterface dialog, final int amount, String payPwd) {
        long t = PublicUtils.getCurrentTimestamp();
        DonateReq reqParam = new DonateReq(t, PublicUtils.getToken(t), MemberInfoManager.getInstance().getCurrentMemberKey());
        reqParam.setAmount(amount);
        // The donation is always paid with the "predeposit" payment code.
        reqParam.setPayment_code("predeposit");
        reqParam.setPassword(payPwd);
        HttpAsyncTask<DonateResp> task = new HttpAsyncTask<>();
        task.execute("https://app.portal.example//m/index.php?act=fund&op=donate", reqParam, DonateResp.class, new HttpAsyncTask.Callback<DonateResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                // A cancelled request closes the dialog as well as unregistering the task.
                removeTask(task);
                dialog.dismiss();
            }

            @Override
            public void onResult(AsyncTask task, DonateResp result) {
                removeTask(task);
                // A null result shows a generic error but leaves the dialog open, so the member
                // can retry without re-entering the amount.
                if (result == null) {
                    PublicInterestActivity.this.showShortToast(R.string.error_msg);
                } else {
                    DonateResp.DonateData data = result.getDatas();
                    if (data != null) {
                        // An empty error string counts as success: for example, amount 50 is
                        // formatted into the success text, then the dialog closes and member info
                        // is refreshed. Null data shows nothing at all.
                        if (StringUtils.isEmpty(data.getError())) {
                            PublicInterestActivity.this.showShortToast(String.format(getString(R.string.str_donate_success_format), Integer.toString(amount)));
                            dialog.dismiss();
                            MemberInfoManager.getInstance().refreshMemberInfo();
                        } else {
                            PublicInterestActivity.this.showShortToast(data.getError());
                        }
                    }
                }
            }
        });
        addTask(task.getTask());
    }

    /**
     * Applied to both the main view and every child window, so popups behave the same as the page
     * that opened them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void settingWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);
        // Multiple-window support together with script-opened windows is what makes the WebView
        // call onCreateWindow below.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setWebChromeClient(new CusWebChromeClient());
        webView.setWebViewClient(new CusWebViewClient());
    }

    // 当打开新链接时，使用当前view
    private class CusWebViewClient extends WebViewClient {

        /**
         * Every navigation loads in this same view, and returning true stops the system from
         * handling the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels that load, so the page gets no content from that connection.
            handler.cancel();
        }
    }

    private class CusWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar is shown with that value, for example 40, and at 100 it is hidden.
            mPbLoadProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            mPbLoadProgress.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The child view is configured and attached inside the requesting view, then handed
            // back through the transport in resultMsg; sending the message lets the page's new
            // window load there, and returning true reports that a window was created.
            WebView mmChildView = new WebView(PublicInterestActivity.this);
            settingWebView(mmChildView);
            view.addView(mmChildView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mmChildView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Closing is ignored for the main view and for views without a ViewGroup parent; a
            // child is detached before destroy so the layout no longer holds it.
            if (window != mWebView && window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
                window.destroy();
            }
        }
    }
}
