/*
 * Shows the signed-in member's wallet: a balance line plus shortcuts to cards, coupons, collecting
 * payment, paying, cashing out to balance and QR scanning. The balance is drawn once in initView
 * from the member info MemberInfoManager holds, then redrawn by refreshUI whenever the registered
 * observer reports a change. The observer is registered in onCreate after the views exist and
 * unregistered in onDestroy. Every clickable view routes through the single onClick switch, which
 * opens another screen or shows a toast.
 */
package com.meltazo.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.bean.MemberInfo;
import com.meltazo.observer.MemberInfoObserver;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.widget.TitleBar;
import com.meltazo.zxing.CaptureActivity;

import java.util.Locale;

public class MyWalletActivity extends BaseActivity {

    /**
     * Balance label, assigned in initView and rewritten by refreshUI, so initView must run before
     * any observer callback.
     */
    TextView mTvBalance;

    /**
     * Callbacks carrying a null member are ignored, so the label keeps the last balance it showed.
     */
    private MemberInfoObserver mMemberInfoObserver = new MemberInfoObserver() {
        @Override
        public void onMemberInfoChanged(MemberInfo user) {
            if (user != null) {
                refreshUI(user);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();
        // Registered only after initView so that a change notification always finds mTvBalance
        // already bound.
        MemberInfoManager.getInstance().registerMemberInfoObserver(mMemberInfoObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate so the manager stops calling refreshUI on a
        // destroyed screen.
        MemberInfoManager.getInstance().unregisterMemberInfoObserver(mMemberInfoObserver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // One Intent is built up front and each case only sets its target class before starting
        // it.
        Intent intent = new Intent();
        switch (id) {
            case R.id.btn_titlebar_left:
                finish();
                break;
            // Both the top icon and the card row open the same card wallet screen.
            case R.id.ic_wallet_bank_top:
            case R.id.ll_wallet_bank_card:
                // 我的卡包
                intent.setClass(this, MyCardActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_wallet_coupon:
                // 电子代金券
                intent.setClass(this, ElectronicCouponsActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_wallet_phone_recharge:
                // 手机充值
                showShortToast(R.string.str_coming_soon);
                break;
            case R.id.ll_wallet_get_payed:
                // 收款
                MemberInfo memberInfo = MemberInfoManager.getInstance()
                        .getCurrentMemberInfo();

                // The constant-first equals tolerates a null store flag; only the exact value "1"
                // opens the collect-payment screen, and any other value or a missing member shows
                // the toast instead.
                if (memberInfo != null && "1".equals(memberInfo.getIs_store())) {
                    intent.setClass(this, GetCashFromOtherActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请开通商户功能来能体验收款功能哦",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_wallet_pay:
                // 转账支付
                intent.setClass(this, PayCashActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_wallet_red_package:
                // 兑换到余额
                intent.setClass(this, RoundCashToAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.ic_wallet_scan:
                intent.setClass(this, CaptureActivity.class);
                // The scanner's title resource travels under the key "extra_title_res".
                intent.putExtra("extra_title_res", R.string.pe_scanpay);
                startActivity(intent);
                break;
            default:
                // do nothing
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        TitleBar titleBar = ((TitleBar) findViewById(R.id.tb_wallet));
        titleBar.setLeftButton(R.drawable.ic_title_back, this);
        titleBar.setTitleText(R.string.str_my_wallet);
        ((TextView) titleBar.findViewById(R.id.tv_titlebar_title)).setTextColor(Color.WHITE);
        findViewById(R.id.ic_wallet_scan).setOnClickListener(this);
        findViewById(R.id.ic_wallet_balance).setOnClickListener(this);
        findViewById(R.id.ic_wallet_bank_top).setOnClickListener(this);
        findViewById(R.id.ll_wallet_get_payed).setOnClickListener(this);
        findViewById(R.id.ll_wallet_pay).setOnClickListener(this);
        findViewById(R.id.ll_wallet_phone_recharge).setOnClickListener(this);
        findViewById(R.id.ll_wallet_coupon).setOnClickListener(this);
        findViewById(R.id.ll_wallet_bank_card).setOnClickListener(this);
        findViewById(R.id.ll_wallet_red_package).setOnClickListener(this);

        mTvBalance = (TextView) findViewById(R.id.ic_wallet_balance_amount);
        MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
        // The stored predeposit is a string, parsed to float and formatted with Locale.CHINA so
        // the decimal separator is a dot on every device locale. A non-numeric string makes
        // Float.parseFloat throw NumberFormatException.
        mTvBalance.setText(String.format(Locale.CHINA, getString(R.string.str_wallet_balance_format), Float.parseFloat(memberInfo.getAvailable_predeposit())));
    }

    /**
     * Uses the same format as initView, but with the member object delivered to the observer
     * rather than a fresh lookup.
     */
    private void refreshUI(MemberInfo user) {
        mTvBalance.setText(String.format(Locale.CHINA, getString(R.string.str_wallet_balance_format), Float.parseFloat(user.getAvailable_predeposit())));
    }
}
