/*
 * Shows three fixed oil-card images and lets a member either open the card they hold or go buy one
 * they lack. On create, a member whose grade id is "0" sees every image greyed out and gets an
 * upgrade dialog, while any other member triggers a request for the card list. The list response
 * fills oilCardList and oilCard. updateOilList then enables each image whose type code appears and
 * stores that card as the view's tag. handleClickCard later reads the tag to choose between the
 * buy prompt and callBuyOilCad. An OK result from the buy or upgrade screen requests the list
 * again.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.R;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.OilCard;
import com.meltazo.bean.resp.OilCardListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.observer.MemberInfoObserver;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.widget.TitleBar;

import java.util.List;

/** 进入加油界面 1.点击加油卡需要校验MemberInfo 是否为VIP 2.拉去我的加油卡,如果没有点击可购买 3.用户必须有卡才能充值
 * 
 * 
 * 拉去所有加油卡 --> 点击某张加油卡 --> 有这个加油卡进入 --> 没有这个加油进入购买
 * 
 * 
 * 
 * */
@Deprecated
public class OilCardListActivity extends BaseActivity {

    /**
     * Extra key for the clicked type code ("1", "2" or "3"), sent to the buy screen only when the
     * member has no card of that type.
     */
    public static final String OIL_CARD_TYPE_KEY = "oilCardType";

    /**
     * 购买加油卡完成--刷新卡列表
     */
    public static final int REQUEST_CODE_BUY_CARD = 0x2;
    /**
     * 升级
     */
    public static final int REQUEST_CODE_LEVELUP = 0x3;

    private int currentStep = -1;
    /**
     * 当前加油卡
     */
    private OilCard oilCard = null;

    private ImageView iv_oil_card_gd;
    private ImageView iv_oil_card_sinopec;
    private ImageView iv_oil_card_bp;
    /**
     * Type code of the image last clicked; handleClickCard sets it before callBuyOilCad or the buy
     * prompt reads it.
     */
    private String oilcard_type;
    private MemberInfo memberInfo;

