/*
 * Checks the pattern drawn on a GestureLockView against the current member's gesture password held
 * by MemberInfoManager. On a match it either returns RESULT_OK to a caller waiting for a result,
 * or, for TYPE_LOGIN, refreshes member info and opens MainActivity; other types just finish. A
 * pattern that is too short or wrong turns the tip red and shakes it. The forgot button turns the
 * gesture password off for the current member and switches to account login.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.MemberInfo;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.view.GestureLockView;
import com.meltazo.widget.round.RoundImageView;
import com.squareup.picasso.Picasso;

/**
 * 手势密码验证；登录时验证成功后跳转到主界面
 */
public class GestureCheckActivity extends BaseActivity {
    /* Intent 参数常量 */
    /* 从登录操作过来 */
    public static final int TYPE_LOGIN = 1;
    /* 从锁定状态返回过来 */
    public static final int TYPE_CHECK = 2;

    /**
     * Read from "extra_data"; when true, a correct pattern just finishes with RESULT_OK whatever
     * mType is.
     */
    private boolean mNeedResult = false;
    private int mType = TYPE_LOGIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager is initialized with this context before initView reads the current member's
        // avatar and name from it.
        MemberInfoManager.getInstance().initialize(this);
        Intent intent = getIntent();
        if (intent != null) {
            mNeedResult = intent.getBooleanExtra("extra_data", false);
            mType = intent.getIntExtra("extra_int", TYPE_LOGIN);
        }

        setContentView(R.layout.activity_gesture_check);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gesture_login_forgot:
                // 忘记密码，结束当前界面并使用帐号登录
                MemberInfoManager.getInstance().setCurrentMemberOpenGesturePwd(false);
                startActivity(new Intent(this, LoginActivity.class));
                finish(RESULT_CANCELED, null);
                break;
            case R.id.btn_titlebar_left:
                finish(RESULT_CANCELED, null);
                break;
            default:
                break;
        }
    }

    private void initView() {
        // 手势密码错误时抖动动画
        final TranslateAnimation animation = new TranslateAnimation(-20, 20, 0, 0);
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);

        RoundImageView ivAvatar = (RoundImageView) findViewById(R.id.iv_gesture_login_user_avatar);
        TextView tvUserName = (TextView) findViewById(R.id.tv_gesture_login_user_name);
        final TextView tvTips = (TextView) findViewById(R.id.tv_gesture_login_tips);
        GestureLockView gestureLockView = (GestureLockView) findViewById(R.id.glv_gesture_login_pwd);
        // 手势密码长度要求
        gestureLockView.setLimitNum(4);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                // success means a complete gesture was drawn; the key still has to match the
                // stored password.
                if (success) {
                    // 当前登录用户手势密码正确
                    if (MemberInfoManager.getInstance().isGestureLockPwdCorrect(key)) {
                        tvTips.setTextColor(getResources().getColor(R.color.light_main));
                        tvTips.setText(R.string.str_gesture_pwd_correct);
                        if (mNeedResult) {
                            // 如果有回调返回结果，直接finish掉当前界面，返回-1
                            finish(RESULT_OK, null);
                        } else {
                            // 根据操作类型进行不同的操作
                            switch (mType) {
                                case TYPE_LOGIN:
                                    // 如果是登录界面手势跳转过来则开始进入系统
                                    MemberInfoManager.getInstance().refreshMemberInfo();
                                    startActivity(new Intent(GestureCheckActivity.this, MainActivity.class));
                                    finish(RESULT_OK, null);
                                    break;
                                case TYPE_CHECK:
                                default:
                                    // 程序在后台，又从后台切换回来的情况
                                    finish(RESULT_OK, null);
                                    break;
                            }
                        }
                    } else {
                        // 当前登录用户手势密码不正确
                        tvTips.setTextColor(getResources().getColor(R.color.red));
                        tvTips.setText(R.string.str_gesture_pwd_error);
                    }
                } else {
                    // 手势密码操作没有完成，手势密码长度不够或手势密码不正确
                    tvTips.setTextColor(getResources().getColor(R.color.red));
                    // A key under 4 characters gets the length message with 4 filled in; a longer
                    // key gets the generic error.
                    if (key.length() < 4) {
                        tvTips.setText(String.format(getString(R.string.str_gesture_num_limit_format), 4));
                    } else {
                        tvTips.setText(R.string.str_gesture_pwd_error);
                    }
                    // 启动动画
                    tvTips.startAnimation(animation);
                }

            }
        });

        // 当前用户信息
        MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();

        // The avatar URL is loaded with the default avatar shown while loading and used again if
        // loading fails.
        Picasso.with(this).load(memberInfo.getMember_avatar()).placeholder(R.drawable.default_user_avatar).error
                (R.drawable
                .default_user_avatar).into(ivAvatar);
        tvUserName.setText(MemberInfoManager.getInstance().
                getCurrentMemberName());
    }
}
