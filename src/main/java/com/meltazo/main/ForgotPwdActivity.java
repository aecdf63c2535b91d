/*
 * Runs the recover-password screen for either the login password or the payment password: the user
 * enters a phone number, requests a verification code, then submits the phone and code so a new
 * password is sent to the phone. mType, read from the launching intent, picks the title, the
 * submit endpoint and the success message. A code request starts a 60-second countdown on the send
 * button, driven by handler messages the activity posts to itself, and failure paths stop it
 * early. The data returned by a successful code request is cached in mVerificationCodeData, and
 * its cache key travels with the submission, so submitting only proceeds after a code request has
 * returned data.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cybezo.R;
import com.meltazo.bean.req.SendPwdReq;
import com.meltazo.bean.req.VerificationCodeReq;
import com.meltazo.bean.resp.SendPwdResp;
import com.meltazo.bean.resp.VerificationCodeResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.LogUtils;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;

/**
 * 忘记密码
 * 包含：找回登录密码
 * 包含：找回支付密码
 */
public class ForgotPwdActivity extends BaseActivity implements Handler.Callback {
    /* Log Cat */
    private static final String TAG = "ForgotPwdActivity";

    /* 消息定义 */
    private static final int MSG_TIME_CHANGED = 0;      // 计时消息

    /* Intent 参数常量 */
    /* 找回登录密码 */
    public static final int TYPE_LOGIN_PWD = 0;
    /* 找回支付密码 */
    public static final int TYPE_PAY_PWD = 1;

    /**
     * Created with the activity as its callback, so the MSG_TIME_CHANGED messages posted by the
     * countdown come back to handleMessage on the main thread, where the button can be updated.
     */
    private final Handler mHandler = new Handler(this);

    /* 密码找回方式 */
    private int mType;

    private EditText mEtMobile;
    private EditText mEtCode;
    private Button mBtnSendCode;

    /* 倒计时 */
    private int mTime;
    /**
     * Must hold exactly one integer placeholder, filled with the remaining seconds in
     * handleMessage.
     */
    private String mCodeResendFormatStr ;
    /* 未绑定过手机的用户需要输入的手机号 */
    private String mPhone;

