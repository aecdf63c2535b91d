/*
 * Shows one oil card passed in the intent under "extra_data" and leads to recharging it or reading
 * its instructions. initViews reads the card and, if it is missing, shows a toast and finishes.
 * Otherwise it picks an image, type label and instruction link from type code "1", "2" or "3";
 * type "2" also swaps the recharge button for a tip. The instruction text's tag carries the link,
 * so its click opens a web page only when a known type set one. updateImageViewSize sizes the card
 * image to keep the bitmap's aspect ratio across the available width.
 */
package com.meltazo.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.OilCard;
import com.meltazo.widget.TitleBar;

/**
 * 加油管理
 */
@Deprecated
public class OilCardServiceActivity extends BaseActivity {

    public static final String TAG = "RechargeOilActivity";
    private String cardType;
    private OilCard mOilCardData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_oil_service);
        initViews();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_oil_card_service);
        titleBar.setTitleText(R.string.str_oil_card_service_title);
        titleBar.setLeftButton(R.drawable.ic_title_back, this);

        Button bt_oil_card_recharge = (Button) findViewById(R.id.bt_oil_card_recharge);
        bt_oil_card_recharge.setOnClickListener(this);
        Button bt_oil_card_report_loss = (Button) findViewById(R.id.bt_oil_card_report_loss);
        bt_oil_card_report_loss.setOnClickListener(this);

        ImageView imageView = (ImageView) this.findViewById(R.id.iv_oil_card);
        mOilCardData = (OilCard) getIntent().getParcelableExtra("extra_data");

        // finish() does not stop this method, so the else branch is what keeps the missing card
        // from being read.
        if (mOilCardData == null) {
            showShortToast("无法获取油卡信息");
            finish();
        } else {

            TextView instructionTextView = (TextView) findViewById(R.id.tv_card_instruction);

            // A type code other than "1", "2" or "3" leaves the image, type label and instruction
            // tag unset.
            cardType = mOilCardData.getOc_type();
            TextView tv_card_type = (TextView) findViewById(R.id.tv_card_type);

            TextView tv_card_number = (TextView) findViewById(R.id.tv_card_number);
            tv_card_number.setText(String.format(getString(R.string.str_oil_card_number), mOilCardData.getOc_card_number()));

            Bitmap bmp;
            if ("1".equals(cardType)) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.card_sinopec);
                updateImageViewSize(imageView, bmp);
                imageView.setImageBitmap(bmp);
                instructionTextView.setTag("http://server.example//m/index.php?act=document&op=oil_zsh");

                tv_card_type.setText(String.format(getString(R.string.str_oil_card_type),
                        getString(R.string.str_sinopec_card)));
            } else if ("2".equals(cardType)) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.card_oil_bp);
                updateImageViewSize(imageView, bmp);
                imageView.setImageBitmap(bmp);
                instructionTextView.setTag("http://server.example//m/index.php?act=document&op=oil_bp");

                // 隐藏充值按钮,显示充值提示
                findViewById(R.id.bt_oil_card_recharge).setVisibility(View.GONE);
                findViewById(R.id.tv_recharge_oil_tips).setVisibility(View.VISIBLE);

                tv_card_type.setText(String.format(getString(R.string.str_oil_card_type),
                        getString(R.string.str_petrochina_bp_card)));
            } else if ("3".equals(cardType)) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.card_oil);
                updateImageViewSize(imageView, bmp);
                imageView.setImageBitmap(bmp);
                instructionTextView.setTag("http://server.example//m/index.php?act=document&op=oil_gd");

                tv_card_type.setText(String.format(getString(R.string.str_oil_card_type),
                        getString(R.string.str_petrochina_gd_card)));
            }
            instructionTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag is null for unknown card types, and returning here avoids opening
                    // the web screen without a link.
                    if (v.getTag() == null) {
                        return;
                    }
                    Intent intent = new Intent(OilCardServiceActivity.this, WebViewActivity.class);
                    intent.putExtra("extra_title_str", getString(R.string.str_oil_card_instructions));
                    intent.putExtra("extra_url", v.getTag().toString());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_oil_card_recharge:
                Intent intent;
                intent = new Intent(OilCardServiceActivity.this, RechargeOilActivity.class);
                // The same card from the intent is forwarded under the same key to the recharge
                // screen.
                intent.putExtra("extra_data", mOilCardData);
                startActivity(intent);
                break;
            case R.id.bt_oil_card_report_loss:
                // Reporting a loss only shows a placeholder toast.
                showShortToast("敬请期待");
                break;
            case R.id.btn_titlebar_left:
                finish();
                break;
        }
    }

    /**
     * Sets the view's height so the bitmap fills the visible frame width minus the view's margins
     * and padding. For example, a frame 1080 wide with margins of 20 each and no padding gives
     * 1040; a 600x380 bitmap then gives 380/600*1040 = 658.67, truncated to 658. The float cast
     * keeps the ratio from truncating to 0. The cast of the layout params requires a LinearLayout
     * parent.
     */
    private void updateImageViewSize(ImageView view, Bitmap loadedImage) {
        if (loadedImage == null || view == null) {
            return;
        }
        int imageHeight = loadedImage.getHeight();
        int imageWidth = loadedImage.getWidth();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        Rect rect = new Rect();
        View contentView = (View) this.getWindow().findViewById(android.R.id.content);
        contentView.getWindowVisibleDisplayFrame(rect);
        int screenWidthPX = rect.width();
        int viewWidth = screenWidthPX - layoutParams.leftMargin - layoutParams.rightMargin - view.getPaddingLeft()
                - view.getPaddingRight();
        layoutParams.height = (int) ((float) imageHeight / imageWidth * viewWidth);
        view.setLayoutParams(layoutParams);
    }

}
