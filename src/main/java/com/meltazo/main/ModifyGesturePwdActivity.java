/*
 * Lets the user change the gesture lock pattern in two phases. First the old pattern is drawn and
 * checked with MemberInfoManager, then a new pattern is drawn twice and saved. mVerifyOldPwd picks
 * the phase, and the listener's mmSetting tells a first draw of the new pattern from the second.
 * Coming back with RESULT_OK from ForgotGesturePwdActivity skips the check of the old pattern.
 * Failed draws turn the tips text red and shake it.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.view.GestureLockView;
import com.meltazo.widget.TitleBar;

public class ModifyGesturePwdActivity extends BaseActivity {
	private static final int RC_FORGOT_GESTURE_PWD = 100;
	private TextView mTvTips;
	private boolean mVerifyOldPwd = true; //验证原密码

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_gesture_pwd);
		initView();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RC_FORGOT_GESTURE_PWD:
				// Only RESULT_OK skips verification; a cancelled reset leaves the user in the
				// verify-old phase.
				if (RESULT_OK == resultCode) {
					mVerifyOldPwd = false;
					mTvTips.setTextColor(getResources().getColor(R.color.light_main));
					mTvTips.setText(R.string.str_set_new_gesture_pwd);
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_titlebar_left:
				finish(RESULT_CANCELED, null);
				break;
			case R.id.btn_modify_gesture_pwd_forgot:
				Intent intent = new Intent(this, ForgotGesturePwdActivity.class);
				startActivityForResult(intent, RC_FORGOT_GESTURE_PWD);
				break;
			default:
				break;
		}
	}

	private void initView() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_modify_gesture_pwd);
		titleBar.setLeftButton(R.drawable.ic_title_back, this);
		titleBar.setTitleText(R.string.str_modify_gesture_lock);

		// Shake for error tips: 50 ms moves between -20 and +20 pixels, with a repeat count of 2
		// and REVERSE mode, so three passes of about 150 ms in all.
		final TranslateAnimation animation = new TranslateAnimation(-20f, 20f, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);

		mTvTips = (TextView) findViewById(R.id.tv_modify_gesture_pwd_tips);
		final GestureLockView gestureLockView = (GestureLockView) findViewById(R.id.glv_modify_gesture_pwd);
		// The failure branch checks against the same minimum of 4 points when it picks its
		// message.
		gestureLockView.setLimitNum(4);
		gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
			// False means the next successful draw is the first draw of the new pattern; true
			// means it is the confirming second draw.
			private boolean mmSetting = false;

			@Override public void OnGestureFinish(boolean success, String key) {
				if (success) {
					if (mVerifyOldPwd) {
						// The key is cleared before each check of the old pattern, whether or not
						// it matches.
						gestureLockView.setKey("");
						if (MemberInfoManager.getInstance().isGestureLockPwdCorrect(key)) {
							mVerifyOldPwd = false;
							mTvTips.setTextColor(getResources().getColor(R.color.light_main));
							mTvTips.setText(R.string.str_set_new_gesture_pwd);
						} else {
							mVerifyOldPwd = true;
							mTvTips.setTextColor(getResources().getColor(R.color.red));
							mTvTips.setText(R.string.str_original_gesture_pwd_error);
							mTvTips.startAnimation(animation);
						}
					} else {
						mTvTips.setTextColor(getResources().getColor(R.color.light_main));
						// The second successful draw saves the pattern and resets the flag, so a
						// later draw would start a new pair.
						if (mmSetting) {  //第二次绘制
							mTvTips.setText(R.string.str_gesture_pwd_modify_success);
							mmSetting = false;
							saveGesturePwd(key);
						} else {
							mTvTips.setText(R.string.str_redraw_gesture_pwd);
							// The first new pattern is handed to the view and the flag flips, so
							// the next successful draw counts as the confirmation.
							gestureLockView.setKey(key);
							mmSetting = true;
						}
					}
				} else {  //点数不足或与上次绘制不一致
					mTvTips.setTextColor(getResources().getColor(R.color.red));
					// Fewer than 4 points shows the minimum-count message; a failed draw of 4 or
					// more shows the message that it differs from the last one.
					if (key.length() < 4) {
						mTvTips.setText(String.format(getString(R.string.str_gesture_num_limit_format), 4));
					} else {
						mTvTips.setText(R.string.str_gesture_different_to_last);
					}
					mTvTips.startAnimation(animation);
				}
			}
		});
		mTvTips.setText(R.string.str_draw_original_gesture_pwd);
		mTvTips.setTextColor(getResources().getColor(R.color.color_text_black));
	}

	private void saveGesturePwd(String gesturePwd) {
		// The dialog, and with it finishing with RESULT_OK, only follows when saving returns true;
		// otherwise the activity stays open with no prompt.
		if (MemberInfoManager.getInstance().saveGestureLockPwd(gesturePwd)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.str_tips);
			builder.setMessage(R.string.str_gesture_pwd_modify_success);
			builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish(RESULT_OK, null);
				}
			});
			builder.show();
		}
	}
}
