/*
 * Shows the oil-card market screen: an area picker, a flipper of that area's card types, a grid of
 * fixed recharge amounts with discounted prices, and buy and recharge buttons. Loading runs as a
 * chain. The area list arrives and posts GET_AREA_LIST_FINISH_MSG, which picks an area and fetches
 * its card types. Those post GET_TYPE_LIST_FINISH_MSG, which redraws the flipper and may fetch the
 * user's own cards. The selected type, its user card, the discount and the chosen amount are
 * shared fields, and checkRechargeForm and updateBuyCardButton re-read them to enable the two
 * buttons.
 */
package com.meltazo.main.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterViewFlipper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cybezo.R;
import com.meltazo.adapter.OilCardViewFlipperAdapter;
import com.meltazo.bean.AreaData;
import com.meltazo.bean.AreaOilCard;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.OilCard;
import com.meltazo.bean.req.RechargeOilCardReq;
import com.meltazo.bean.resp.AreaListResp;
import com.meltazo.bean.resp.AreaOilCardTypeListResp;
import com.meltazo.bean.resp.OilCardListResp;
import com.meltazo.bean.resp.RechargeOilCardResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.main.BaseFragment;
import com.meltazo.main.BuyOilActivity;
import com.meltazo.main.LevelUpActivity;
import com.meltazo.main.LoadingDialog;
import com.meltazo.main.NativeDetailActivity;
import com.meltazo.observer.MemberInfoObserver;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.DropdownListDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds one inflated layout for its lifetime, so fields like mAreaOilCardInfoMap and
 * mUserOilCardMap outlive view recreation and are not refetched when the view is rebuilt.
 */
public class OilCardMarketFragment extends BaseFragment {

    // 加油卡类型Key
    public static final String OIL_CARD_TYPE_KEY = "oilCardType";

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * what to reload.
     */
    public static final int REQUEST_CODE_BUY_CARD = 2;
    public static final int REQUEST_CODE_LEVELUP = 3;

    protected static final String TAG = "OilCardFragment";

    /**
     * 获取地区列表返回
     */
    public static final int GET_AREA_LIST_FINISH_MSG = 1;

    /**
     * 获取地区加油卡类型列表返回
     */
    public static final int GET_TYPE_LIST_FINISH_MSG = 2;

    /**
     * 刷新用户信息返回
     */
    public static final int GET_USER_FINISH_MSG = 3;

    /**
     * Read in onCreate and replaced only after a successful level-up result; its grade id decides
     * whether buying opens the upgrade dialog and whether user cards are fetched.
     */
    private MemberInfo memberInfo;
    /**
     * Gates the observer: a member-info change dismisses the loading dialog and unregisters only
     * while this flag is true.
     */
    private boolean isWaitingRefreshMemberInfo = false;

    private LoadingDialog loadingDialog = null;
    /**
     * Maps card type strings "1", "2" and "3" to agreement page addresses; filled once in
     * onCreate.
     */
    private HashMap<String, String> agreementMap = new HashMap<String, String>();

    private DropdownListDialog dropdownListDialog;
    /**
     * Cache of card-type lists keyed by area name; getTypeList skips the network request for any
     * area already present.
     */
    private HashMap<String, ArrayList<AreaOilCard>> mAreaOilCardInfoMap = new HashMap<>();

    private List<OilCard> oilCardList = null;
    private List<String> mAreaStringList = new ArrayList<>();
    /**
     * Discount as a percentage of face value; 98 means a 100 unit recharge is priced at 98.
     * Replaced from the selected card's card_discount in onCardChanged.
     */
    private float discount = 98.0f;

    /**
     * Set from the flipper item on every card change or card tap; null when the index is past the
     * adapter's count.
     */
    private String mSelectedCardType = null; // 当前选中卡的类型
    /**
     * User's own card of mSelectedCardType, looked up in mUserOilCardMap; null means the user has
     * no card of that type, which routes the buy button to a new purchase.
     */
    private OilCard mSelectedOilCardData = null; // 当前选中卡的购买状态 然后就知道该显示啥功能
    /**
     * Grid position last highlighted; the click listener resets that child's background before
     * highlighting the new one.
     */
    private int mSelectedRechargeIndex = 0;
    /**
     * Zero means no amount chosen, which checkRechargeForm rejects; reset to zero whenever the
     * amount list is rebuilt.
     */
    private int mSelectedRechargeAmount = 0;

