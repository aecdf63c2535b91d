/*
 * Lets a member who forgot the gesture password prove their identity with the login password. The
 * verify button trims the input and rejects an empty entry with a toast. Otherwise it compares the
 * MD5 of the input with the stored member password, and only a match finishes with RESULT_OK and
 * no data. The title-bar back button finishes with RESULT_CANCELED, so the caller can tell the two
 * outcomes apart.
 */
package com.meltazo.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cybezo.R;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;

/**
 * 忘记手势密码
 */
public class ForgotGesturePwdActivity extends BaseActivity {

    private EditText mEtLoginPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_gesture_pwd);

        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forgot_gesture_pwd_verify:
                if (isLoginPwdCerrect()) {
                    finish(Activity.RESULT_OK, null);
                }
                break;
            case R.id.btn_titlebar_left:
                finish(Activity.RESULT_CANCELED, null);
                break;
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_forgot_gesture_pwd);
        titleBar.setLeftButton(R.drawable.ic_title_back, this);
        titleBar.setTitleText(R.string.str_verify_identify);

        mEtLoginPwd = (EditText) findViewById(R.id.et_forgot_gesture_pwd_login_pwd);
    }

    private boolean isLoginPwdCerrect() {

        // Stays false on empty input or a mismatch, and each failure shows its own toast.
        boolean isCorrect = false;

        String pwdText = mEtLoginPwd.getText().toString().trim();
        if (StringUtils.isEmpty(pwdText)) {
            showShortToast(R.string.str_please_input_pwd);
        } else {
            String savedPwd = MemberInfoManager.getInstance().getCurrentMemberPwd();
            // The stored password is compared against the MD5 of the entered text, so it must be
            // kept in that same form.
            if (!util.toMD5(pwdText).equals(savedPwd)) {
                showShortToast(R.string.str_login_pwd_verify_failed);
            } else {
                isCorrect = true;
            }
        }

        return isCorrect;
    }
}