    /* 缓存验证码返回参数KEY */
    private VerificationCodeResp.VerificationCodeData mVerificationCodeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an initial value; startCountDown sets it back to 60 before every countdown.
        mTime = 60;
        mCodeResendFormatStr = "重发(%d秒)";
        // The resource string is the format actually used for the button label.
        mCodeResendFormatStr = getResources().getString(R.string.str_code_resend_with_time);
        mType = TYPE_LOGIN_PWD;
        mPhone = "";
        setContentView(R.layout.activity_getforgetedpassword);
        // initData has to run before initViews, because initViews reads mType for the title and
        // mPhone for the phone field.
        initData();
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the title bar back button: the screen closes with RESULT_CANCELED and
        // no result data.
        finish(RESULT_CANCELED, null);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Extras are read only when present, so the defaults set in onCreate stay when the
            // caller leaves one out.
            if (intent.hasExtra("extra_int"))
                mType = intent.getIntExtra("extra_int", TYPE_LOGIN_PWD);
            if (intent.hasExtra("extra_data"))
                mPhone = intent.getStringExtra("extra_data");
        }
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_forgot_pwd);
        // The left button reports clicks to this activity; they arrive in onClick under
        // btn_titlebar_left.
        titleBar.setLeftButton(R.drawable.ic_title_back, this);
        switch (mType) {
            case TYPE_LOGIN_PWD:
                titleBar.setTitleText(R.string.str_forgot_login_pwd);
                break;
            case TYPE_PAY_PWD:
                titleBar.setTitleText(R.string.str_forgot_pay_pwd);
                break;
            // Any other type leaves the title text as the layout defines it.
            default:
                break;
        }

        mEtMobile = (EditText) findViewById(R.id.et_forget_pwd_mobile);
        mEtCode = (EditText) findViewById(R.id.et_forget_pwd_code);
        mBtnSendCode = (Button) findViewById(R.id.btn_forgot_pwd_get_code);
        mBtnSendCode.setOnClickListener(this);
        findViewById(R.id.btn_forgot_pwd_send_to_mobile).setOnClickListener(this);

        // Prefills the phone a caller passed in; with no extra the field gets the empty default.
        mEtMobile.setText(mPhone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                finish(RESULT_CANCELED, null);
                break;

            case R.id.btn_forgot_pwd_get_code:
                sendVerificationCode();
                break;

            case R.id.btn_forgot_pwd_send_to_mobile:
                sendPwdToMobile();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Each MSG_TIME_CHANGED tick shows the current seconds, decrements and schedules the next
        // tick one second later. Starting from 60, the label reads 60, 59 … 1; the tick after 1
        // sees 0 and stops the countdown, about 60 seconds after it started.
        switch (msg.what) {
            case MSG_TIME_CHANGED:

                if (mTime > 0) {
                    mBtnSendCode.setText(String.format(mCodeResendFormatStr, mTime));
                    --mTime;
                    mHandler.sendEmptyMessageDelayed(MSG_TIME_CHANGED, 1000L);
                } else {
                    stopCountDown();
                }
                break;
            default:
                break;
        }
        // Returning true marks every message as handled, so the Handler does no further
        // processing.
        return true;
    }
    /**
     * Disables the send button so no second code request can be made during the countdown; the
     * zero delay makes the first label appear at once.
     */
    private void startCountDown() {
        mTime = 60;
        mBtnSendCode.setEnabled(false);
        mHandler.sendEmptyMessageDelayed(MSG_TIME_CHANGED, 0L);
    }

    private void stopCountDown() {
        // Removing the pending tick matters when the countdown is stopped early by a failed
        // request; otherwise ticks would keep relabelling the re-enabled button.
        if (mHandler.hasMessages(MSG_TIME_CHANGED))
            mHandler.removeMessages(MSG_TIME_CHANGED);
        mBtnSendCode.setEnabled(true);
        mBtnSendCode.setText(R.string.str_get_code);
    }
    /**
     * Validates the phone, then starts the countdown and sends the code request; the callback
     * either keeps the countdown running on success or stops it on most failures so the user can
     * retry.
     */
    private void sendVerificationCode() {
        String phone = mEtMobile.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showShortToast(R.string.str_phone_not_null);
        } else {
            // Any previously typed code is cleared, since a new one is being sent.
            mEtCode.setText("");
            long timestamp = PublicUtils.getCurrentTimestamp();
            // The request is stamped with the current timestamp and a token derived from its
            // decimal string.
            VerificationCodeReq codeReq = new VerificationCodeReq(timestamp, util.getToken(String.valueOf
                    (timestamp)));
            codeReq.setMobile_phone(phone);
            // The countdown starts before the request is sent, so the button is already disabled
            // while the network call is running.
            startCountDown();

            HttpAsyncTask<VerificationCodeResp> task = new HttpAsyncTask<>();
            task.execute("https://api.example//m/index.php?act=login&op=send_code", codeReq, VerificationCodeResp.class,
                    new HttpAsyncTask.Callback<VerificationCodeResp>() {
                        @Override
                        public void onPreExecute() {}

                        @Override
                        public void onCanceled(AsyncTask task) {
                            removeTask(task);
                        }

                        @Override
                        public void onResult(AsyncTask task, VerificationCodeResp result) {
                            // The task is dropped from the activity's tracked tasks first,
                            // whatever the outcome.
                            removeTask(task);
                            if (result == null) {
                                showShortToast(R.string.str_phone_error_or_send_failed);
                                stopCountDown();
                            } else {
                                // Only code 200 reaches the success path; every other code just
                                // shows the generic failure toast.
                                switch (result.getCode()) {
                                    case 200:
                                        // Cached for sendPwdToMobile, which needs its cache key to
                                        // submit the code.
                                        mVerificationCodeData = result.getDatas();
                                        if (mVerificationCodeData == null) {
                                            showShortToast(R.string.str_phone_error_or_send_failed);
                                            stopCountDown();
                                            return;
                                        }
                                        // An empty error field means the code was sent: a
                                        // confirmation dialog appears and the countdown keeps
                                        // running. A non-empty error is shown verbatim and the
                                        // button is re-enabled.
                                        if (StringUtils.isEmpty(mVerificationCodeData.getError())) {
                                            LogUtils.d(TAG, "Verivication code send succed");
                                            // 显示对话框提示验证码已发送
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPwdActivity.this);
                                            builder.setTitle(R.string.str_tips);
                                            builder.setMessage(R.string.str_code_send_success);
                                            builder.setPositiveButton(R.string.str_confirm,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int witch) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.create().show();
                                        } else {
                                            showShortToast(mVerificationCodeData
                                                    .getError());
                                            stopCountDown();
                                        }
                                        break;
                                    default:
                                        showShortToast(R.string.str_phone_error_or_send_failed);
                                        break;
                                }
                            }
                        }
                    });
            // The task is tracked by the activity; the callbacks above remove it again on result
            // or cancel.
            addTask(task.getTask());
        }
    }

    /**
     * Checks in order that a phone, a code and cached code-request data exist, then posts them to
     * the endpoint for the current type.
     */
    private void sendPwdToMobile() {
        String phone = mEtMobile.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showShortToast(R.string.str_please_input_phone);
        } else {
            String code = mEtCode.getText().toString().trim();
            if (StringUtils.isEmpty(code)) {
                showShortToast(R.string.str_please_input_code);
            } else if (mVerificationCodeData == null) {
                // TODO 错误提示
            } else {
                long t = PublicUtils.getCurrentTimestamp();
                // Unlike the code request, this token is built by PublicUtils.getToken from the
                // numeric timestamp, with an empty string as the third argument.
                SendPwdReq reqParam = new SendPwdReq(t, PublicUtils.getToken(t), "");
                reqParam.setMobile_phone(phone);
                reqParam.setIdentifying_code(code);
                // The cache key links this submission to the earlier send_code response.
                if (mVerificationCodeData != null)
                    reqParam.setCache_key(mVerificationCodeData.getCache_key());
                // 根据不同的操作类型来请求不同的接口
                String url = "https://api.example//m/index.php?act=login&op=getpasswd";
                // Only the payment type switches endpoint; the login type and any unknown type use
                // the login endpoint set above.
                switch (mType) {
                    case TYPE_LOGIN_PWD:
                        url = "https://api.example//m/index.php?act=login&op=getpasswd";
                        break;
                    case TYPE_PAY_PWD:
                        url = "https://api.example//m/index.php?act=login&op=getpaywd";
                        break;
                    default:
                        break;
                }
                HttpAsyncTask<SendPwdResp> task = new HttpAsyncTask<>();
                task.execute(url, reqParam, SendPwdResp.class, new HttpAsyncTask.Callback<SendPwdResp>() {
                    @Override
                    public void onPreExecute() {}
                    @Override
                    public void onCanceled(AsyncTask task) {

                    }
                    @Override
                    public void onResult(AsyncTask task, SendPwdResp result) {
                        // A missing response or missing data is treated as a failure; the
                        // countdown is stopped so a new code can be requested.
                        if (result == null || result.getDatas() == null) {
                            showShortToast(R.string.str_phone_error_or_send_failed);
                            stopCountDown();
                        } else {
                            SendPwdResp.SendPwdData data = result.getDatas();
                            // An empty error means success; the message is formatted with the
                            // phone number the server returned.
                            if (StringUtils.isEmpty(data.getError())) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPwdActivity.this);
                                builder.setTitle(R.string.str_tips);
                                String message = String.format(getString(R.string.str_login_pwd_sent_to_bound_phone_format), data.getMobile_phone());
                                // The payment type uses its own message format; other types keep
                                // the login message.
                                switch (mType) {
                                    case TYPE_LOGIN_PWD:
                                        message = String.format(getString(R.string.str_login_pwd_sent_to_bound_phone_format), data.getMobile_phone());
                                        break;
                                    case TYPE_PAY_PWD:
                                        message = String.format(getString(R.string.str_pay_pwd_sent_to_bound_phone_format),  data.getMobile_phone());
                                        break;
                                    default:
                                        break;
                                }
                                builder.setMessage(message);
                                builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int witch) {
                                        dialog.dismiss();
                                        // Confirming closes the screen with RESULT_OK, the only
                                        // path here that reports success to the caller.
                                        finish(RESULT_OK, null);
                                    }
                                });
                                // With the dialog not cancelable, the confirm button is the way to
                                // close it, so a successful reset always ends in RESULT_OK.
                                builder.setCancelable(false);
                                builder.create().show();
                            } else {
                                // The server's error text is shown and the screen stays open for
                                // another try.
                                showShortToast(data.getError());
                            }
                        }
                    }
                });
                addTask(task.getTask());
            }
        }
    }
}
