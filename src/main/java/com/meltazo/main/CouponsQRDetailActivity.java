/*
 * Displays a coupon as a QR code, with its serial number printed below it. initView reads a
 * Coupons parcelable from the launching intent and packs its id, serial and member name into a
 * QRCodeBean. The bean's string form is then encoded into a square bitmap sized to the screen.
 * Leaving by back or by the title-bar button reports RESULT_OK.
 */
package com.meltazo.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.bean.Coupons;
import com.meltazo.bean.QRCodeBean;
import com.meltazo.utils.QRCodeEncoder;
import com.meltazo.widget.TitleBar;

public class CouponsQRDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_qr_detail);
        initView();
    }

    @Override
    public void onBackPressed() {
        finish(RESULT_OK, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                finish(RESULT_OK, null);
                break;
            default:
                break;
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_coupons_qr_detail);
        titleBar.setLeftButton(R.drawable.ic_title_back, this);
        titleBar.setTitleText(R.string.str_my_coupons);

        ImageView ivQrCode = (ImageView) findViewById(R.id.iv_coupons_qr_code);
        TextView tvSN = (TextView) findViewById(R.id.tv_coupons_sn);

        Intent intent = getIntent();
        if (null != intent && intent.hasExtra("extra_data")) {
            Coupons coupons = intent.getParcelableExtra("extra_data");

            QRCodeBean bean = new QRCodeBean(2);
            bean.put("id", coupons.getId());
            bean.put("sn", coupons.getSn());
            bean.put("phone", coupons.getMember_name());

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width;
            // Takes the shorter screen side so the code fits in either orientation. A 1080x1920
            // screen gives width 1080, and size is 1080*3/5 = 648 px.
            if (dm.widthPixels < dm.heightPixels) {
                width = dm.widthPixels;
            } else {
                width = dm.heightPixels;
            }
            int size = width * 3 / 5;

            Bitmap bm = QRCodeEncoder.encode(bean.toString(), size, size, 1);
            // A null bitmap means encoding failed; the user sees a long toast and the caller
            // receives RESULT_CANCELED.
            if (null == bm) {
                Toast.makeText(this, R.string.str_invalid_coupons, Toast.LENGTH_LONG).show();
                finish(RESULT_CANCELED, null);
            }
            ivQrCode.setImageBitmap(bm);
            // The format string takes the coupon's serial number as its one argument.
            tvSN.setText(String.format(getResources().getString(R.string.str_coupons_sn_format), coupons.getSn()));
        }
    }
}
