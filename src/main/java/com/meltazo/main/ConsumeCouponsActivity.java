/*
 * Lets a user redeem a coupon by entering or scanning its serial number and the member's phone,
 * then sends a consume request and shows the server's reply as a toast. The two input fields are
 * filled from a Coupons parcelable. It comes either from the launching intent under "extra_data"
 * or from the scanner activity's result. consume() reads the fields back, validates them and sends
 * the request through HttpAsyncTask. A pending flag is set before sending and cleared in the
 * result callback, so repeated taps do not start a second request while one is in flight.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cybezo.R;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.Coupons;
import com.meltazo.bean.req.ConsumeCouponsReq;
import com.meltazo.bean.resp.ConsumeCouponsResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;
import com.meltazo.zxing.CaptureActivity;

public class ConsumeCouponsActivity extends BaseActivity {
    /**
     * Request code for the scanner started in scanCouponsQRCode; onActivityResult acts only on
     * results that carry this code.
     */
    private static final int RC_SCAN_COUPONS_QR_CODE = 0x64;

    private EditText mEtSn;

    private EditText mEtPhone;

    /**
     * True from the moment consume() sends a request until onResult runs; while it is true, a
     * valid tap on the consume button sends nothing.
     */
    private boolean mConsumeRequestPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consume_coupons);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_SCAN_COUPONS_QR_CODE:
                if (RESULT_OK == resultCode) {
                    // The scanner is expected to return a Coupons parcelable under the same
                    // "extra_data" key the launching intent uses; a cancelled scan or a missing
                    // extra leaves both fields as they were.
                    if (null != data && data.hasExtra("extra_data")) {
                        Coupons coupons = data.getParcelableExtra("extra_data");
                        if (null != coupons) {
                            mEtSn.setText(coupons.getSn());
                            // The member name goes into the field that consume() later sends as
                            // the mobile value.
                            mEtPhone.setText(coupons.getMember_name());
                        }

                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_titlebar_right:
                scanCouponsQRCode();
                break;
            case R.id.btn_consume_coupons:
                consume();
                break;
            case R.id.btn_titlebar_left:
                // Leaving through the title bar or the back button reports RESULT_CANCELED to the
                // caller, whether or not a coupon was consumed.
                finish(RESULT_CANCELED, null);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        finish(RESULT_CANCELED, null);
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_consume_coupons);
        titleBar.setTitleText(R.string.str_consume_coupons);
        titleBar.setLeftButton(R.drawable.ic_title_back, this);
        titleBar.setRightButtonWithText(0, 0, R.string.str_scan_coupons_qr_code, this);

        mEtSn = (EditText) findViewById(R.id.et_consume_coupons_sn);
        mEtPhone = (EditText) findViewById(R.id.et_consume_coupons_member);

        findViewById(R.id.btn_consume_coupons).setOnClickListener(this);

        Intent intent = getIntent();
        // Pre-fills the form when the caller passes a coupon, so the user can consume it without
        // scanning.
        if (intent.hasExtra("extra_data")) {
            Coupons coupons = intent.getParcelableExtra("extra_data");
            if (null != coupons) {
                mEtSn.setText(coupons.getSn());
                mEtPhone.setText(coupons.getMember_name());
            }
        }
    }

    private void scanCouponsQRCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("extra_title_res", R.string.str_scan);
        // CaptureActivity receives a boolean under the same key that carries a Coupons object on
        // the way back.
        intent.putExtra("extra_data", true);
        startActivityForResult(intent, RC_SCAN_COUPONS_QR_CODE);
    }

    private void consume() {
        // Both values are trimmed, so input made only of spaces counts as empty and gets a toast
        // before any request is built.
        String sn = mEtSn.getText().toString().trim();
        String phone = mEtPhone.getText().toString().trim();
        if (StringUtils.isEmpty(sn)) {
            showShortToast(R.string.str_please_input_coupons_sn);
        } else if (StringUtils.isEmpty(phone)) {
            showShortToast(R.string.str_please_phone);
        }else if(!mConsumeRequestPending){
        	mConsumeRequestPending = true;
            // The token is computed from this same timestamp t, and both go into the request
            // together.
            long t = PublicUtils.getCurrentTimestamp();
            ConsumeCouponsReq reqParam = new ConsumeCouponsReq(t, PublicUtils.getToken(t),
                    MemberInfoManager.getInstance().getCurrentMemberKey());
            reqParam.setSn(sn);
            reqParam.setMobile(phone);

            HttpAsyncTask task = new HttpAsyncTask<>();
            task.execute("https://app.coupon-service.example//m/index.php?act=coupons&op=use", reqParam,
                    ConsumeCouponsResp.class, new HttpAsyncTask.Callback<ConsumeCouponsResp>() {

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onCanceled(AsyncTask task) {
                            removeTask(task);
                        }

                        @Override
                        public void onResult(AsyncTask task, ConsumeCouponsResp result) {
                            // Drops the task that addTask registered below; the flag is reset
                            // before any toast, so the user can retry after an error message.
                            removeTask(task);
                            mConsumeRequestPending = false;
                            // A null result shows a generic error toast; a response whose datas is
                            // null shows nothing.
                            if (null == result) {
                                showShortToast(R.string.error_msg);
                            } else {
                                BaseData data = result.getDatas();
                                if (null != data) {
                                    // An empty error field is treated as success: the server's msg
                                    // is shown if present, otherwise the local success string.
                                    if (StringUtils.isEmpty(data.getError())) {
                                        showShortToast(StringUtils.isEmpty(data.getMsg()) ? getString(R.string.str_consume_success) : data.getMsg());
                                    } else {
                                        showShortToast(data.getError());
                                    }
                                }
                            }
                        }
                    });
            // Registers the running task with the base activity; the callbacks above pair it with
            // removeTask.
            addTask(task.getTask());
        }
    }
}
