/*
 * Shows the current member's member name encoded as a QR code, sized to three fifths of the
 * screen's shorter side, along with a line naming the receipt account. With no current member the
 * image stays empty and the account text is blank. The title bar's back button closes the screen
 * with RESULT_CANCELED.
 */
package com.meltazo.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.QRCodeBean;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.QRCodeEncoder;
import com.meltazo.widget.TitleBar;

/**
 * 转账支付
 */
public class GetCashFromOtherActivity extends BaseActivity {
    private ImageView iv_qr;
    private TextView mTvReceiptAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_getcashfromother);
        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_titlebar_left : // 返回
                finish(RESULT_CANCELED, null);
                break;
            default:
                break;
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.tb_collect_cash);
        titleBar.setLeftButton(R.drawable.ic_title_back, this);
        titleBar.setTitleText(R.string.str_collect_cash);
        iv_qr= (ImageView)findViewById(R.id.iv_qr);
        mTvReceiptAccount = (TextView)findViewById(R.id.tv_collect_cash_receipt_account);
        MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
        if (memberInfo != null) {
            // The encoded text is the bean's toString after putting the member name under key
            // "phone".
            QRCodeBean bean = new QRCodeBean(1);
            bean.put("phone", memberInfo.getMember_name());
            // 获取屏幕分辨率
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // 取屏幕短边
            int size = dm.widthPixels < dm.heightPixels? dm.widthPixels : dm.heightPixels;
            // For example, a 1080 × 1920 screen gives 1080 * 3 / 5 = 648, so the bitmap is 648 ×
            // 648 px.
            size = size * 3 / 5;
            Bitmap bm = QRCodeEncoder.encode(bean.toString(), size, size, 1);
            // If encoding fails, a long toast appears and the screen finishes with
            // RESULT_CANCELED.
            if (bm == null) { //转换失败，返回
                Toast.makeText(this, R.string.str_get_account_info_failed, Toast.LENGTH_LONG).show();
                finish(RESULT_CANCELED, null);
            }
            iv_qr.setImageBitmap(bm);
            mTvReceiptAccount.setText(String.format(getString(R.string.str_collect_cash_receipt_account_format), memberInfo.getMember_name()));
        } else {
            mTvReceiptAccount.setText("");
        }
    }

}
