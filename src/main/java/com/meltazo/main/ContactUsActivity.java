/*
 * Shows a contact-and-help screen whose rows each lead to a support action. Most rows open the
 * feedback, video, manual or question screens, and the phone row places a call after a
 * confirmation dialog. initView sets the layout, sizes the banner and makes the activity the click
 * listener for all six rows. onClick then dispatches on the clicked view's id.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.R;
import com.meltazo.utils.PublicUtils;
import com.meltazo.widget.TitleBar;

public class ContactUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_titlebar_left:
            finish();
            break;
        case R.id.ll_contact_us_online:
            showShortToast(R.string.str_coming_soon);
            break;
        case R.id.ll_contact_us_feedback:
            startActivity(new Intent(this, UserFeedBackActivity.class));
            break;
        case R.id.ll_contact_us_phone:
            // The call is placed only from the dialog's confirm button; cancel just dismisses it,
            // so tapping the row never dials directly.
            new AlertDialog.Builder(this).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PublicUtils.makePhoneCall("4001234567", ContactUsActivity.this);
                }
            }).setTitle(R.string.str_tips).setMessage("现在拨打400-1234-567").show();
            break;
        case R.id.ll_contact_us_video:

            startActivity(new Intent(this, VideoCentreActivity.class));
            break;
        case R.id.ll_contact_us_manual:

            startActivity(new Intent(this, UserManualActivity.class));
            break;
        case R.id.ll_contact_us_question:

            startActivity(new Intent(this, QuestionListActivity.class));
            break;

        default:
            break;
        }
    }

    private void initView() {
        // The layout is set here rather than in onCreate, so this call must stay ahead of the
        // findViewById calls below.
        setContentView(R.layout.activity_contact_us);
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_contact_us);
        titleBar.setTitleText(R.string.str_contact_us);
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        titleBar.setTitleTextColor(R.color.color_text_black);
        View bannerIV = findViewById(R.id.iv_contact_us_banner);
        // The banner height is a third of the screen width, so a screen 1080 px wide gives 360 px.
        // It is changed during onCreate, before the view is first measured.
        bannerIV.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 3;
        findViewById(R.id.ll_contact_us_online).setOnClickListener(this);
        findViewById(R.id.ll_contact_us_feedback).setOnClickListener(this);
        findViewById(R.id.ll_contact_us_phone).setOnClickListener(this);
        findViewById(R.id.ll_contact_us_video).setOnClickListener(this);
        findViewById(R.id.ll_contact_us_manual).setOnClickListener(this);
        findViewById(R.id.ll_contact_us_question).setOnClickListener(this);
    }
}
