/*
 * Runs a two-step gesture-password setup. The first valid drawing of at least four points is
 * stored in the lock view as the reference, and the second drawing must match it. A match saves
 * the pattern through `MemberInfoManager` and shows a dialog that finishes with `RESULT_OK`; the
 * back button returns `RESULT_CANCELED`.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.view.GestureLockView;
import com.meltazo.widget.TitleBar;

public class SetGesturePwdActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_gesture_pwd);
        initView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_titlebar_left: {
                finish(RESULT_CANCELED, null);
            } break;
            default:
                break;
        }
    }

    private void initView() {
        TitleBar tb = (TitleBar) findViewById(R.id.tb_set_gesture_pwd);
        tb.setLeftButton(R.drawable.ic_title_back, this);
        tb.setTitleText(R.string.str_set_gesture_pwd);

        //动画
        TranslateAnimation shakeAnim = new TranslateAnimation(-20.0f,20.0f,0.0f,0.0f);
        shakeAnim.setDuration(50);
        shakeAnim.setRepeatCount(2);
        shakeAnim.setRepeatMode(Animation.REVERSE);
        final TextView tvTips = (TextView) findViewById(R.id.tv_set_gesture_pwd_tips);
        final GestureLockView glv = (GestureLockView) findViewById(R.id.glv_set_gesture_pwd);
        // Drawings shorter than four points are reported as failures, matching the length check
        // below.
        glv.setLimitNum(4);
        glv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
			// False means the next successful drawing is the first one; true means it is the
			// confirming second drawing.
			private boolean mmSetting = false;
			@Override
			public void OnGestureFinish(boolean success, String key) {
				// On the first success, `setKey` gives the view the pattern to compare the next
				// drawing with. On the second, the flag resets and the pattern is saved.
				if (success) {
					tvTips.setTextColor(getResources().getColor(R.color.light_main));
					if (mmSetting) {
						tvTips.setText(R.string.str_gesture_pwd_set_success);
						mmSetting = false;
						saveGesturePwd(key);
					} else {
						tvTips.setText(R.string.str_redraw_gesture_pwd);
						glv.setKey(key);
						mmSetting = true;
					}
					} else {
						tvTips.setTextColor(getResources().getColor(R.color.red));
					// A failure with fewer than four points shows the limit message formatted with
					// 4; any longer failure means the drawing differed from the first.
					if (key.length() < 4) {
						tvTips.setText(String.format(getString(R.string.str_gesture_num_limit_format), 4));
					} else {
						tvTips.setText(R.string.str_gesture_different_to_last);
					}
					tvTips.startAnimation(shakeAnim);
				}
			}
		});
        tvTips.setText(R.string.str_set_gesture_pwd);
        tvTips.setTextColor(getResources().getColor(R.color.color_text_black));
    }

    /**
     * When saving returns false, no dialog appears and the screen stays open.
     */
    private void saveGesturePwd(String gesturePwd) {
        if(MemberInfoManager.getInstance().saveGestureLockPwd(gesturePwd)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.str_tips);
            builder.setMessage(R.string.str_gesture_pwd_set_success);
            builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish(RESULT_OK, null);
                }
            });
            builder.show();
        }
    }
}
