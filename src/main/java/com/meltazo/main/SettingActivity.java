/*
 * Shows the settings screen and routes row clicks to account details, the QR code, safety settings
 * and about screens, or to logout. The QR code opens only for a current member whose grade is set
 * and is not "0"; grade "0" gets an upgrade prompt instead. Logout clears login state in the
 * member manager, the "data" preferences, the application flag and the stored user. It then
 * returns RESULT_OK with RESULT_LOGOUT in the "extra_int" extra before finishing.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cybezo.R;
import com.meltazo.bean.MemberInfo;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;

public class SettingActivity extends BaseActivity
{
    /**
     * Value put under "extra_int" in the logout result intent, so the caller can tell logout apart
     * from other RESULT_OK results.
     */
    public static final int RESULT_LOGOUT = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        initViews();
    }

    private void initViews()
    {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_settings);
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        titleBar.setTitleText(R.string.pe_setting);
        titleBar.setTitleTextColor(R.color.color_text_black);
        findViewById(R.id.ll_settings_account_detail).setOnClickListener(this);
        findViewById(R.id.ll_settings_my_qr_code).setOnClickListener(this);
        findViewById(R.id.ll_settings_save_settings).setOnClickListener(this);
        findViewById(R.id.btn_settings_logout).setOnClickListener(this);
        findViewById(R.id.ll_settings_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_titlebar_left:
                finish(0, null);
                break;

            case R.id.ll_settings_account_detail:// 账户信息
                Intent profileIntent = new Intent(this, ModifyMemberInfoActivity.class);
                startActivity(profileIntent);
                break;

            case R.id.ll_settings_my_qr_code:// 二维码
            {
                // Example: grade "0" shows the upgrade dialog, grade "2" opens MyQrCodeActivity,
                // and a null grade or no current member does nothing.
                MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
                if(memberInfo != null)
                {
                    String gradeId = memberInfo.getGrade_id();
                    if("0".equals(gradeId)){
                        showNonVIPBlockQRCodeDialog();
                    }else
                    {
                        if (gradeId != null) {
                            Intent qrCodeIntent = new Intent(this, MyQrCodeActivity.class);
                            startActivity(qrCodeIntent);
                        }
                    }
                }


            }
            break;

            case R.id.ll_settings_save_settings:// 安全设置
                startActivity(new Intent(this, SafeSettingsActivity.class));
                break;

            case R.id.ll_settings_about:// 关于
            {
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(this, AboutAppActivity.class);
                startActivity(aboutIntent);
            }
            break;

            case R.id.btn_settings_logout:// 退出
            {
                // Every logout step runs before finish: member manager, the isLogin flag in "data"
                // (written synchronously by commit), the application flag, then the stored user.
                MemberInfoManager.getInstance().logout();

                SharedPreferences settings = getSharedPreferences(
                        "data", MODE_PRIVATE);
                SharedPreferences.Editor Ed = settings.edit();
                Ed.putBoolean("isLogin", false);
                Ed.commit();

                CzbApplication czbApp = (CzbApplication) getApplication();
                czbApp.setIfUserHasLogoned(false);
                util.deleteUserFromSP(SettingActivity.this);

                Intent intent = new Intent();
                intent.putExtra("extra_int", RESULT_LOGOUT);
                // The result is set before finish so the caller receives the RESULT_LOGOUT extra.
                setResult(RESULT_OK, intent);
                this.finish();
            }
            break;
            default:
                break;
        }
    }


    // 提示非超级会员不能使用二维码功能
    private void showNonVIPBlockQRCodeDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("温馨提示");
        builder.setMessage("开通VIP即享分享功能");
        builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Intent levelUpIntent = new Intent(SettingActivity.this, LevelUpActivity.class);
                startActivity(levelUpIntent);
                // Sets RESULT_OK with no intent and leaves this screen open under LevelUpActivity;
                // a later logout replaces this result.
                setResult(RESULT_OK);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
}
