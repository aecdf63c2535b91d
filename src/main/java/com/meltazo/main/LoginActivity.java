/*
 * Handles the login screen: it checks the typed phone number and password, builds a request signed
 * with a timestamp and a token, and sends it on a background HTTP task. On success the member is
 * recorded through MemberInfoManager, SharedPreferences and the application object. mNeedResult,
 * read from the launching intent, decides whether success returns RESULT_OK to the caller or opens
 * MainActivity. Registration is started for a result, and the phone number it returns fills the
 * user-name field.
 */
package com.meltazo.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.cybezo.R;
import com.meltazo.bean.req.LoginReq;
import com.meltazo.bean.resp.LoginResp;
import com.meltazo.entity.ResultForLogin;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.LogUtils;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.google.gson.Gson;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to tell the registration reply apart from other
     * results.
     */
    private static final int RC_REGISTER = 0x100;//注册（Registered code）
    private EditText mEtUserName;
    private EditText mEtPwd;
    /**
     * True when the caller set the boolean "extra_data"; a successful login then finishes with
     * RESULT_OK instead of opening the main screen.
     */
    private boolean mNeedResult;//是否需要返回结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "LoginActivity");
        // Must run before initView, which reads the last saved member name from the manager.
        MemberInfoManager.getInstance().initialize(this);
        // Defaults to false, so a plain launch goes on to MainActivity after login.
        mNeedResult = getIntent().getBooleanExtra("extra_data", false);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RC_REGISTER == requestCode) {//注册请求返回
            if (RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();
                // Only a bundle carrying "extra_data" counts as a finished registration. The new
                // phone number replaces the user name, and the password is cleared so an old one
                // is not submitted for the new account.
                if (bundle.containsKey("extra_data")) {//注册成功
                    String registerPhone = bundle.getString("extra_data");
                    mEtUserName.setText(registerPhone);
                    mEtPwd.setText("");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the two-argument finish so a caller waiting for a result receives RESULT_CANCELED.
        finish(RESULT_CANCELED, null);
    }

    private void initView() {
        mEtUserName = (EditText) findViewById(R.id.et_login_username);
        mEtPwd = (EditText) findViewById(R.id.et_login_pwd);

        Drawable drawableUserName = getResourceDrawable(R.drawable.ic_login_username);
        Drawable drawablePwd = getResourceDrawable(R.drawable.ic_login_password);
        if (null != drawableUserName) {
            // setCompoundDrawables does not size drawables itself, so each icon gets 40x40-pixel
            // bounds here first.
            drawableUserName.setBounds(0, 0, 40, 40);
        }
        if (null != drawablePwd) {
            drawablePwd.setBounds(0, 0, 40, 40);
        }

        mEtUserName.setCompoundDrawables(drawableUserName, null, null, null);
        mEtPwd.setCompoundDrawables(drawablePwd, null, null, null);

        findViewById(R.id.btn_login_forget_pwd).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        Button btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        findViewById(R.id.ibtn_login_clear_user_name).setOnClickListener(this);
        findViewById(R.id.ibtn_login_clear_pwd).setOnClickListener(this);

        //恢复上一次登陆成功的账号
        mEtUserName.setText(MemberInfoManager.getInstance().getCurrentMemberName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_login_clear_user_name:
                // Clearing the user name also clears the password, since the password belongs to
                // that account.
                mEtUserName.setText("");
                mEtPwd.setText("");
                break;
            case R.id.ibtn_login_clear_pwd:
                mEtPwd.setText("");
                break;
            case R.id.btn_register://注册
                Intent register = new Intent(this, RegisterActivity.class);
                startActivityForResult(register, RC_REGISTER);
                break;
            case R.id.btn_login://登录
                login();
                break;
            case R.id.btn_login_forget_pwd://忘记密码
                Intent pwd = new Intent(this, ForgotPwdActivity.class);
                pwd.putExtra("extra_int", 0);
                startActivity(pwd);
                break;
            default:
                break;
        }
    }

    private void login() {
        // Both fields are trimmed, so spaces around the password are dropped before it is sent and
        // stored.
        final String number = mEtUserName.getText().toString().trim();
        if (StringUtils.isEmpty(number)) {
            showShortToast(R.string.str_please_input_user_name);
            return;
        }

        final String pwd = mEtPwd.getText().toString().trim();
        if (StringUtils.isEmpty(pwd)) {
            showShortToast(R.string.str_please_input_pwd);
            return;
        }

        long timestamp = PublicUtils.getCurrentTimestamp();
        // The token is derived from the same timestamp that goes into the request, so the two
        // always travel as a pair.
        String token = PublicUtils.getToken(timestamp);
        String jpushId = JPushInterface.getRegistrationID(this);
        LoginReq reqParam = new LoginReq(timestamp, token);
        reqParam.setMobile_phone(number);
        reqParam.setPassword(pwd);
        // An empty push registration ID leaves jpush_id unset.
        if (!StringUtils.isEmpty(jpushId)) {
            reqParam.setJpush_id(jpushId);// jpush_id
        }

        //AsyncTask实现
        HttpAsyncTask reqTask = new HttpAsyncTask<>();
        reqTask.execute("https://app.example//m/index.php?act=login", reqParam, LoginResp.class, new HttpAsyncTask.Callback<LoginResp>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResult(AsyncTask task, LoginResp result) {
                // Undoes the addTask registration made after execute below.
                removeTask(task);
                LogUtils.e(TAG, result);
                if (null != result) {
                    LoginResp.LoginData data = result.getDatas();
                    if (null != data) {
                        String error = data.getError();
                        // Success is an empty error string. A non-empty one is shown to the user
                        // as is, and a null response or null datas shows the generic error_msg.
                        if (StringUtils.isEmpty(error)) {
                            // dealOldLogin reads getDatas().getMemberInfo() and is reached only
                            // after datas was checked for null.
                            dealOldLogin(number, pwd, result);
                            MemberInfoManager.getInstance().loginSuccess(result);
                            MemberInfoManager.getInstance().saveCurrentMemberName(number);
                            MemberInfoManager.getInstance().saveCurrentMemberPwd(pwd);
                            if (mNeedResult) {
                                finish(RESULT_OK, null);
                            } else {
                                Intent main = new Intent(LoginActivity.this, MainActivity.class);
                                // Forwards the launching intent's extras so MainActivity sees
                                // whatever the caller passed in.
                                if (null != getIntent().getExtras()) {
                                    main.putExtras(getIntent().getExtras());
                                }
                                startActivity(main);
                                finish();
                            }
                        } else {
                            showShortToast(error);
                        }
                    } else {
                        showShortToast(R.string.error_msg);
                    }
                } else {
                    showShortToast(R.string.error_msg);
                }
            }

            @Override
            public void onCanceled(AsyncTask task) {
            }
        });
        // Tracks the running task until onResult removes it.
        addTask(reqTask.getTask());
    }

    //处理老版本的登陆
    private void dealOldLogin(String username, String password, LoginResp result) {

        //是否设置手势密码
        String issign = result.getDatas().getMemberInfo().getIs_sign();
        // is_sign "1" turns the gesture-password flag on and any other value turns it off. A null
        // value leaves Config.isopenhandkey as it was.
        if (issign != null) {
            if (issign.equals("1")) {
                Config.isopenhandkey = true;
                Log.e(TAG, "isopenhandkey :" + Config.isopenhandkey);
            } else {
                Config.isopenhandkey = false;
                Log.e(TAG, "isopenhandkey :" + Config.isopenhandkey);
            }
        }

        {
            // 保存用户名（密码不以明文保存）
            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("username", username);
            // Deletes any password still stored under this key from an earlier save.
            editor.remove("password");
            editor.putBoolean("isremember", true);
            editor.putBoolean("isLogin", true);
            // commit writes synchronously, so the login flags are on disk before the screen moves
            // on.
            editor.commit();
        }
        CzbApplication application = (CzbApplication) getApplication();
        application.setIfUserHasLogoned(true);

        {
            Gson gson = new Gson();
            // The round trip through JSON copies LoginResp into ResultForLogin by matching field
            // names, giving util.saveUserToSP the type it takes.
            String respJson = gson.toJson(result);
            ResultForLogin response = gson.fromJson(respJson, ResultForLogin.class);
            util.saveUserToSP(this, response);//将用户以及登陆信息保存到SP中
        }
    }
}