    /**
     * Registered only when the user confirms the upgrade dialog, and unregistered either here or
     * in onDestroy.
     */
    private MemberInfoObserver mMemberInfoObserver = new MemberInfoObserver() {
        @Override
        public void onMemberInfoChanged(MemberInfo newMemberInfo) {
            if (newMemberInfo != null && isWaitingRefreshMemberInfo) {
                MemberInfoManager.getInstance().unregisterMemberInfoObserver(mMemberInfoObserver);
                dismissLoadingDialog();
            }
        }
    };

    /**
     * Kept in a field, unlike the other requests, so onDestroyView can cancel the user-card
     * request and drop the reference.
     */
    private HttpAsyncTask getOilCardListTask;
    /**
     * Set true only by tapping the displayed card and reset on every flip, so a recharge needs an
     * explicit tap on the card after each change.
     */
    private boolean isCardSelected = false;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private View layout;
    private ImageButton mLeftOilCardSelectBtn;
    private ImageButton mRightOilCardSelectBtn;
    private AdapterViewFlipper mOilCardListFlipper;
    private ImageView mBanner;
    private Button mBuyOilCardBtn;

    private Button mRechargeOilCardBtn;
    private CheckBox mCheckBoxAgree;

    private Button mAreaSelector;
    private SimpleAdapter mSimpleRechargeAdapter;
    private List<HashMap<String, String>> mRechargeDataList;
    private GridView mGridView;
    /**
     * Fixed face values; grid position n maps to rechargeAmountList[n], so position 2 selects 500.
     */
    private static final int[] rechargeAmountList = {100, 300, 500, 1000, 5000};
    private ArrayList<AreaOilCard> mAreaCardList;
    private ArrayList<AreaData> mAreaList;
    private HashMap<String, OilCard> mUserOilCardMap;
    private OilCardViewFlipperAdapter mOilCardViewFlipperAdapter;
    private String mSelectedArea;
    private TextView mTvTip;
    private AlertDialog mAlertDialog;

