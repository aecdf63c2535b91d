/*
 * Scans QR codes: while decoding is enabled, each camera preview frame is decoded with zxing in
 * the preview callback, and the first readable code is acted on. The camera is opened in onResume
 * and released in onPause. The preview starts as soon as both camera and surface exist, in
 * whichever order they arrive. mDecoding gates the frames. It is cleared after a hit, and set
 * again by a delayed restart_preview message after an unknown code, or on the next resume.
 */
package com.meltazo.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.cybezo.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meltazo.bean.Coupons;
import com.meltazo.bean.QRCodeBean;
import com.meltazo.main.BaseActivity;
import com.meltazo.main.RoundCachToMallActivity;
import com.meltazo.utils.LogUtils;
import com.meltazo.widget.TitleBar;

import java.io.IOException;

/**
 * 扫描二维码：相机预览的每一帧交给zxing解码。
 * 收款码（type 1）打开转账页；extra_data 为 true 时红包码（type 2）作为 Coupons 返回。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera mCamera;
    /**
     * Read once per resume; every frame is treated as having these dimensions when it is wrapped
     * for decoding.
     */
    private Camera.Size mPreviewSize;
    private SurfaceHolder mHolder;
    private boolean mHasSurface = false;

    /**
     * 为 true 时扫描红包码并返回结果
     */
    private boolean mReturnCoupons;

    /**
     * 为 false 时暂停解码（识别成功或提示未知二维码后）
     */
    private boolean mDecoding = true;

    /**
     * One reader is reused for all frames and reset after each attempt, whether it finds a code or
     * not.
     */
    private final QRCodeReader mReader = new QRCodeReader();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Posted 2000 ms after an unknown code; turns frame decoding back on.
            if (msg.what == R.id.restart_preview) {
                mDecoding = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture);

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_capture);
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        // The title is a string resource id taken from extra_title_res, defaulting to str_scan.
        titleBar.setTitleText(getIntent().getIntExtra("extra_title_res", R.string.str_scan));
        titleBar.setTitleTextColor(R.color.color_text_black);

        // Here extra_data is read as a boolean; the same key carries the Coupons result back.
        mReturnCoupons = getIntent().getBooleanExtra("extra_data", false);
        mHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the camera on every resume, and onPause releases it, so the two calls stay paired.
        mCamera = Camera.open();
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        mDecoding = true;
        mCamera.setPreviewCallback(this);
        // If the surface already exists, the preview starts now; otherwise surfaceCreated starts
        // it.
        if (mHasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Drops a pending restart so it cannot turn decoding on while paused.
        mHandler.removeMessages(R.id.restart_preview);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                finish();
                break;
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        }
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mDecoding) {
            return;
        }
        // Wraps the whole frame with no crop and no mirroring; the first width × height bytes are
        // read as the grey image.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                mPreviewSize.width, mPreviewSize.height, 0, 0,
                mPreviewSize.width, mPreviewSize.height, false);
        String text;
        try {
            // decode throws a ReaderException when the frame holds no readable code. That frame is
            // skipped and the next one is tried.
            text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) { // 本帧没有识别到二维码
            return;
        } finally {
            mReader.reset();
        }
        // Cleared before handling, so frames that arrive while the toast or the next screen is
        // showing are ignored.
        mDecoding = false;
        handleResult(text);
    }

    private void handleResult(String text) {
        QRCodeBean qrCode = QRCodeBean.parseFromJson(text);
        // A coupon code is returned only when the caller asked for one. With extra_data false, the
        // same code falls through to the unknown branch.
        if (qrCode != null && qrCode.getType() == QRCodeBean.TYPE_COUPONS && mReturnCoupons) {
            Coupons coupons = new Coupons();
            // Copies id, sn and phone from the code; the phone goes into member_name.
            coupons.setId(qrCode.get(QRCodeBean.KEY_ID));
            coupons.setSn(qrCode.get(QRCodeBean.KEY_SN));
            coupons.setMember_name(qrCode.get(QRCodeBean.KEY_PHONE));
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_data", coupons);
            finish(RESULT_OK, bundle);
        } else if (qrCode != null && qrCode.getType() == QRCodeBean.TYPE_CASH_ACCOUNT) {
            // A cash-account code opens the transfer screen with the code's phone and closes the
            // scanner, whatever extra_data says.
            Intent intent = new Intent(this, RoundCachToMallActivity.class);
            intent.putExtra("extra_data", qrCode.get(QRCodeBean.KEY_PHONE));
            startActivity(intent);
            finish();
        } else {
            showShortToast(R.string.str_unknown_qr_code);
            // A null bean or an unhandled type shows a toast. Decoding resumes 2 s later unless
            // onPause removes the message first.
            mHandler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
        }
    }
}
