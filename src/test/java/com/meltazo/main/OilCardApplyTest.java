/*
 * Drives the oil-card screens from CarServicesTestBase against the backend State: the card list,
 * BuyOilActivity application and resubmission, RechargeOilActivity and OilCardServiceActivity.
 * Tests first prepare the member and cards with vip() and card(type, state), then sign in. They
 * either open the list from the main menu or start a screen with an oilCardType extra or a card
 * parcelled from its JSON row. buyReady waits until the check call has set the confirm button, and
 * submit taps it, dismisses the success dialog and asserts the screen closed with RESULT_OK.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meltazo.bean.OilCard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Oil cards: my cards (main menu 1001), applying for one, recharging one, the card's service screen. */
public class OilCardApplyTest extends CarServicesTestBase {

    /**
     * Returns the resource id the ImageView's drawable was created from, or 0 when no drawable is
     * set, so enabled and greyed card pictures can be compared by resource.
     */
    private static int picture(Activity a, int id) {
        android.graphics.drawable.Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** BuyOilActivity once oil&op=check has set its button to the text of this string. */
    private static Activity buyReady(Activity buy, int buttonText) {
        String text = buy.getString(buttonText);
        // The visible texts are the failure message, so a screen stuck before the check completes
        // reports what it was showing.
        assertTrue(visibleTexts(buy).toString(), runUntil(buy, () -> text.equals(((Button) buy.findViewById(R.id.btn_confirm)).getText().toString()), 20000));
        return buy;
    }

    /** Submits the application; returns the success dialog's text once the member is refreshed and the screen closed. */
    private static String submit(Activity buy) {
        // The dialog count is taken before the tap so dialogAfter waits for a dialog newer than
        // any already shown.
        int shown = dialogs();
        tap(buy, R.id.btn_confirm);
        Dialog done = dialogAfter(buy, shown);
        String text = texts(done);
        press(done, OK);
        // Finishing happens after OK is pressed and is not immediate, so it is polled instead of
        // checked once.
        assertTrue(runUntil(buy, buy::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        return text;
    }

    /**
     * Rebuilds an OilCard from the backend row's JSON so a screen receives the stored fields; the
     * parcel and the row are separate objects afterwards.
     */
    private static OilCard parcel(JsonObject card) {
        return new Gson().fromJson(card.toString(), OilCard.class);
    }

    /** My cards: owned types enabled, the rest greyed; buy a missing type (the list reloads), view a pending one, recharge a bound one. */
    @Test
    public void cardListShowsOwnedCardsAndActsOnEach() {
        vip();
        // Type 2 in state 2 is the bound BP card, and type 3 in state 1 is the GD card under
        // review; no type 1 card exists, so Sinopec appears greyed.
        card("2", "2");
        card("3", "1");
        Activity list = openMainMenu(signIn(), "1001");
        assertEquals(OilCardListActivity.class, list.getClass());
        assertTrue(runUntil(list, () -> picture(list, R.id.iv_oil_card_bp) == R.drawable.card_oil_bp, 20000));
        // The GD card under review already shows the enabled picture, so a pending application
        // counts as owned.
        assertEquals(R.drawable.card_oil, picture(list, R.id.iv_oil_card_gd));
        assertEquals(R.drawable.card_sinopec_disabled, picture(list, R.id.iv_oil_card_sinopec));

        tap(list, R.id.iv_oil_card_sinopec);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask), texts(ask).contains("你还没有购买此卡！"));
        press(ask, OK);
        Activity buy = buyReady(next(list), R.string.str_submit);
        // Buying from the greyed Sinopec image passes type "1" as oilCardType rather than a card
        // parcel.
        assertEquals("1", buy.getIntent().getStringExtra("oilCardType"));
        ((EditText) buy.findViewById(R.id.et_address)).setText("深南大道1号");
        submit(buy);
        // returnResult delivers the buy screen's result to the list, which reloads and now shows
        // the Sinopec picture enabled.
        returnResult(list, buy);
        assertTrue(runUntil(list, () -> picture(list, R.id.iv_oil_card_sinopec) == R.drawable.card_sinopec, 20000));

        tap(list, R.id.iv_oil_card_gd);
        Activity pending = buyReady(next(list), R.string.str_content_verifying);
        assertEquals("3", ((OilCard) pending.getIntent().getParcelableExtra("extra_data")).getOc_type());
        // In the verifying state the phone field is disabled, so a pending application cannot be
        // edited.
        assertFalse(pending.findViewById(R.id.et_phone).isEnabled());

        tap(list, R.id.iv_oil_card_bp);
        Activity recharge = next(list);
        assertEquals(RechargeOilActivity.class, recharge.getClass());
        assertEquals("2", ((OilCard) recharge.getIntent().getParcelableExtra("extra_data")).getOc_type());
    }

    /** A VIP applies for the BP card with a vehicle-licence photo taken with the camera (multipart); it goes to review. */
    @Test
    public void vipAppliesForBpCardWithLicencePhoto() throws Exception {
        vip();
        Activity main = signIn();
        Activity buy = buyReady(start(new Intent(main, BuyOilActivity.class).putExtra("oilCardType", "2")), R.string.str_submit);
        // The ID-card field is already filled in when the screen is ready, before anything is
        // typed.
        assertEquals("440304199001011234", ((EditText) buy.findViewById(R.id.et_idcard)).getText().toString());
        ((EditText) buy.findViewById(R.id.et_address)).setText("深南大道1001号");

        tap(buy, R.id.iv_vehicle_license);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(buy).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent's EXTRA_OUTPUT names the file the screen will later read as the photo.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 JPEG is written to that path before the result is delivered, because the
            // screen reads the photo from the file it asked the camera to fill.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data Intent, so the screen must take the photo from the output
        // file.
        shadowOf(buy).receiveResult(camera, Activity.RESULT_OK, null);

        // Only the OC prefix of the order number is checked, since the rest is not fixed by this
        // test.
        assertTrue(submit(buy).contains("资料申请成功，请等待审核。\n购买单号：OC"));
        JsonObject card = State.get().find("oil_cards", "oc_type", "2");
        assertEquals("1", card.get("oc_state").getAsString());
        assertEquals("深南大道1001号", card.get("oc_address").getAsString());
        // The stored licence path lies under the oil upload directory, which shows the photo went
        // up with the application.
        assertTrue(card.get("oc_driving_licence").getAsString().contains("/data/upload/m/oil/"));
    }

    /** A rejected application is shown with the reason and resubmitted (oil&op=modify); it goes back to review. */
    @Test
    public void resubmitsRejectedApplication() {
        vip();
        JsonObject card = card("3", "3");
        Activity main = signIn();
        // Passing the parcelled rejected card (type 3, state 3) instead of a type selects the
        // modify flow and its button text.
        Activity buy = buyReady(start(new Intent(main, BuyOilActivity.class).putExtra("extra_data", parcel(card))), R.string.str_submit_modify);
        // The rejection reason is shown as a toast when the screen opens.
        assertEquals("审核未通过：地址不详", ShadowToast.getTextOfLatestToast());
        EditText address = buy.findViewById(R.id.et_address);
        assertEquals("深南大道1号", address.getText().toString());
        address.setText("深南大道1号2栋301");

        assertTrue(submit(buy).contains("购买单号：OC1003"));
        // card is the backend's own row, so it reflects the modify call directly; its state goes
        // back to 1, under review.
        assertEquals("1", card.get("oc_state").getAsString());
        assertEquals("深南大道1号2栋301", card.get("oc_address").getAsString());
    }

    /** The card's instructions and the oil-card agreement open as web pages with their titles. */
    @Test
    public void buyScreenOpensInstructionsAndAgreement() {
        vip();
        Activity main = signIn();
        Activity buy = buyReady(start(new Intent(main, BuyOilActivity.class).putExtra("oilCardType", "1")), R.string.str_submit);
        buy.findViewById(R.id.ll_oil_card_container).findViewById(R.id.tv_card_instruction).performClick();
        Activity page = next(buy);
        assertEquals(WebViewActivity.class, page.getClass());
        assertTrue(visibleTexts(page).contains(buy.getString(R.string.str_oil_card_instructions)));
        // For a type 1 card the instructions open the oil_zsh document; the GD card in the service
        // test opens oil_gd.
        assertTrue(page.getIntent().getStringExtra("extra_url").endsWith("act=document&op=oil_zsh"));

        tap(buy, R.id.tv_recharge_oil_agreement);
        Activity agreement = next(buy);
        assertTrue(visibleTexts(agreement).contains(buy.getString(R.string.str_oil_agreement)));
        assertTrue(agreement.getIntent().getStringExtra("extra_url").endsWith("act=document&op=oil"));
    }

    /** A bound card is recharged from its screen: pick an amount, confirm; the order number shows and the balance pays the discount price. */
    @Test
    public void rechargesBoundCard() {
        vip();
        JsonObject card = card("1", "2");
        Activity main = signIn();
        Activity a = start(new Intent(main, RechargeOilActivity.class).putExtra("extra_data", parcel(card)));
        assertTrue(visibleTexts(a).containsAll(java.util.List.of(
                String.format(a.getString(R.string.str_oil_card_type), a.getString(R.string.str_sinopec_card)),
                String.format(a.getString(R.string.str_oil_card_number), "1000111122223331"))));

        GridView amounts = a.findViewById(R.id.gv_oil_card_recharge);
        // The amount grid fills in after the screen starts, so the test waits for its five options
        // before clicking.
        runUntil(a, () -> amounts.getChildCount() == 5, 5000);
        // Option index 2 is the 500 amount, as the confirm text checked next shows.
        amounts.performItemClick(amounts.getChildAt(2), 2, 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm), texts(confirm).contains(String.format(a.getString(R.string.str_oil_recharge_amount_confirm_format), "500")));
        int shown = dialogs();
        press(confirm, OK);
        Dialog done = dialogAfter(a, shown);
        assertTrue(texts(done), texts(done).contains("成功充值，订单号：OL"));
        // The card is credited the full 500.00 while the balance ends at 520.00, reflecting the
        // discounted price paid from the balance.
        assertEquals("520.00", demo().get("available_predeposit").getAsString());
        assertEquals("500.00", card.get("oc_amount").getAsString());
        press(done, OK);
        // Pressing OK on the success dialog closes the recharge screen.
        assertTrue(a.isFinishing());
    }

