package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.R;
import com.google.gson.JsonObject;
import com.meltazo.net.GetCashAsyTask;
import com.meltazo.utils.util;
import com.meltazo.xlistview.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import backend.Api;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BankCardTest extends WalletTestBase {

    /** Fills the add-card form: Guangdong, a credit card of this bank, the demo phone. */
    private static void fill(Activity addCard, String bank, String number) {
        assertEquals("陈明", ((EditText) addCard.findViewById(R.id.et_name)).getText().toString());
        pick(clickForDialog(addCard, R.id.rl_sheng), "广东省");
        type(addCard, R.id.et_branchname, "南山支行");
        addCard.findViewById(R.id.rb_xinyong).performClick();
        pick(clickForDialog(addCard, R.id.rl_bankname), bank);
        type(addCard, R.id.et_bankaccount, number);
        type(addCard, R.id.et_phone, DEMO_PHONE);
    }

    /** Fills and submits the form; returns the dialog it ends with. */
    private static AlertDialog addCard(Activity addCard, String bank, String number) {
        fill(addCard, bank, number);
        return clickForDialog(addCard, R.id.btn_addvisacard);
    }

    private static List<JsonObject> cards() {
        return State.get().table("bank_cards");
    }

    /** My cards (wallet): the list from the backend; "+" adds a card (bank list, form, addBank) and the list reloads with it, its refresh header ending. */
    @Test
    public void addCardFromMyCards() {
        Activity wallet = openFromMe("1103");
        wallet.findViewById(R.id.ll_wallet_bank_card).performClick();
        Activity myCards = next(wallet);
        assertShows(myCards, "**** **** **** 5678");
        myCards.findViewById(R.id.iv_add).performClick();
        Activity addCard = next(myCards);
        assertEquals(AddCardActivity.class, addCard.getClass());

        AlertDialog done = addCard(addCard, "中国银行", "6217001234567890");
        assertTrue(texts(done).contains("添加银行卡成功"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(myCards, addCard);
        JsonObject card = cards().get(1);
        assertEquals("中国银行", Api.str(card, "bank_name"));
        assertEquals("1", Api.str(card, "card_type"));
        assertEquals("广东省", Api.str(card, "province_name"));
        assertEquals("陈明", Api.str(card, "account_name"));
        assertShows(myCards, "**** **** **** 7890");
        assertShows(myCards, "信用卡");
        TextView header = myCards.findViewById(R.id.xlistview_header_hint_textview);
        assertTrue(runUntil(myCards, () -> "下拉刷新".equals(header.getText().toString()), 5000));
    }

    /** The form checks the phone's form; the backend refuses a card already added. */
    @Test
    public void addCardRefusesBadPhoneAndSameCard() {
        Activity addCard = openSignedIn(AddCardActivity.class);
        fill(addCard, "招商银行", "6225880212345678");
        type(addCard, R.id.et_phone, "12345");
        addCard.findViewById(R.id.btn_addvisacard).performClick();
        assertEquals("请填写正确的手机号码", toast());

        type(addCard, R.id.et_phone, DEMO_PHONE);
        addCard.findViewById(R.id.btn_addvisacard).performClick();
        awaitToast(addCard, "该银行卡已添加");
        assertEquals(1, cards().size());
        assertFalse(addCard.isFinishing());
    }

    /** A bank list refused (the session is gone) shows the error and is not kept: the next tap fetches it again. */
    @Test
    public void refusedBankListIsFetchedAgain() {
        Activity addCard = openSignedIn(AddCardActivity.class);
        java.util.Map<String, String> sessions = new java.util.HashMap<>(State.get().sessions);
        State.get().sessions.clear();
        addCard.findViewById(R.id.rl_bankname).performClick();
        awaitToast(addCard, addCard.getString(R.string.error_msg));
        State.get().sessions.putAll(sessions);
        assertTrue(texts(clickForDialog(addCard, R.id.rl_bankname)).contains("招商银行"));
    }

    /** My cards: pull to refresh reloads; tapping a card offers delete (CardOptDialog); delBank removes it. */
    @Test
    public void refreshAndDeleteCard() {
        Activity myCards = openSignedIn(MyCardActivity.class);
        XListView list = myCards.findViewById(R.id.xl_mybanklist);
        assertShows(myCards, "招商银行");
        cards().add(Api.map("id", "7", "member_id", "1", "card_type", "2", "bank_name", "交通银行", "_account_no", "6222600000001111",
                "account_name", "陈明"));
        pullToRefresh(list);
        awaitToast(myCards, "刷新成功");
        assertShows(myCards, "交通银行");

        Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(list.getChildAt(1), 1, 0);
        Dialog opt = awaitDialog(myCards, before);
        opt.findViewById(R.id.btn_card_delete).performClick();
        awaitToast(myCards, "银行卡已删除");
        assertFalse(opt.isShowing());
        assertFalse(visibleTexts(myCards).contains("招商银行"));
        assertEquals("7", Api.str(cards().get(0), "id"));
    }

    /** Withdraw (me tab): the first card is picked, amount and pay password ("." is refused), confirm: pd_cash_add, the member is refreshed, the screen closes. */
    @Test
    public void withdrawToCard() {
        Activity withdraw = openFromMe(R.id.btn_me_withdraw);
        assertEquals(GetCashActivity.class, withdraw.getClass());
        assertShows(withdraw, "可用余额：1000.00元");
        assertShows(withdraw, "招商银行");
        type(withdraw, R.id.et_getcachmount, ".");
        type(withdraw, R.id.et_getcachpaypassword, "123456");
        withdraw.findViewById(R.id.btn_normalgetcach).performClick();
        assertEquals("提现金额必须不小于1元", toast());
        type(withdraw, R.id.et_getcachmount, "100");
        AlertDialog confirm = clickForDialog(withdraw, R.id.btn_normalgetcach);
        assertTrue(texts(confirm).contains("确定提现100元？"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog done = (AlertDialog) awaitDialog(withdraw, confirm);
        assertTrue(texts(done).contains("提现申请已提交"));
        assertEquals("900.00", Api.str(demo(), "available_predeposit"));
        assertEquals("100.00", Api.str(demo(), "freeze_predeposit"));
        assertEquals("招商银行", Api.str(State.get().table("cash_withdrawals").get(0), "pdc_bank_name"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitFinish(withdraw);
    }

    /** Withdraw: a card added from its title button shows in its list; a wrong pay password is refused in a dialog; the withdrawal task reports a refusal as a failure. */
    @Test
    public void withdrawAddsCardAndRefusesWrongPassword() {
        Activity withdraw = openSignedIn(GetCashActivity.class);
        withdraw.findViewById(R.id.btn_titlebar_right).performClick();
        Activity addCard = next(withdraw);
        addCard(addCard, "工商银行", "6212261234567890").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(withdraw, addCard);
        ListView list = withdraw.findViewById(R.id.lv_card_list);
        assertTrue(runUntil(withdraw, () -> list.getAdapter().getCount() == 2, 10000));
        assertShows(withdraw, "工商银行");

        type(withdraw, R.id.et_getcachmount, "100");
        type(withdraw, R.id.et_getcachpaypassword, "000000");
        AlertDialog confirm = clickForDialog(withdraw, R.id.btn_normalgetcach);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(texts(awaitDialog(withdraw, confirm)).contains("支付密码错误"));
        assertEquals("1000.00", Api.str(demo(), "available_predeposit"));
        assertFalse(withdraw.isFinishing());

        // The withdrawal task reports a refused withdrawal (here the stand-in refuses it) as a failure, not as success.
        boolean[] succeeded = new boolean[1];
        boolean[] failed = new boolean[1];
        String t = String.valueOf(util.toUnix(new Date()));
        new GetCashAsyTask("100", "招商银行", "6225880012345678", "阿明", "000000", util.getKey(withdraw), t,
                util.getToken(t), () -> succeeded[0] = true, () -> failed[0] = true);
        assertTrue(runUntil(withdraw, () -> succeeded[0] || failed[0], 10000));
        assertTrue(failed[0]);
    }
}
