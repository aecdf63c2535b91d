/*
 * Security settings screen: three rows open the login, payment and gesture password editors for
 * logged-in users, and a toggle switches the gesture lock on or off. Turning the lock on applies
 * at once if a gesture password already exists; otherwise it goes through a dialog and the
 * set-gesture screen. Turning it off first requires passing the gesture check screen. Results come
 * back through onActivityResult, which updates the local member state and sends the new state to
 * the server with updateGesturePwdState, while mIgnoreCheckChanged lets the code revert the toggle
 * without re-running the listener's logic.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.cybezo.R;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.req.UpdateGestureStateReq;
import com.meltazo.bean.resp.UpdateGestureStateResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;

public class SafeSettingsActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell which launched screen is answering; only
     * the set and check-on-close codes are handled there.
     */
    private static final int RC_SET_GESTURE_PWD = 100;
    private static final int RC_MODIFY_GESTURE_PWD = 101;
    private static final int RC_GESTURE_PWD_CHECK_ON_CLOSE = 102;

    private ToggleButton mTBntOpenHandPwd;
    private View mModifyGesturePwdView;
    /**
     * Set just before a programmatic setChecked call that will fire the listener, so that one
     * callback is skipped and the flag cleared; it must be set only when the checked state will
     * really change, or it would swallow the user's next tap.
     */
    private boolean mIgnoreCheckChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_settings);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_SET_GESTURE_PWD:
                // A new gesture password was saved, so the lock is enabled locally, its row is
                // shown and state 1 is reported to the server.
                if (RESULT_OK == resultCode) {
                    mModifyGesturePwdView.setVisibility(View.VISIBLE);
                    MemberInfoManager.getInstance().setCurrentMemberOpenGesturePwd(true);
                    updateGesturePwdState(1);
                } else {
                    // The user backed out of setting a password: the toggle, already switched on,
                    // is turned back off without running the listener.
                    mIgnoreCheckChanged = true;
                    mTBntOpenHandPwd.setChecked(false);
                }
                break;

            case RC_GESTURE_PWD_CHECK_ON_CLOSE:
                // Passing the check allows the lock to be disabled, so the row is hidden and state
                // 0 is reported.
                if (RESULT_OK == resultCode) {
                    mModifyGesturePwdView.setVisibility(View.GONE);
                    MemberInfoManager.getInstance().setCurrentMemberOpenGesturePwd(false);
                    updateGesturePwdState(0);
                } else {
                    // Failed or cancelled check: the toggle is restored to on, again with the
                    // listener suppressed.
                    mIgnoreCheckChanged = true;
                    mTBntOpenHandPwd.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ll_safe_setting_modify_login_pwd:
                // Each row is gated on login; without it a toast is shown and nothing is launched.
                if (!util.isLogin(this)) {
                    showShortToast(R.string.str_please_login);
                } else {
                    startActivityForResult(new Intent(this, ChangePasswordActivity.class), RC_MODIFY_GESTURE_PWD);
                }
                break;

            case R.id.ll_safe_setting_modify_pay_pwd:
                if (!util.isLogin(this)) {
                    showShortToast(R.string.str_please_login);
                } else {
                    startActivity(new Intent(this, ChangePayPasswordActivity.class));
                }
                break;

            case R.id.ll_safe_setting_modify_gesture_pwd:
                if (!util.isLogin(this)) {
                    showShortToast(R.string.str_please_login);
                } else {
                    startActivity(new Intent(this, ModifyGesturePwdActivity.class));
                }
                break;

            case R.id.btn_titlebar_left:
                finish();
                break;
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_save_settings);
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        titleBar.setTitleText(R.string.str_safe_settings);
        titleBar.setTitleTextColor(R.color.color_text_black);

        findViewById(R.id.ll_safe_setting_modify_login_pwd).setOnClickListener(this);
        findViewById(R.id.ll_safe_setting_modify_pay_pwd).setOnClickListener(this);
        findViewById(R.id.ll_safe_setting_modify_gesture_pwd).setOnClickListener(this);

        // Same view as the clickable gesture row registered above; its visibility follows whether
        // the gesture lock is on.
        mModifyGesturePwdView = findViewById(R.id.ll_safe_setting_modify_gesture_pwd);

        mTBntOpenHandPwd = (ToggleButton) findViewById(R.id.tbtn_safe_setting_use_hand_pwd);
        mTBntOpenHandPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A programmatic change marked by the flag: consume the flag and do nothing else.
                if (mIgnoreCheckChanged) {
                    mIgnoreCheckChanged = false;
                } else if (!util.isLogin(SafeSettingsActivity.this)) {
                    showShortToast(R.string.str_please_login);
                    // Resetting to false fires the listener again only if the box was just
                    // checked, so the flag is set exactly then; e.g. tapping on while logged out
                    // gives isChecked true, the flag becomes true, and setChecked(false) causes
                    // one ignored callback.
                    mIgnoreCheckChanged = isChecked;
                    buttonView.setChecked(false);
                } else if (isChecked) {
                    // With a stored gesture password the lock is enabled immediately; otherwise
                    // the toggle stays on until the dialog or the set screen settles it.
                    if (MemberInfoManager.getInstance().isCurrentMemberSetGesturePwd()) {
                        mModifyGesturePwdView.setVisibility(View.VISIBLE);
                        MemberInfoManager.getInstance().setCurrentMemberOpenGesturePwd(true);
                        updateGesturePwdState(1);
                    } else {
                        showNeedSetGesturePwdDialog();
                    }
                } else {
                    // Turning off is not applied here; it waits for the check screen's result in
                    // onActivityResult.
                    checkGesturePwdOnClose();
                }
            }
        });

        // The toggle and the row's visibility start from the stored member flag.
        boolean gestureOpened = MemberInfoManager.getInstance().isCurrentMemberOpenGesturePwd();
        mTBntOpenHandPwd.setChecked(gestureOpened);
        mModifyGesturePwdView.setVisibility(gestureOpened ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the user to create a gesture password before the lock can be enabled. The negative
     * button and cancelling the dialog both switch the toggle back off with the listener
     * suppressed; the positive button leaves it on and starts the set screen, whose result
     * completes the change.
     */
    private void showNeedSetGesturePwdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_tips);
        builder.setMessage(R.string.str_need_set_gesture_pwd_first);
        builder.setPositiveButton(R.string.str_set_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setGesturePwd();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreCheckChanged = true;
                mTBntOpenHandPwd.setChecked(false);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mIgnoreCheckChanged = true;
                mTBntOpenHandPwd.setChecked(false);
            }
        });
        builder.show();
    }

    private void setGesturePwd() {
        startActivityForResult(new Intent(this, SetGesturePwdActivity.class), RC_SET_GESTURE_PWD);
    }

    private void checkGesturePwdOnClose() {
        Intent intent = new Intent(this, GestureCheckActivity.class);
        intent.putExtra("extra_data", true);
        intent.putExtra("extra_int", 2);
        startActivityForResult(intent, RC_GESTURE_PWD_CHECK_ON_CLOSE);
    }

    /**
     * Sends the gesture lock state, 1 for on and 0 for off, to the server, signed with a
     * timestamp, a token derived from that timestamp and the current member key. Only a response
     * with data and an empty error field updates the member's is_sign to the same value and saves
     * it; a null result or an error leaves the stored member info untouched, although the caller
     * has already changed the local open flag.
     */
    private void updateGesturePwdState(final int stateValue) {
        long t = PublicUtils.getCurrentTimestamp();
        UpdateGestureStateReq reqParam = new UpdateGestureStateReq(t, PublicUtils.getToken(t),
                MemberInfoManager.getInstance().getCurrentMemberKey());
        reqParam.setValue(stateValue);
        HttpAsyncTask task = new HttpAsyncTask<>();
        task.execute("https://app.server.example//m/index.php?act=member_info&op=changeSign", reqParam,
                UpdateGestureStateResp.class,
                new HttpAsyncTask.Callback<UpdateGestureStateResp>() {

                    @Override
                    public void onPreExecute() {
                        // do nothing
                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        // The task is added with addTask right after execute and removed here or
                        // in onResult, so the activity's task list holds only requests still
                        // running.
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, UpdateGestureStateResp result) {
                        removeTask(task);
                        if (null != result) {
                            UpdateGestureStateResp.UpdateGestureStateData data = result.getDatas();

                            if (null != data && StringUtils.isEmpty(data.getError())) {
                                MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
                                // is_sign stores the state as a string, e.g. "1" after enabling.
                                memberInfo.setIs_sign(String.valueOf(stateValue));
                                MemberInfoManager.getInstance().updateCurrentMemberInfo(memberInfo);
                            }
                        }
                    }
                });
        addTask(task.getTask());
    }

}
