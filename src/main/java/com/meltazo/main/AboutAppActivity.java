/*
 * Screen that shows the app version under a title bar whose left button closes the screen. The
 * version text comes from PublicUtils.getAppVersion, inserted into a format string.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.utils.PublicUtils;
import com.meltazo.widget.TitleBar;

/**
 * 关于：显示应用版本
 */
public class AboutAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content has been
        // added makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_app);

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_settings_about_app);
        // The activity itself is the click listener, so the back button lands in onClick below as
        // btn_titlebar_left.
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        titleBar.setTitleText(R.string.str_about_app);
        titleBar.setTitleTextColor(R.color.color_text_black);

        TextView tvVersion = (TextView) findViewById(R.id.tv_settings_version_name);
        // The version string is substituted into the str_version_format resource through
        // String.format.
        tvVersion.setText(String.format(getString(R.string.str_version_format), PublicUtils.getAppVersion(this)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                finish();
                break;
        }
    }
}