    /**
     * Runs the continuation steps of the loading chain on the thread the handler was created on,
     * after each network callback posts a message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_AREA_LIST_FINISH_MSG:
                    // The name list is rebuilt from mAreaList each time, in the same order, so
                    // dropdown positions match mAreaList entries.
                    mAreaStringList.clear();
                    if (mAreaList != null && mAreaList.size() > 0) {
                        for (AreaData areaData : mAreaList) {
                            mAreaStringList.add(areaData.area_name);
                        }
                        // Only called with a non-empty list, which getTypeList relies on when it
                        // falls back to the first area name.
                        getTypeList();
                    }
                    // The dropdown is rebuilt even for an empty list, so the area button always
                    // has a dialog to show after the first response; choosing an item stores it as
                    // the area and loads its card types.
                    dropdownListDialog = new DropdownListDialog(getActivity(), mAreaStringList, new DropdownListDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(DialogInterface dialog, String item, int position) {
                            dialog.dismiss();
                            mSelectedArea = item;
                            mAreaSelector.setText(item);
                            getTypeList();
                        }
                    });
                    dropdownListDialog.setCanceledOnTouchOutside(true);
                    break;
                case GET_TYPE_LIST_FINISH_MSG:
                    // Reads from the cache rather than the response, so a failed request leaves
                    // mAreaCardList as whatever the cache holds for this area, possibly null.
                    mAreaCardList = mAreaOilCardInfoMap.get(mSelectedArea);
                    updateAreaInfo(mSelectedArea);
                    // User cards are fetched only for grade "1" and only once, since oilCardList
                    // stays non-null after the first success; a completed purchase reloads them
                    // through onActivityResult instead.
                    if (memberInfo.getGrade_id().equals("1") && oilCardList == null)
                        getUserOilCardList();
                    break;
                default:
                    break;
            }
            // GET_USER_FINISH_MSG has no case here and falls through to default with no action.
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Agreement pages for the three card types, keyed by the same type strings used elsewhere.
        agreementMap.put("3", "http://app.oilcard-market.example//m/index.php?act=document&op=oil_gd");
        agreementMap.put("1", "http://app.oilcard-market.example//m/index.php?act=document&op=oil_zsh");
        agreementMap.put("2", "http://app.oilcard-market.example//m/index.php?act=document&op=oil_bp");
        // Snapshot of the current member; later changes are not picked up until onActivityResult
        // re-reads it after a level-up.
        memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters on destroy too, in case the upgrade screen never produced a change that
        // triggered the observer's own unregistration.
        MemberInfoManager.getInstance().unregisterMemberInfoObserver(mMemberInfoObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dialogs are dismissed here because they are tied to the view's window, which is going
        // away.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        if (dropdownListDialog != null && dropdownListDialog.isShowing()) {
            dropdownListDialog.dismiss();
        }
        // Cancelling stops the pending user-card callback from touching views after they are gone.
        if (getOilCardListTask != null) {
            getOilCardListTask.cancel();
            getOilCardListTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated and data loaded only the first time; later calls reuse the same
        // view tree and its state.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_recharge_oil, null);
            initViews(layout);

            loadData();
        } else {
            // A reused view may still be attached to the previous container, and adding it again
            // would fail, so it is detached first.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    private void loadData() {
        getAreaList();
    }

    private void initViews(View layout) {
        TextView instructionTextView = (TextView) layout.findViewById(R.id.tv_card_instruction);
        mOilCardListFlipper = (AdapterViewFlipper) layout.findViewById(R.id.vf_oil_cards);
        // Built with mAreaCardList, which is still null at this point; updateAreaInfo supplies the
        // real list later.
        mOilCardViewFlipperAdapter = new OilCardViewFlipperAdapter(mAreaCardList, getActivity());
        mOilCardViewFlipperAdapter.setOnCardClickListener(new OilCardViewFlipperAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(int position) {
                // Tapping a card marks it selected and re-evaluates the buy button; recharge
                // validation only matters for a card whose state is "2", the only state that
                // allows recharging.
                mSelectedCardType = mOilCardViewFlipperAdapter.getItem(position).getOc_type();
                isCardSelected = true;
                updateBuyCardButton();
                if (mSelectedOilCardData != null && "2".equals(mSelectedOilCardData.getOc_state())) {
                    checkRechargeForm();
                }

            }
        });
        mOilCardListFlipper.setAdapter(mOilCardViewFlipperAdapter);

        mLeftOilCardSelectBtn = (ImageButton) layout.findViewById(R.id.btn_oil_card_left);
        mRightOilCardSelectBtn = (ImageButton) layout.findViewById(R.id.btn_oil_card_right);
        mBuyOilCardBtn = (Button) layout.findViewById(R.id.btn_oil_card_buy);

        mRechargeOilCardBtn = (Button) layout.findViewById(R.id.btn_oil_card_recharge);
        mCheckBoxAgree = (CheckBox) layout.findViewById(R.id.cb_oil_card_recharge_agree_rules);

        mBanner = (ImageView) layout.findViewById(R.id.iv_oil_card_banner);

        // The fragment itself handles these clicks in onClick, which dispatches on view id.
        mLeftOilCardSelectBtn.setOnClickListener(this);
        mRightOilCardSelectBtn.setOnClickListener(this);
        mBuyOilCardBtn.setOnClickListener(this);
        mRechargeOilCardBtn.setOnClickListener(this);
        instructionTextView.setOnClickListener(this);

        mCheckBoxAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking disables recharge at once; checking re-runs the full validation,
                // which may still keep the button disabled.
                if (!isChecked)
                    mRechargeOilCardBtn.setEnabled(false);
                else
                    checkRechargeForm();
            }
        });
        mAreaSelector = (Button) layout.findViewById(R.id.bt_dropdown_selector);
        mAreaSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until the first area-list response arrives, so clicks before then do
                // nothing.
                if (dropdownListDialog != null)
                    dropdownListDialog.showAndAlign(v);
            }
        });

        mGridView = (GridView) layout.findViewById(R.id.gv_oil_card_recharge);
        // Must run after mGridView is assigned, because it attaches the adapter and click listener
        // to it.
        setUpRechargeList();

        mTvTip = (TextView) layout.findViewById(R.id.tv_recharge_oil_tips);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        // Width drives the slide distance, so each card moves exactly one flipper width in 300 ms.
        int width = mOilCardListFlipper.getWidth();
        switch (id) {
            case R.id.tv_card_instruction:  //查看加油卡使用说明
                // Shows the instructions of the displayed card; the size check guards against a
                // list shorter than the flipper's child index, including a null list.
                int currentIndex = mOilCardListFlipper.getDisplayedChild();
                if (mAreaCardList != null && mAreaCardList.size() > currentIndex) {
                    AreaOilCard card = mAreaCardList.get(currentIndex);
                    if (card != null) {
                        Intent intent = new Intent(getActivity(), NativeDetailActivity.class);
                        intent.putExtra("extra_title_str", getString(R.string.str_oil_card_instructions));
                        intent.putExtra("type", "manual");
                        intent.putExtra("extra_data", card.getCard_provision());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_oil_card_left:
                // Animators are created without a target; the flipper assigns each one to the
                // child it moves. Going left, the current card slides out to the right and the
                // previous one comes in from the left.
                ObjectAnimator rightOutValueAnimator = ObjectAnimator.ofFloat(null, "x", 0, width);
                rightOutValueAnimator.setDuration(300);
                ObjectAnimator leftInValueAnimator = ObjectAnimator.ofFloat(null, "x", -width, 0);
                leftInValueAnimator.setDuration(300);
                mOilCardListFlipper.setInAnimation(leftInValueAnimator);
                mOilCardListFlipper.setOutAnimation(rightOutValueAnimator);
                // The index is read before showPrevious, so onCardChanged receives the new
                // position as the old index minus one.
                int previousIndex = mOilCardListFlipper.getDisplayedChild();
                mOilCardListFlipper.showPrevious();
                // For example, from index 2 this passes 1, which shows both arrows when there are
                // more than two cards.
                onCardChanged(previousIndex - 1);
                break;
            case R.id.btn_oil_card_right:
                ObjectAnimator rightInValueAnimator = ObjectAnimator.ofFloat(null, "x", width, 0);
                rightInValueAnimator.setDuration(300);
                ObjectAnimator leftOutValueAnimator = ObjectAnimator.ofFloat(null, "x", 0, -width);
                leftOutValueAnimator.setDuration(300);
                mOilCardListFlipper.setInAnimation(rightInValueAnimator);
                mOilCardListFlipper.setOutAnimation(leftOutValueAnimator);
                // Same as the left case but mirrored: the index is read before showNext and one is
                // added.
                int nextIndex = mOilCardListFlipper.getDisplayedChild();
                mOilCardListFlipper.showNext();
                onCardChanged(nextIndex + 1);
                break;
            case R.id.btn_oil_card_buy:
                // Grade "0" must upgrade before buying; any other grade goes to buying or viewing
                // the card.
                if (memberInfo.getGrade_id().equals("0"))
                    showUpGradeToVIPDialog();
                else
                    callBuyOilCad();
                break;
            case R.id.btn_oil_card_recharge:
                showRechargeConfirmDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Syncs the arrows, the selected type, the user's card, the discount and the tip text to a
     * flipper index, then rebuilds the amount grid. The selection flag is cleared, so the user has
     * to tap the new card.
     */
    private void onCardChanged(int SelectIndex) {
        isCardSelected = false;
        int count = mOilCardViewFlipperAdapter.getCount();
        // The left arrow hides at index 0 and the right arrow at the last index. With three cards,
        // index 2 hides the right arrow and shows the left one.
        if (SelectIndex == 0) {
            mLeftOilCardSelectBtn.setVisibility(View.INVISIBLE);
        } else {
            mLeftOilCardSelectBtn.setVisibility(View.VISIBLE);
        }
        // With an empty adapter, count - 1 is -1, so index 0 also hides the right arrow.
        if (SelectIndex >= count-1) {
            mRightOilCardSelectBtn.setVisibility(View.INVISIBLE);
        } else {
            mRightOilCardSelectBtn.setVisibility(View.VISIBLE);
        }

        // Indexes at or past the count clear the selection, so the buy and recharge checks see no
        // card.
        if (count > SelectIndex) {
            mSelectedCardType = mOilCardViewFlipperAdapter.getItem(SelectIndex).getOc_type();
            if (mUserOilCardMap != null)
                mSelectedOilCardData = mUserOilCardMap.get(mSelectedCardType);
            // Discount is read from mAreaCardList while type and notes come from the adapter; both
            // hold the same list after updateAreaInfo.
            discount = Float.parseFloat(mAreaCardList.get(SelectIndex).getCard_discount());
            mTvTip.setText(mOilCardViewFlipperAdapter.getItem(SelectIndex).getCard_notes());
        } else {
            mSelectedCardType = null;
            mSelectedOilCardData = null;
        }

        updateOilCardFunctions();
    }