    /** The card service screen: the card, its instructions and the recharge entry; a BP card is recharged at the station instead. */
    @Test
    public void cardServiceShowsCardInstructionsAndRecharge() {
        vip();
        JsonObject card = card("3", "2");
        Activity main = signIn();
        Activity a = start(new Intent(main, OilCardServiceActivity.class).putExtra("extra_data", parcel(card)));
        assertTrue(visibleTexts(a).contains(String.format(a.getString(R.string.str_oil_card_number), "1000111122223333")));
        tap(a, R.id.tv_card_instruction);
        assertTrue(next(a).getIntent().getStringExtra("extra_url").endsWith("act=document&op=oil_gd"));
        tap(a, R.id.bt_oil_card_recharge);
        assertEquals(RechargeOilActivity.class, next(a).getClass());

        Activity bp = start(new Intent(main, OilCardServiceActivity.class).putExtra("extra_data", parcel(card("2", "2"))));
        // A BP card hides the recharge button and shows the station tip in its place.
        assertFalse(bp.findViewById(R.id.bt_oil_card_recharge).isShown());
        assertTrue(bp.findViewById(R.id.tv_recharge_oil_tips).isShown());
    }

    /** A recharge the balance cannot pay is refused with the reason; nothing is taken. */
    @Test
    public void rechargeNeedsEnoughBalance() {
        vip();
        demo().addProperty("available_predeposit", "100.00");
        JsonObject card = card("1", "2");
        Activity main = signIn();
        Activity a = start(new Intent(main, RechargeOilActivity.class).putExtra("extra_data", parcel(card)));
        GridView amounts = a.findViewById(R.id.gv_oil_card_recharge);
        runUntil(a, () -> amounts.getChildCount() == 5, 5000);
        // Option 1 costs more than the 100.00 balance, so confirming leads to the refusal dialog.
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        int shown = dialogs();
        press(ShadowDialog.getLatestDialog(), OK);
        assertTrue(texts(dialogAfter(a, shown)).contains("余额不足"));
        assertEquals("100.00", demo().get("available_predeposit").getAsString());
        // Both the member's balance and the card's oc_amount are left as they were when the
        // recharge is refused.
        assertEquals("0.00", card.get("oc_amount").getAsString());
    }
}
