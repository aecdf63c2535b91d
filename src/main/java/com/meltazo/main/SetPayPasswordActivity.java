/*
 * Lets the signed-in member set a payment password confirmed by an SMS code. onCreate reads the
 * stored login and keeps its member name and key. The get-code button starts a 60-second countdown
 * driven by Handler messages and sends the code request; a 200 reply keeps the returned cache key.
 * Submit first checks that the cache key, the code and the password are all present. It then sends
 * them with the login key, and shows the reply's message or error in a dialog whose OK button
 * closes the screen.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cybezo.R;
import com.meltazo.bean.req.SetPaymentPasswordReq;
import com.meltazo.bean.req.VerificationCodeReq;
import com.meltazo.bean.resp.SetPayPasswordVeriCodeResp;
import com.meltazo.bean.resp.SetPaymentPasswordResp;
import com.meltazo.entity.DataForLogin;
import com.meltazo.entity.Member_info;
import com.meltazo.entity.ResultForLogin;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;

/**
 * Acts as its own Handler.Callback, so countdown messages posted to mHandler arrive in
 * handleMessage on the thread that created the handler.
 */
public class SetPayPasswordActivity extends BaseActivity implements Handler.Callback{

    private Button btn_pay_password_submit;
    private Button btn_register_get_code;
    private EditText et_pay_password;
    private EditText et_pay_password_code;

    //验证码倒计时
    private static final int MSG_TIME_CHANGED = 0;
    private final Handler mHandler = new Handler(this);
    /**
     * Seconds left on the resend countdown; startCountDown resets it to 60 and each tick in
     * handleMessage lowers it by one.
     */
    private int mTime = 60;
    private Dialog dialog;
    /**
     * Text for the get-code button while counting down; %d takes mTime, so 45 gives 重发(45秒).
     */
    private String mCodeResendFormatStr = "重发(%d秒)";

    private SetPayPasswordVeriCodeResp.SetPayPasswordVeriCodeData mVerificationCodeData;
    /**
     * Taken from the stored login's member name and sent as mobile_phone in the code request;
     * stays null when no user, data or member info is stored.
     */
    private String phone = null;
    /**
     * Login key from the stored user, passed to the SetPaymentPasswordReq constructor on submit.
     */
    private String key = null;

