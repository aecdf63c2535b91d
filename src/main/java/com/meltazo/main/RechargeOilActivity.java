/*
 * Lets a member recharge one oil card, which arrives as the Parcelable extra "extra_data".
 * initViews reads the card and picks its image, type label and instruction page from its type
 * code. It scales the image to the screen width and offers a grid of fixed amounts. Choosing an
 * amount opens a confirmation dialog; confirming sends a recharge request paid from predeposit
 * with the card type. The result callback then shows the order number, the server's error text, or
 * a generic toast. After a successful recharge, confirming the order dialog refreshes member info
 * and closes the screen.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.OilCard;
import com.meltazo.bean.req.RechargeOilCardReq;
import com.meltazo.bean.resp.RechargeOilCardResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;

/**
 * 充值油卡
 */
public class RechargeOilActivity extends BaseActivity {
    public final static String TAG = "RechargeOilActivity";
    //dialog
    private Dialog upAccDialog;
    private ProgressDialog waitDialog;
    /**
     * Card taken from the launching intent. When it is null the activity finishes during
     * initViews.
     */
    private OilCard mOilCardData;
    /**
     * Card type code, sent as oc_type with each recharge request.
     */
    private String cardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_recharge_oil);
        initViews();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        ImageView iv_oil_card = (ImageView) findViewById(R.id.iv_oil_card);
        // A missing card shows a toast and finishes, skipping the rest of the setup, so the amount
        // grid is never wired up.
        mOilCardData = getIntent().getParcelableExtra("extra_data");
        if (mOilCardData == null) {
            showShortToast("无法获取油卡信息");
            this.finish();
        } else {
            TextView tv_card_instruction = (TextView) findViewById(R.id.tv_card_instruction);
            cardType = mOilCardData.getOc_type();
            Bitmap bmp = null;
            TextView tv_card_type = (TextView) findViewById(R.id.tv_card_type);
            TextView tv_card_number = (TextView) findViewById(R.id.tv_card_number);
            tv_card_number.setText(String.format(getString(R.string.str_oil_card_number), mOilCardData.getOc_card_number()));
            // Codes "1", "2" and "3" each choose an image, an instruction page stored as a tag,
            // and a type label, and only "2" also reveals the recharge tips view. Any other code
            // leaves the image, label and tag unset.
            if ("1".equals(cardType)) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.card_sinopec);
                // The ImageView height is adjusted before the bitmap is set, so the card displays
                // at full width with its proportions kept.
                updateImageViewSize(iv_oil_card, bmp);
                iv_oil_card.setImageBitmap(bmp);
                // The page address is kept as the view's tag so the single click listener below
                // opens whichever page the type chose.
                tv_card_instruction.setTag("http://app.portal.example//m/index.php?act=document&op=oil_zsh");
                tv_card_type.setText(String.format(getString(R.string.str_oil_card_type), getString(R.string.str_sinopec_card)));
            } else if ("2".equals(cardType)) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.card_oil_bp);
                updateImageViewSize(iv_oil_card, bmp);
                iv_oil_card.setImageBitmap(bmp);
                tv_card_instruction.setTag("http://app.portal.example//m/index.php?act=document&op=oil_bp");
                View recharge_oil_tips = findViewById(R.id.tv_recharge_oil_tips);
                recharge_oil_tips.setVisibility(View.VISIBLE);
                tv_card_type.setText(String.format(getString(R.string.str_oil_card_type), getString(R.string.str_petrochina_bp_card)));
            } else if ("3".equals(cardType)) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.card_oil);
                updateImageViewSize(iv_oil_card, bmp);
                iv_oil_card.setImageBitmap(bmp);
                tv_card_instruction.setTag("http://app.portal.example//m/index.php?act=document&op=oil_gd");
                tv_card_type.setText(String.format(getString(R.string.str_oil_card_type), getString(R.string.str_petrochina_gd_card)));
            }
            tv_card_instruction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is null when the card type matched none of the known codes, so the
                    // tap does nothing.
                    if (v.getTag() == null) {
                        return;
                    }
                    Intent intent = new Intent(RechargeOilActivity.this, WebViewActivity.class);
                    intent.putExtra("extra_title_str", getString(R.string.str_oil_card_instructions));
                    intent.putExtra("extra_url", v.getTag().toString());
                    startActivity(intent);
                }
            });
            // The same strings are shown in the grid and sent as the recharge amount.
            final String[] amounts = {"100", "300", "500", "1000", "5000"};
            GridView gv_oil_card_recharge = (GridView) findViewById(R.id.gv_oil_card_recharge);
            gv_oil_card_recharge.setAdapter(new ArrayAdapter<String>(this, R.layout.item_oil_card_recharge_amount, R.id.tv_recharge_amount_title, amounts));
            gv_oil_card_recharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position indexes the amounts array; for example, the third cell
                    // (position 2) confirms "500".
                    showRechargeConfirmDialog(amounts[position]);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left title button is handled here.
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                this.finish();
                break;
        }
    }

    private void showRechargeConfirmDialog(final String amount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_tips);
        builder.setMessage(String.format(getString(R.string.str_oil_recharge_amount_confirm_format), amount));
        builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The recharge request is started before the dialog is dismissed.
                RechargeOilActivity.this.recharge(amount);
                arg0.dismiss();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        // Back or an outside tap dismisses the dialog without recharging.
        builder.setCancelable(true);
        upAccDialog = builder.create();
        upAccDialog.show();
    }

    private void recharge(String amount) {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        // The token is derived from the same timestamp that is sent in the request.
        RechargeOilCardReq rechargeOilCardReq = new RechargeOilCardReq(timestamp, token, key);
        rechargeOilCardReq.setAmount(amount);
        // Recharges are always paid with the "predeposit" payment code.
        rechargeOilCardReq.setPayment_code("predeposit");
        rechargeOilCardReq.setOc_type(cardType);
        HttpAsyncTask<RechargeOilCardResp> httpAsyncTask = new HttpAsyncTask<RechargeOilCardResp>();
        httpAsyncTask.execute("https://app.portal.example//m/index.php?act=oil&op=recharge", rechargeOilCardReq, RechargeOilCardResp.class, new HttpAsyncTask.Callback<RechargeOilCardResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                RechargeOilActivity.this.removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, RechargeOilCardResp result) {
                RechargeOilActivity.this.removeTask(task);
                // Success requires a non-null result, code 200 and non-null data. Anything else
                // shows only the generic error toast.
                if (result != null && result.getCode() == 200 && result.getDatas() != null) {
                    // An empty error means success. If the order number is also empty, nothing is
                    // shown and the screen stays open without refreshing member info.
                    if (StringUtils.isEmpty(result.getDatas().getError())) {
                        String ordersn = result.getDatas().getOl_sn();
                        if (!StringUtils.isEmpty(ordersn)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RechargeOilActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("成功充值，订单号：" + ordersn);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    // Member info is refreshed and the screen closed only from
                                    // this button. The dialog keeps AlertDialog's default
                                    // cancelable setting, so dismissing it with back skips both
                                    // steps.
                                    MemberInfoManager.getInstance().refreshMemberInfo();
                                    RechargeOilActivity.this.finish();
                                }
                            });
                            builder.create().show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RechargeOilActivity.this);
                        builder.setTitle("提示");
                        // The server's error text is shown in a dialog and the screen stays open
                        // for another attempt.
                        builder.setMessage(result.getDatas().getError());
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    showShortToast(R.string.error_msg);
                }
            }
        });
        addTask(httpAsyncTask.getTask());
    }

    /**
     * Sets the view's height so the bitmap fills the available width with its aspect ratio kept.
     */
    private void updateImageViewSize(ImageView view, Bitmap loadedImage) {
        // A null bitmap or null view leaves the layout unchanged, which also covers a failed
        // decode.
        if (loadedImage == null || view == null) {
            return;
        }
        int imageHeight = loadedImage.getHeight();
        int imageWidth = loadedImage.getWidth();
        // The cast requires the ImageView to sit inside a LinearLayout, since its margins are read
        // from these params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        Rect frame = new Rect();
        View v = this.getWindow().findViewById(android.R.id.content);
        v.getWindowVisibleDisplayFrame(frame);
        // Uses the width of the window's visible display frame as the screen width.
        int screenWidthPX = frame.width();
        // Available width is the screen width minus the view's horizontal margins and padding.
        int imageViewWidth = screenWidthPX - layoutParams.leftMargin
                - layoutParams.rightMargin
                - view.getPaddingLeft() - view.getPaddingRight();
        // The 1.0f forces float math so the ratio is not cut to 0. For example, a 600x380 bitmap,
        // a 1080px frame, 20px margins on each side and no padding give a width of 1040 and a
        // height of 380/600*1040 = 658.67, which truncates to 658.
        layoutParams.height = (int) (1.0f * imageHeight / imageWidth * imageViewWidth);
        view.setLayoutParams(layoutParams);
    }
}
