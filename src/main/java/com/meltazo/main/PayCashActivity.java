/*
 * Offers two ways to pay: scanning opens the capture screen with a title string resource under
 * "extra_title_res", and transfer opens a separate activity; the title bar's left button closes
 * the screen.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.R;
import com.meltazo.widget.TitleBar;
import com.meltazo.zxing.CaptureActivity;

public class PayCashActivity extends BaseActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cash);
        initView();
    }

    @Override
    public void onClick(View v) {
        // The base class's onClick runs first for every click, before the ids handled here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_pay_scan:
                Intent intent=new Intent(this, CaptureActivity.class);
                intent.putExtra("extra_title_res",R.string.pe_scanpay);
                startActivity(intent);
                break;
            case R.id.tv_pay_transfer:
                startActivity(new Intent(this, RoundCachToMallActivity.class));
                break;
            case R.id.btn_titlebar_left:
                finish();
                break;
        }
    }

    private void initView() {
        TitleBar titleBar=(TitleBar)findViewById(R.id.tb_pay_cash);
        titleBar.setLeftButton(R.drawable.ic_title_back,this);
        titleBar.setTitleText(R.string.str_pay_cash);
        findViewById(R.id.tv_pay_scan).setOnClickListener(this);
        findViewById(R.id.tv_pay_transfer).setOnClickListener(this);
    }
}
