/*
 * Robolectric tests of the oil-card market tab and the screens it opens, checked against the
 * in-process backend whose rows State exposes. market() opens the car-services screen on tab 0 and
 * waits until the card flipper holds cards and the latest dialog has closed, so each test starts
 * from a loaded market. tapCard clicks whichever card the flipper currently shows. Tests that need
 * a VIP or an existing card call vip() and card(...) before market(). They then drive taps and
 * dialog presses and check the next started screen, its intent extras, the toasts, and the
 * member's stored balance.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.cybezo.R;
import com.meltazo.bean.OilCard;
import com.meltazo.utils.MemberInfoManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OilCardTest extends CarServicesTestBase {

    /** The market tab once the located province's card types are shown. */
    private static Activity market() {
        Activity a = carServices(0);
        AdapterViewFlipper cards = a.findViewById(R.id.vf_oil_cards);
        // The loading dialog must have closed as well as the cards having arrived, so later taps
        // reach the market and not the dialog; 20000 is the run-until limit.
        assertTrue(runUntil(a, () -> cards.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing(), 20000));
        return a;
    }

    /**
     * Clicks the card view the flipper displays at this moment, so which card type is tapped
     * depends on any earlier right-arrow taps.
     */
    private static void tapCard(Activity a) {
        ((AdapterViewFlipper) a.findViewById(R.id.vf_oil_cards)).getCurrentView().findViewById(R.id.rl_oil_card).performClick();
    }

    /** Oil-card market: the located province's card types with discount prices and notes; another region shows its own. */
    @Test
    public void marketShowsRegionCardTypesAndDiscounts() {
        Activity a = market();
        assertEquals("广东省", ((Button) a.findViewById(R.id.bt_dropdown_selector)).getText().toString());
        assertTrue(visibleTexts(a).containsAll(java.util.List.of("中国石化 广东加油卡", "300元", "广东：充值享96折，1-3个工作日到账")));
        // Exactly two card types belong to the located province in the seeded data; the region
        // switch below must replace them with the nationwide ones.
        assertEquals(2, ((AdapterViewFlipper) a.findViewById(R.id.vf_oil_cards)).getAdapter().getCount());
        View picture = ((AdapterViewFlipper) a.findViewById(R.id.vf_oil_cards)).getCurrentView().findViewById(R.id.iv_oil_card);
        // The card picture loads asynchronously, so the test waits for it to be shown instead of
        // asserting at once.
        assertTrue(runUntil(a, picture::isShown, 20000));

        tap(a, R.id.bt_dropdown_selector);
        // The region list lives in a dialog, so the item is clicked inside the latest dialog's
        // decor view, not in the activity.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "全国");
        // The nationwide title is waited for first; the discount note is then read from the same
        // reloaded page.
        assertTrue(runUntil(a, () -> visibleTexts(a).contains("中国石化 加油卡"), 20000));
        assertEquals("全国", ((Button) a.findViewById(R.id.bt_dropdown_selector)).getText().toString());
        assertTrue(visibleTexts(a).contains("全国：充值享98折，1-3个工作日到账"));
    }

    /** A VIP buys a card type they lack, and views their rejected application of another type. */
    @Test
    public void marketBuysOrViewsApplication() {
        vip();
        card("3", "3");
        Activity a = market();
        // A condition that never holds makes runUntil run the app for the whole 1000, letting
        // pending loads settle before the first tap.
        runUntil(a, () -> false, 1000);
        tapCard(a);
        tap(a, R.id.btn_oil_card_buy);
        Activity buy = next(a);
        assertEquals(BuyOilActivity.class, buy.getClass());
        // The member has no type-1 card, so buy opens BuyOilActivity for that type, passed as the
        // oilCardType string extra.
        assertEquals("1", buy.getIntent().getStringExtra("oilCardType"));

        // The right arrow moves the flipper to the next card type, the one already seeded by
        // card("3", "3").
        tap(a, R.id.btn_oil_card_right);
        runUntil(a, () -> false, 500);
        tapCard(a);
        tap(a, R.id.btn_oil_card_buy);
        Activity view = next(a);
        // This time the screen receives the existing card as a Parcelable under extra_data, and
        // its stored oc_type and address are shown.
        OilCard card = view.getIntent().getParcelableExtra("extra_data");
        assertEquals("3", card.getOc_type());
        assertEquals("深南大道1号", ((EditText) view.findViewById(R.id.et_address)).getText().toString());
    }

    /** A VIP recharges a bound card with a preset amount after accepting the terms; the balance pays the discount price. */
    @Test
    public void marketRechargesBoundCard() {
        vip();
        card("1", "2");
        Activity a = market();
        runUntil(a, () -> false, 1000);
        tapCard(a);
        GridView amounts = a.findViewById(R.id.gv_oil_card_recharge);
        // Picks the second preset amount, at position 1 of the recharge grid; with the terms
        // checkbox still unticked the app only answers with a toast.
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cb_oil_card_recharge_agree_rules)).setChecked(true);
        tap(a, R.id.btn_oil_card_recharge);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation must name 300, the price of the picked amount; the assert message
        // prints the dialog's texts on failure.
        assertTrue(texts(confirm), texts(confirm).contains("300"));
        // Counting dialogs before pressing OK lets dialogAfter wait for the dialog the recharge
        // result opens, not the confirmation itself.
        int shown = dialogs();
        press(confirm, OK);
        Dialog done = dialogAfter(a, shown);
        assertTrue(texts(done), texts(done).contains("成功充值，订单号：OL"));
        // The backend takes the price from available_predeposit, leaving 712.00 in member row 1.
        assertEquals("712.00", State.get().find("members", "member_id", "1").get("available_predeposit").getAsString());
        press(done, OK);
        // The app's cached member info is checked separately and waited for, because it may lag
        // behind the backend row.
        assertTrue(runUntil(a, () -> "712.00".equals(MemberInfoManager.getInstance().getCurrentMemberInfo().getAvailable_predeposit()), 20000));
    }

    /** A member who is not VIP is offered the upgrade: on the market's buy, on my cards (all greyed), on the apply screen. */
    @Test
    public void nonVipIsOfferedTheUpgrade() {
        // No vip() call here, so the signed-in member is not VIP.
        Activity a = market();
        tapCard(a);
        tap(a, R.id.btn_oil_card_buy);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(texts(offer).contains(a.getString(R.string.str_need_update_vip)));
        press(offer, OK);
        assertEquals(LevelUpActivity.class, next(a).getClass());

        Activity list = start(new Intent(a, OilCardListActivity.class));
        // getCreatedFromResId tells which drawable resource the image was built from, here the
        // disabled Sinopec card.
        assertEquals(R.drawable.card_sinopec_disabled, shadowOf(((ImageView) list.findViewById(R.id.iv_oil_card_sinopec)).getDrawable()).getCreatedFromResId());
        press(ShadowDialog.getLatestDialog(), OK);
        assertEquals(LevelUpActivity.class, next(list).getClass());

        // Started as the market would start it, with type 1; a non-VIP gets the upgrade toast, a
        // disabled address field, and a confirm button that leads to LevelUpActivity.
        Activity buy = start(new Intent(a, BuyOilActivity.class).putExtra("oilCardType", "1"));
        assertEquals(a.getString(R.string.str_need_update_vip), ShadowToast.getTextOfLatestToast());
        assertFalse(buy.findViewById(R.id.et_address).isEnabled());
        tap(buy, R.id.btn_confirm);
        assertEquals(LevelUpActivity.class, next(buy).getClass());
    }
}