    //短信验证码返回的cache key
    private String cache_key = null;
    private SetPaymentPasswordResp.SetPaymentPasswordRespData mSetPaymentPasswordRespData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_payment_password);

        initViews();

        // Each level is null-checked, so a missing stored login leaves phone and key null and the
        // screen still opens.
        ResultForLogin user = util.getUserFromSP(this);
        if(user != null) {
            DataForLogin data = user.getDatas();
            if(data != null) {
                Member_info memberInfo = data.getMember_info();
                if(memberInfo != null){
                    phone = memberInfo.getMember_name();
                    key = data.getKey();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                this.finish();
                break;
            case R.id.btn_register_get_code:
                getVerifyCode();
                break;
            case R.id.btn_pay_password_submit:
                // submit runs only when hasEmptyField finds nothing missing; hasEmptyField shows
                // its own toast for the first missing item.
                boolean hasEmptyField = hasEmptyField();
                if(!hasEmptyField)
                    submit();
                break;
            default:
                break;
        }
    }

    /**
     * 实现计时功能
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what){
            case MSG_TIME_CHANGED:
                // Trace: the first tick shows 60 and sets mTime to 59, and so on until the tick
                // that shows 1 sets it to 0; one second later this branch fails and stopCountDown
                // re-enables the button.
                if (mTime > 0)
                {
                    btn_register_get_code.setText(String.format(mCodeResendFormatStr, mTime));
                    mTime--;
                    mHandler.sendEmptyMessageDelayed(MSG_TIME_CHANGED, 1000);
                }
                else
                {
                    stopCountDown();
                }
                break;
        }
        return true;
    }

    /**按钮界面初始化*/
    private void initViews(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_set_payment_password);
        titleBar.setLeftButton(R.drawable.ic_title_back,this);
        titleBar.setTitleText(getResources().getString(R.string.str_set_pay_password_title));

        et_pay_password_code = (EditText)findViewById(R.id.et_pay_password_code);
        et_pay_password = (EditText) findViewById(R.id.et_pay_password);
        btn_pay_password_submit = (Button)findViewById(R.id.btn_pay_password_submit);
        btn_register_get_code = (Button) findViewById(R.id.btn_register_get_code);
        btn_register_get_code.setOnClickListener(this);
        btn_pay_password_submit.setOnClickListener(this);
    }

    /**
     * 获取验证码的方法
     */
    public void getVerifyCode(){
        // The same timestamp is sent raw and as the string given to util.getToken, so both values
        // come from one moment.
        long timestamp = PublicUtils.getCurrentTimestamp();
        VerificationCodeReq getVerificationCodeReq = new VerificationCodeReq(timestamp,
                util.getToken(String.valueOf(timestamp)));
        getVerificationCodeReq.setMobile_phone(phone);

        // The countdown starts before the request is sent, so the button is disabled while the
        // request is pending and a second tap cannot send another request.
        startCountDown();
        HttpAsyncTask<SetPayPasswordVeriCodeResp> getVerificationCode =
                new HttpAsyncTask<SetPayPasswordVeriCodeResp>();
        getVerificationCode.execute("https://app.carpay.example//m/index.php?act=login&op=send_code",
                getVerificationCodeReq, SetPayPasswordVeriCodeResp.class,
                new HttpAsyncTask.Callback<SetPayPasswordVeriCodeResp>() {
                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResult(AsyncTask task, SetPayPasswordVeriCodeResp result) {
                        removeTask(task);
                        // Only a null result ends the countdown early; a non-200 code shows the
                        // toast but leaves the button counting down.
                        if (result == null) {
                            showShortToast(R.string.str_phone_error_or_send_failed);
                            stopCountDown();
                        } else {
                            switch (result.getCode()) {
                                case 200:
                                    mVerificationCodeData = result.getDatas();
                                    // cache_key is replaced only by a non-empty value; otherwise
                                    // any earlier key is kept and no toast appears.
                                    if (!StringUtils.isEmpty(mVerificationCodeData.getCacheKey())) {
                                        cache_key = mVerificationCodeData.getCacheKey();
                                        showShortToast("验证码已发送");
                                    }
                                    break;
                                default:
                                    showShortToast(R.string.str_phone_error_or_send_failed);
                                    break;
                            }
                        }
                    }
                });
        // The task is registered after execute starts it, and both onCanceled and onResult remove
        // it again.
        addTask(getVerificationCode.getTask());
    }

    public void submit(){
        long timestamp = PublicUtils.getCurrentTimestamp();
        SetPaymentPasswordReq setPaymentPasswordReq = new SetPaymentPasswordReq(timestamp,
                util.getToken(String.valueOf(timestamp)), key);
        // The cache key from the code request goes with the typed code; hasEmptyField has already
        // rejected an empty one.
        setPaymentPasswordReq.setCache_key(cache_key);
        setPaymentPasswordReq.setPassword(et_pay_password.getText().toString());
        setPaymentPasswordReq.setIdentifying_code(et_pay_password_code.getText().toString());

        HttpAsyncTask<SetPaymentPasswordResp> setPayPassword =
                new HttpAsyncTask<SetPaymentPasswordResp>();
        setPayPassword.execute("https://app.carpay.example//m/index.php?act=member_info&op=setPayPWD",
                    setPaymentPasswordReq, SetPaymentPasswordResp.class,
                    new HttpAsyncTask.Callback<SetPaymentPasswordResp>() {
                        @Override
                        public void onCanceled(AsyncTask task) {
                            removeTask(task);
                        }

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onResult(AsyncTask task, SetPaymentPasswordResp result) {
                            removeTask(task);
                            if (result == null) {
                                showShortToast(R.string.str_phone_error_or_send_failed);
                            } else {
                                switch (result.getCode()) {
                                    case 200:
                                        mSetPaymentPasswordRespData = result.getDatas();
                                        // msg takes priority over error; if both are null nothing
                                        // is shown and the screen stays open.
                                        if(mSetPaymentPasswordRespData.getMsg()!=null){
                                            showDialog(mSetPaymentPasswordRespData.getMsg());
                                        }else if(mSetPaymentPasswordRespData.getError()!=null){
                                            //验证码错误或者设置失败
                                            showDialog(mSetPaymentPasswordRespData.getError());
                                        }
                                        break;
                                    default:
                                        // Any non-200 code shows a generic toast and leaves the
                                        // screen open, so the user can try again.
                                        showShortToast(R.string.error_msg);
                                        break;
                                }
                            }
                        }
                    });
        addTask(setPayPassword.getTask());
    }

    public boolean hasEmptyField(){
        // The cache key is checked first, so a code must have been requested successfully before
        // the typed fields matter.
        if (StringUtils.isEmpty(cache_key)) {
            showShortToast("请重新获取验证码");
            return true;
        }else if(StringUtils.isEmpty(et_pay_password_code.getText().toString())){
            showShortToast("请输入验证码");
            return true;
        }else if(StringUtils.isEmpty(et_pay_password.getText().toString())){
            showShortToast("请输入支付密码");
            return true;
        }else{
            return false;
        }

    }

    private void startCountDown()
    {
        btn_register_get_code.setEnabled(false);
        mTime = 60;
        // Zero delay makes the first tick show 60 at once, not after one second.
        mHandler.sendEmptyMessageDelayed(MSG_TIME_CHANGED, 0);
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending tick keeps handleMessage from updating the button after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void stopCountDown()
    {
        // Removing the pending tick lets a failed request stop the countdown early; when mTime
        // reaches 0 no tick is pending and only the button is reset.
        if (mHandler.hasMessages(MSG_TIME_CHANGED))
        {
            mHandler.removeMessages(MSG_TIME_CHANGED);
        }
        btn_register_get_code.setEnabled(true);
        btn_register_get_code.setText(R.string.str_get_code);
    }

    private void showDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closing after dismiss means success and server error messages alike end the
                // screen.
                finish();
            }
        });
        dialog = builder.create();
        dialog.show();

    }
}