    private AlertDialog upAccDialog;
    private ProgressDialog waitDialog;
    private HttpAsyncTask getOilCardListTask;
    /**
     * Set only when the member accepts the upgrade dialog; until then the observer ignores every
     * change.
     */
    private boolean isWaitingRefreshMemberInfo = false;
    /**
     * Cards from the last successful list request. It is null until one arrives, and updateOilList
     * treats null or empty as having no cards.
     */
    private List<OilCard> oilCardList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_card_list);

        initViews();
        // Read once here and replaced only after an OK upgrade result, so updateOilList judges the
        // grade from this copy.
        memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
        // Grade "0" is the non-VIP case: updateOilList greys all three images because oilCardList
        // is still null, and no list request is sent.
        if (memberInfo.getGrade_id().equals("0")) {
            updateOilList();
            showUpGradeToVIPDialog();
        } else {
            getOilCardList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is cancelled and the observer removed on every destroy. The observer
        // unregisters itself only after a change arrives while waiting, so it can still be
        // registered here.
        if (getOilCardListTask != null) {
            getOilCardListTask.cancel();
        }
        MemberInfoManager.getInstance().unregisterMemberInfoObserver(mMemberInfoObserver);
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_oil_card_list);
        titleBar.setTitleText(R.string.str_recharge_oil_title);
        titleBar.setLeftButton(R.drawable.ic_title_back, this);

        iv_oil_card_gd = (ImageView) findViewById(R.id.iv_oil_card_gd);
        iv_oil_card_sinopec = (ImageView) findViewById(R.id.iv_oil_card_sinopec);
        iv_oil_card_bp = (ImageView) findViewById(R.id.iv_oil_card_bp);

        // All three images share this activity's onClick, which tells them apart by view id.
        iv_oil_card_gd.setOnClickListener(this);
        iv_oil_card_sinopec.setOnClickListener(this);
        iv_oil_card_bp.setOnClickListener(this);
    }

    /**
     * With no current card, opens the buy screen for a result and passes only the type code, so an
     * OK result refreshes the list. With a card, state "1" or "3" opens the buy screen and state
     * "2" opens the recharge screen; both get the card itself and neither is started for a result.
     * Any other state does nothing.
     */
    private void callBuyOilCad() {
        if (oilCard == null) {
            Intent i = new Intent(OilCardListActivity.this, BuyOilActivity.class);
            i.putExtra(OIL_CARD_TYPE_KEY, oilcard_type);
            startActivityForResult(i, REQUEST_CODE_BUY_CARD);
        } else {
            if (oilCard.getOc_state().equals("1") || oilCard.getOc_state().equals("3")) {
                Intent i = new Intent(this, BuyOilActivity.class);
                i.putExtra("extra_data", oilCard);
                startActivity(i);
            } else if (oilCard.getOc_state().equals("2")) {
                Intent i = new Intent(this, RechargeOilActivity.class);
                i.putExtra("extra_data", oilCard);
                startActivity(i);
            }

        }
    }

    /**
     * 获取加油卡
     */
    @SuppressWarnings("unchecked")
    private void getOilCardList() {
        // The token is derived from the same timestamp sent in the request, so both must come from
        // this one value.
        long timestamp = PublicUtils.getCurrentTimestamp();
        BaseReq reqParam = new BaseReq(timestamp, PublicUtils.getToken(timestamp), MemberInfoManager.getInstance().getCurrentMemberKey());

        // The loading dialog is closed in onResult; onCanceled does not close it.
        showLoadingDialog();

        getOilCardListTask = new HttpAsyncTask<OilCardListResp>();
        getOilCardListTask.execute("https://server.example//m/index.php?act=oil&op=list", reqParam, OilCardListResp.class, new HttpAsyncTask.Callback<OilCardListResp>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);

            }

            @Override
            public void onResult(AsyncTask task, OilCardListResp result) {
                removeTask(task);
                dismissLoadingDialog();

                // Three outcomes are possible. Datas with an error shows that error and leaves the
                // images as they are. Datas without an error shows any message and applies the
                // list. No datas shows the top-level message, or the generic error string if there
                // is none.
                if (result != null && result.getDatas() != null) {
                    Log.d(TAG, result.toString());
                    if (result.getDatas().getError() != null) {
                        showShortToast(result.getDatas().getError());
                    } else {
                        if (result.getDatas().getMsg() != null) {
                            showShortToast(result.getDatas().getMsg());
                        }
                        OilCardListResp.OilCardListData data = result.getDatas();
                        oilCardList = data.getList();
                        // An empty or null list leaves oilCard unchanged, but updateOilList then
                        // greys every image. Clicks overwrite oilCard from the clicked image's tag
                        // anyway.
                        if (oilCardList != null && oilCardList.size() > 0) {
                            // 默认只有一个OilCard
                            oilCard = oilCardList.get(0);
                        }
                        updateOilList();

                    }

                } else {
                    if (result != null && result.getMsg() != null) {
                        showShortToast(result.getMsg());
                    } else {
                        showShortToast(getString(R.string.error_msg));
                    }
                }

            }
        });
    }

    /**
     * Acts only on non-null info after the upgrade dialog was accepted. It then unregisters itself
     * and redraws from the current memberInfo and oilCardList fields, which this callback does not
     * reload.
     */
    private MemberInfoObserver mMemberInfoObserver = new MemberInfoObserver() {

        @Override
        public void onMemberInfoChanged(MemberInfo info) {
            if (info != null && isWaitingRefreshMemberInfo) {
                MemberInfoManager.getInstance().unregisterMemberInfoObserver(mMemberInfoObserver);
                // 升级VIP完成,刷新加油卡列表
                dismissLoadingDialog();
                updateOilList();

            }
        }
    };

    @SuppressWarnings("unchecked")
    private void updateOilList() {
        // Any one of these greys all three images: a grade of "0", a null list or an empty list.
        if (memberInfo.getGrade_id().equals("0") || oilCardList == null || oilCardList.size() < 1) {
            setBPOilcardEnabled(false);
            setGDOilcardEnabled(false);
            setSinopecOilcardEnabled(false);
        } else {
            // A card with type "3", "2" or "1" enables its matching image and becomes that image's
            // tag; other codes are skipped. If two cards share a type, the later one stays as the
            // tag.
            for (int i = 0; i < oilCardList.size(); i++) {
                OilCard oilCardItem = oilCardList.get(i);
                String oilcardType = oilCardItem.getOc_type();
                if (oilcardType.equals("3")) {
                    setGDOilcardEnabled(true);
                    iv_oil_card_gd.setTag(oilCardItem);
                } else if (oilcardType.equals("2")) {
                    setBPOilcardEnabled(true);
                    iv_oil_card_bp.setTag(oilCardItem);
                } else if (oilcardType.equals("1")) {
                    setSinopecOilcardEnabled(true);
                    iv_oil_card_sinopec.setTag(oilCardItem);
                }
            }
        }
    }

    /**
     * Each setter only swaps the drawable. Clicks are decided by the view's tag, not by the
     * picture shown.
     */
    private void setBPOilcardEnabled(boolean isEnabled) {
        if (isEnabled) {
            iv_oil_card_bp.setImageResource(R.drawable.card_oil_bp);
        } else {
            iv_oil_card_bp.setImageResource(R.drawable.card_oil_bp_disabled);
        }
    }

    private void setGDOilcardEnabled(boolean isEnabled) {
        if (isEnabled) {
            iv_oil_card_gd.setImageResource(R.drawable.card_oil);
        } else {
            iv_oil_card_gd.setImageResource(R.drawable.card_oil_gd_disabled);
        }
    }

    private void setSinopecOilcardEnabled(boolean isEnabled) {
        if (isEnabled) {
            iv_oil_card_sinopec.setImageResource(R.drawable.card_sinopec);
        } else {
            iv_oil_card_sinopec.setImageResource(R.drawable.card_sinopec_disabled);
        }
    }

    @Override
    public void onClick(View v) {
        // Each image passes the same type code that updateOilList matched for it, so the stored
        // tag and the code agree. The title bar's left button closes the screen.
        switch (v.getId()) {
            case R.id.iv_oil_card_gd:
                handleClickCard(v, "3");
                break;
            case R.id.iv_oil_card_sinopec:
                handleClickCard(v, "1");
                break;
            case R.id.iv_oil_card_bp:
                handleClickCard(v, "2");
                break;
            case R.id.btn_titlebar_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 点击 某种加油卡
     * 
     */
    private void handleClickCard(View v, String oilcard_type) {
        // A null tag means no card of this type has been applied to the image, so the buy prompt
        // opens with oilCard cleared. Otherwise the tagged card becomes oilCard.
        this.oilcard_type = oilcard_type;
        if (v.getTag() == null) {
            this.oilCard = null;
            showBuyCardDialog();
        } else {
            // 跳转加油界面
            this.oilCard = (OilCard) v.getTag();
            callBuyOilCad();
        }
    }

    /**
     * 显示 升级为VIP用户Dialog
     */
    private void showUpGradeToVIPDialog() {
        // Accepting sets the waiting flag and registers the observer before starting the upgrade
        // screen for a result. The observer can then redraw and onActivityResult can re-request
        // the list. Cancelling leaves the images disabled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage(getString(R.string.str_need_update_vip))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isWaitingRefreshMemberInfo = true;
                        MemberInfoManager.getInstance().registerMemberInfoObserver(mMemberInfoObserver);

                        startActivityForResult(new Intent(OilCardListActivity.this, LevelUpActivity.class), REQUEST_CODE_LEVELUP);
                    }
                })
                .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // upAccDialog holds whichever of the two dialogs was created last.
        upAccDialog = builder.create();
        upAccDialog.show();
    }

    /**
     * 显示 你还没有购买此卡
     */
    private void showBuyCardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The buy button calls callBuyOilCad with oilCard already null, so the buy screen opens
        // for a result with the type code.
        builder.setTitle("提示").setMessage("你还没有购买此卡！").setPositiveButton("马上购买", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 跳转购买
                callBuyOilCad();
            }
        }).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        upAccDialog = builder.create();
        upAccDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK triggers a refresh; any other result keeps the current images.
        switch (requestCode) {
            case REQUEST_CODE_BUY_CARD:
                if (resultCode == RESULT_OK) {
                    // 刷新加油卡列表
                    getOilCardList();
                }
                break;

            case REQUEST_CODE_LEVELUP:// 升级结果
                if (resultCode == RESULT_OK) {
                    // 升级成功
                    memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
                    getOilCardList();
                }
                break;

            default:
                break;
        }
    }

}