    /**
     * 根据所选的卡更新底层按钮和充值金额
     */
    private void updateOilCardFunctions() {

        // Buying stays off after any card change until the user taps a card, which calls
        // updateBuyCardButton.
        mBuyOilCardBtn.setEnabled(false);


        // Prices must be recomputed before validation, because the list rebuild also resets the
        // chosen amount to zero.
        updateRechargeAmountList();
        checkRechargeForm();

    }

    private void updateBuyCardButton() {
        // 设置是否可购买

        if (mSelectedOilCardData == null) {
            // No user card of this type: buying is allowed only if a type is selected. A user card
            // in state "2" blocks buying, and any other state allows it.
            if(mSelectedCardType != null)
                mBuyOilCardBtn.setEnabled(true);
            else
                mBuyOilCardBtn.setEnabled(false);
        } else if ("2".equals(mSelectedOilCardData.getOc_state())) {
            mBuyOilCardBtn.setEnabled(false);
        } else {
            mBuyOilCardBtn.setEnabled(true);
        }
    }

    /**
     * 初始化充值金额列表
     */
    private void setUpRechargeList() {
        // The list object is kept and reused; updateRechargeAmountList clears and refills it so
        // the adapter sees the changes.
        mRechargeDataList = new ArrayList<>();
        String fromName[] = {"title", "des"};

        mSimpleRechargeAdapter = new SimpleAdapter(getActivity(), mRechargeDataList,
                R.layout.item_oil_card_recharge_amount, fromName,
                new int[]{R.id.tv_recharge_amount_title, R.id.tv_recharge_amount_des});
        mGridView.setAdapter(mSimpleRechargeAdapter);
        // Highlighting is done by hand: the previously chosen child is set back to the plain
        // background before the tapped one is lit.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 将前一次选中的色块恢复为白色 点击的item高亮
                parent.getChildAt(mSelectedRechargeIndex).setBackgroundResource(R.drawable.shape_btn_white_with_corner);
                view.setBackgroundResource(R.drawable.shape_btn_high_light_with_corner);
                mSelectedRechargeIndex = position;
                // Picks the amount by position; tapping the fourth cell selects 1000.
                mSelectedRechargeAmount = rechargeAmountList[position];
                checkRechargeForm();
            }
        });
    }

    /**
     * 刷新金额列表
     */
    private void updateRechargeAmountList() {

        mRechargeDataList.clear();
        for (int amount : rechargeAmountList) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("title", amount + "元");
            // Price is rounded to a whole unit. With discount 98, 500 gives 490 and 100 gives 98;
            // with 97.5, 100 gives 97.5, which rounds to 98.
            int price = Math.round(discount / 100 * amount);
            item.put("des", String.format(Locale.CHINA, getString(R.string.str_oil_card_price), price));
            mRechargeDataList.add(item);
        }
        mSimpleRechargeAdapter.notifyDataSetChanged();
        // Any earlier pick no longer matches the rebuilt list, so the amount is cleared and
        // validation fails until a new tap.
        mSelectedRechargeAmount = 0;
    }

    private void getUserOilCardList() {
        // Each request builds a fresh timestamp and a token derived from it, plus the member key,
        // as its base parameters.
        long currentTimestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(currentTimestamp);
        String memberKey = MemberInfoManager.getInstance().getCurrentMemberKey();

        BaseReq reqParam = new BaseReq(currentTimestamp, token, memberKey);

        // Shown before the request; onResult dismisses it, so both success and error paths clear
        // the spinner.
        showLoadingDialog();
        getOilCardListTask = new HttpAsyncTask<OilCardListResp>();
        getOilCardListTask.execute("https://app.oilcard-market.example//m/index.php?act=oil&op=list", reqParam, OilCardListResp.class, new HttpAsyncTask.Callback<OilCardListResp>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, OilCardListResp respObject) {
                removeTask(task);
                dismissLoadingDialog();

                if (respObject != null && respObject.getDatas() != null) {
                    Log.d(TAG, respObject.toString());
                    if (respObject.getDatas().getError() != null) {
                        showShortToast(respObject.getDatas().getError());
                    } else {
                        if (respObject.getDatas().getMsg() != null)
                            showShortToast(respObject.getDatas().getMsg());
                        // Storing the list also stops the type-list handler from requesting it
                        // again.
                        oilCardList = respObject.getDatas().getList();
                        updateUserOilList();
                        // No handler case matches this message, so it has no further effect.
                        mHandler.sendEmptyMessage(GET_USER_FINISH_MSG);
                    }
                } else {
                    // With no data block, the top-level message is shown if present, otherwise a
                    // generic error string.
                    if (respObject != null && respObject.getMsg() != null)
                        showShortToast(respObject.getMsg());
                    else
                        showShortToast(getString(R.string.error_msg));
                }
            }

        });

        addTask(getOilCardListTask.getTask());
    }


    private void getAreaList() {
        // Locals are final because the anonymous callback class captures them.
        final long currentTimestamp = PublicUtils.getCurrentTimestamp();
        final String token = PublicUtils.getToken(currentTimestamp);
        final String memberKey = MemberInfoManager.getInstance().getCurrentMemberKey();

        final BaseReq baseReq = new BaseReq(currentTimestamp, token, memberKey);

        HttpAsyncTask task = new HttpAsyncTask<AreaListResp>();
        task.execute("https://app.oilcard-market.example//m/index.php?act=oil&op=area_list",
                baseReq,
                AreaListResp.class,
                new HttpAsyncTask.Callback<AreaListResp>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, AreaListResp respObject) {
                        removeTask(task);
                        // A missing response, a code other than 200, or missing data all end in
                        // the generic error toast, and the loading chain stops here.
                        if (respObject == null || respObject.getCode() != 200 || respObject.getDatas() == null) {
                            showShortToast(R.string.error_msg);
                            return;
                        }

                        // An empty error field means success; the area list is stored before the
                        // message is posted, so the handler sees it.
                        if (StringUtils.isEmpty(respObject.getDatas().getError())) {

                            mAreaList = respObject.getDatas().area_list;
                            mHandler.sendEmptyMessage(GET_AREA_LIST_FINISH_MSG);

                        } else {
                            showShortToast(respObject.getDatas().getError());
                        }
                    }
                });
        addTask(task.getTask());
    }


    /**
     * Request body for the type-list call: the base fields plus the id of the chosen area.
     */
    public class GetOilCardTypeReq extends BaseReq {
        protected String area_id;

        public GetOilCardTypeReq(long currentTimestamp, String token, String memberKey, String areaId) {
            super(currentTimestamp, token, memberKey);
            this.area_id = areaId;
        }
    }

    private void getTypeList() {
        //判定用户所在省份
        if (StringUtils.isEmpty(mSelectedArea)) {
            // With no area chosen yet, the current location's province picks the default; with no
            // location the province stays empty and only the fallback search runs.
            BDLocation currentLocation = ((CzbApplication) getActivity().getApplication()).getCurrentLocation();
            String currentProvince = "";
            if (currentLocation != null) {
                currentProvince = currentLocation.getProvince();
            }
            Log.d(TAG, "当前省为：" + currentProvince);
            String tempArea = null;
            for (String areaStrItem : mAreaStringList) {
                // The first area name containing the province wins and stops the loop. Names
                // without a match that contain 全国 are kept as a fallback, and a later such name
                // replaces an earlier one.
                if (!StringUtils.isEmpty(currentProvince) && areaStrItem.contains(currentProvince)) {
                    mSelectedArea = areaStrItem;
                    mAreaSelector.setText(mSelectedArea);
                    break;
                } else {
                    if (areaStrItem.contains("全国")) {
                        tempArea = areaStrItem;
                    }
                }
            }
            // Fallback order when no province matches: the last name containing 全国, otherwise the
            // first area.
            if (StringUtils.isEmpty(mSelectedArea)) {
                if (tempArea != null) {
                    mSelectedArea = tempArea;
                } else {
                    mSelectedArea = mAreaStringList.get(0);
                }
            }
            mAreaSelector.setText(mSelectedArea);
        }
        // Only uncached areas hit the network; a cached area goes straight to the finish message.
        if (!mAreaOilCardInfoMap.containsKey(mSelectedArea)) {
            showLoadingDialog();
            String areaID = null;
            int length = mAreaList.size();
            // Area names map back to ids by exact match; with no match areaID stays null and is
            // still sent.
            for (int i = 0; i < length; i++) {
                if (mAreaList.get(i).area_name.equals(mSelectedArea)) {
                    areaID = mAreaList.get(i).area_id;
                    break;
                }
            }
            long currentTimestamp = PublicUtils.getCurrentTimestamp();
            String token = PublicUtils.getToken(currentTimestamp);
            String memberKey = MemberInfoManager.getInstance().getCurrentMemberKey();

            // The request carries the current timestamp, token and member key plus the area id
            // found above.
            final GetOilCardTypeReq req = new GetOilCardTypeReq(currentTimestamp, token, memberKey, areaID);

            HttpAsyncTask task = new HttpAsyncTask<AreaOilCardTypeListResp>();
            task.execute("https://app.oilcard-market.example//m/index.php?act=oil&op=type_list",
                    req,
                    AreaOilCardTypeListResp.class,
                    new HttpAsyncTask.Callback<AreaOilCardTypeListResp>() {
                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onCanceled(AsyncTask task) {
                            removeTask(task);
                        }

                        @Override
                        public void onResult(AsyncTask task, AreaOilCardTypeListResp respObject) {
                            // Runs before the result check, so the spinner is cleared on every
                            // outcome.
                            dismissLoadingDialog();
                            removeTask(task);
                            if (respObject == null || respObject.getCode() != 200 || respObject.getDatas() == null) {
                                showShortToast(R.string.error_msg);
                            } else if (StringUtils.isEmpty(respObject.getDatas().getError())) {
                                mAreaCardList = respObject.getDatas().getType_list();
                                // Cached under mSelectedArea as it is when the response arrives,
                                // not when the request was sent.
                                mAreaOilCardInfoMap.put(mSelectedArea, respObject.getDatas().getType_list());
                            } else {
                                showShortToast(respObject.getDatas().getError());
                            }
                            // Posted on success and failure alike, so the flipper is redrawn
                            // either way.
                            mHandler.sendEmptyMessage(GET_TYPE_LIST_FINISH_MSG);
                        }
                    });
            addTask(task.getTask());
        } else {
            // The cached path posts the same message, so the handler logic is shared by both
            // paths.
            mHandler.sendEmptyMessage(GET_TYPE_LIST_FINISH_MSG);
        }
    }

    /**
     * 切换地区 刷新折扣信息和购买按钮
     *
     * @param area area地区信息
     */
    private void updateAreaInfo(String area) {

        // The adapter takes the new list, and the flipper resets to the first card so the
        // displayed index matches onCardChanged(0).
        mOilCardViewFlipperAdapter.setmAreaCardList(mAreaCardList);
        mOilCardViewFlipperAdapter.notifyDataSetChanged();
        mOilCardListFlipper.setDisplayedChild(0);
        if (mAreaCardList != null && mAreaCardList.size() > 0) {
            final String url = mAreaCardList.get(0).getCard_discount_pic();
            if (!StringUtils.isEmpty(url)) {
                Picasso.with(getActivity()).load(url).placeholder(R.drawable.banner_oil_card).into(mBanner);
            }
        }
        // Re-syncs the arrows, discount, tip, prices and buttons to the first card of the new
        // area.
        onCardChanged(0);
    }

    /**
     * 根据获取的用户卡信息 刷新购买按钮信息
     */
    private void updateUserOilList() {
        // Builds a type-to-card map only for grades other than "0" with at least one card;
        // otherwise only the buy button is enabled.
        if (!memberInfo.getGrade_id().equals("0") && oilCardList != null && oilCardList.size() >= 1) {
            mUserOilCardMap = new HashMap<String, OilCard>();
            for (int i = 0; i < oilCardList.size(); i++) {
                OilCard oilCardItem = oilCardList.get(i);
                String oilcardType = oilCardItem.getOc_type();
                // Keyed by card type; if two cards share a type, the later one in the list
                // replaces the earlier.
                mUserOilCardMap.put(oilcardType, oilCardItem);
            }
            mOilCardViewFlipperAdapter.setmUserOilCardMap(mUserOilCardMap);
            mOilCardViewFlipperAdapter.notifyDataSetChanged();
            if (mSelectedCardType != null) {
                mSelectedOilCardData = mUserOilCardMap.get(mSelectedCardType);
            }
        } else {
            // Skips card lookup, leaving mSelectedOilCardData unchanged.
            mBuyOilCardBtn.setEnabled(true);
        }
    }

    /**
     * 显示升级会员 确认按钮
     */
    private void showUpGradeToVIPDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示").setMessage(getString(R.string.str_need_update_vip)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The observer is registered before the upgrade screen opens, so member-info
                // changes made there reach it.
                MemberInfoManager.getInstance().registerMemberInfoObserver(mMemberInfoObserver);
                startActivityForResult(new Intent(getActivity(), LevelUpActivity.class), REQUEST_CODE_LEVELUP);
            }
        }).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes other than the two handled here are ignored.
        switch (requestCode) {
            case REQUEST_CODE_BUY_CARD:
                if (resultCode == Activity.RESULT_OK) {
                    // After a purchase the user's cards are reloaded, which rebuilds
                    // mUserOilCardMap and the adapter's badges.
                    getUserOilCardList();
                }
                break;
            case REQUEST_CODE_LEVELUP:
                if(resultCode == Activity.RESULT_OK) {
                    // Only a successful level-up replaces the stored member, which changes what
                    // the buy button does.
                    memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
                }
                break;
        }
    }

    /**
     * 购买或查看所选加油卡
     */
    private void callBuyOilCad() {
        // No user card of this type means a new purchase; the type is passed under
        // OIL_CARD_TYPE_KEY and the result triggers a reload.
        if (mSelectedOilCardData == null) {
            Intent i = new Intent(getActivity(), BuyOilActivity.class);
            i.putExtra(OIL_CARD_TYPE_KEY, mSelectedCardType);
            startActivityForResult(i, REQUEST_CODE_BUY_CARD);
        } else {
            // States "1" and "3" reopen the same screen with the existing card as extra_data,
            // without asking for a result.
            if (mSelectedOilCardData.getOc_state().equals("1") || mSelectedOilCardData.getOc_state().equals("3")) {
                Intent i = new Intent(getActivity(), BuyOilActivity.class);
                i.putExtra("extra_data", mSelectedOilCardData);
                startActivity(i);
            } else if (mSelectedOilCardData.getOc_state().equals("2")) {
                // State "2" only shows a toast; other states do nothing.
                showShortToast("此卡已绑定");
            }
        }
    }

    /**
     * 充值请求 成功弹窗显示订单号
     */
    private void recharge(final int amount) {
        long currentTimestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(currentTimestamp);
        String memberKey = MemberInfoManager.getInstance().getCurrentMemberKey();
        RechargeOilCardReq rechargeOilCardReq = new RechargeOilCardReq(currentTimestamp, token, memberKey);
        // The amount is sent as a decimal string of the face value, not the discounted price.
        rechargeOilCardReq.setAmount(String.valueOf(amount));
        // The payment method is fixed for every recharge; the request also carries the currently
        // selected card type.
        rechargeOilCardReq.setPayment_code("predeposit");
        rechargeOilCardReq.setOc_type(mSelectedCardType);
        HttpAsyncTask task = new HttpAsyncTask<RechargeOilCardResp>();
        task.execute("https://app.oilcard-market.example//m/index.php?act=oil&op=recharge", rechargeOilCardReq, RechargeOilCardResp.class, new HttpAsyncTask.Callback<RechargeOilCardResp>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, RechargeOilCardResp respObject) {
                removeTask(task);

                // Same failure gate as the other calls: a null response, a non-200 code or no data
                // gives the generic error toast.
                if (respObject == null || respObject.getCode() != 200 || respObject.getDatas() == null) {
                    showShortToast(R.string.error_msg);
                    return;
                }
                if (StringUtils.isEmpty(respObject.getDatas().getError())) {
                    String orderSn = respObject.getDatas().getOl_sn();
                    // The success dialog appears only when an order number is returned; an empty
                    // one ends without feedback.
                    if (!StringUtils.isEmpty(orderSn)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("成功充值，订单号：" + orderSn);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Member info is refreshed only after the user acknowledges the
                                // success dialog.
                                MemberInfoManager.getInstance().refreshMemberInfo();
                            }
                        });
                        // Any open alert is dismissed before mAlertDialog is replaced, so only one
                        // dialog is tracked and onDestroyView can close it.
                        if (mAlertDialog != null && mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage(respObject.getDatas().getError());
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                }
            }

        });
        addTask(task.getTask());
    }

    /**
     * 检查充值表单内容是否合法
     */
    private void checkRechargeForm() {
        // Checks in priority order: card state "2", a chosen amount, the agreement box, then an
        // explicit card tap. Each failing check after the first also shows a toast naming what is
        // missing.
        if (mSelectedOilCardData == null || !"2".equals(mSelectedOilCardData.getOc_state())) {
            mRechargeOilCardBtn.setEnabled(false);
        } else if (mSelectedRechargeAmount <= 0) {
            showShortToast("请选择充值金额");
            mRechargeOilCardBtn.setEnabled(false);
        } else if (!mCheckBoxAgree.isChecked()) {
            showShortToast("请同意服务条款");
            mRechargeOilCardBtn.setEnabled(false);
        } else if (!isCardSelected) {
            // The card-tap check comes last, so a user who has done everything else is told only
            // to tap the card.
            showShortToast("请点击选中需要充值的卡片");
            mRechargeOilCardBtn.setEnabled(false);
        } else {
            mRechargeOilCardBtn.setEnabled(true);
        }
    }

    /**
     * 显示充值确认对话框
     */
    private void showRechargeConfirmDialog() {
        // The dialog states the amount, and confirming sends the request.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.str_tips);
        // The face value is inserted into the confirmation text as a string, not the discounted
        // price.
        builder.setMessage(String.format(getString(R.string.str_oil_recharge_amount_confirm_format), String.valueOf(mSelectedRechargeAmount)));
        builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the field when confirm is tapped, so it sends the amount chosen at that
                // moment.
                recharge(mSelectedRechargeAmount);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    public void showLoadingDialog() {
        // Created lazily on first use and reused afterwards, so dismissLoadingDialog always
        // targets the same instance.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity(), R.style.FullScreenStyle);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


}
