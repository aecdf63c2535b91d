/*
 * Robolectric tests of the project detail screens: the native detail opened by project_id, a
 * half-price car order, a booking refused for low balance, and the web detail reached from the
 * house list. Each test signs in through signedIn and waits with await for a title from the seeded
 * backend. It then taps through the screens, reading intents that no app screen answers with
 * nextIntent and following app screens with next. Dialogs are handled with awaitDialog and
 * confirm, and the State tables are checked afterwards.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cybezo.R;
import com.meltazo.utils.ShareUtils;

import org.junit.Test;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProjectDetailTest extends ProjectScreensBase {

    /** By project_id: the detail loads; share offers its link; call dials its phone; the address navigates (no map app: install offer). An id not found: buy and call do nothing. */
    @Test
    public void detailByIdSharesCallsAndNavigates() {
        // PROJECT_ID is given as a String, so signedIn puts it through its String branch.
        Activity detail = signedIn(ProjectDetailNativeActivity.class, ProjectDetailNativeActivity.PROJECT_ID, "2");
        await(detail, "川西自驾游");
        // The share link is fetched in the background, so share is tapped only after ShareUtils
        // has cached it.
        assertTrue(runUntil(detail, () -> ShareUtils.getCachedURL(detail) != null, 10000));
        detail.findViewById(R.id.btn_titlebar_right).performClick();
        Intent share = nextIntent(detail);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT, and the shared text must end with
        // this project's id and type query.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("&id=2&type=activity"));

        detail.findViewById(R.id.ib_project_detail_phone).performClick();
        assertEquals("tel:4008001234", nextIntent(detail).getData().toString());

        detail.findViewById(R.id.tv_project_detail_address).performClick();
        // No map app is installed under Robolectric, so tapping the address shows the install
        // dialog instead of navigating.
        AlertDialog install = awaitDialog(detail, null);
        assertTrue(message(install).contains("百度地图"));
        // press with 0 taps the positive button, which opens the map app's market page.
        press(install, 0);
        assertEquals("market://details?id=com.baidu.BaiduMap", nextIntent(detail).getData().toString());

        // Id 999 matches no project, so after a 1000-long run neither the register tap nor the
        // phone tap may start anything, and getNextStartedActivity stays null.
        Activity gone = start(new Intent(detail, ProjectDetailNativeActivity.class).putExtra(ProjectDetailNativeActivity.PROJECT_ID, "999"));
        runUntil(gone, () -> false, 1000);
        gone.findViewById(R.id.btn_project_detail_register).performClick();
        gone.findViewById(R.id.ib_project_detail_phone).performClick();
        assertNull(shadowOf(gone).getNextStartedActivity());
    }

    /** A half-price car: "buy" opens the order; confirming pays the deposit (500) from the balance. */
    @Test
    public void halfPriceCarOrder() {
        Activity detail = signedIn(ProjectDetailNativeActivity.class, ProjectDetailNativeActivity.PROJECT_ID, "6");
        await(detail, "大众朗逸 半价购车");
        // For this project the register button opens CarBuyActivity instead of a booking screen.
        detail.findViewById(R.id.btn_project_detail_register).performClick();
        Activity buy = next(detail);
        assertEquals(CarBuyActivity.class, buy.getClass());
        ((EditText) buy.findViewById(R.id.et_project_book_detailed_address)).setText("福华路1号");
        buy.findViewById(R.id.btn_project_book_submit).performClick();
        // confirm taps OK on the first dialog, then awaitDialog waits for a different one, the
        // result that must contain 预订成功.
        assertTrue(message(awaitDialog(buy, confirm(buy, null))).contains("预订成功"));
        // The deposit of 500 is taken from available_predeposit, leaving 500.00 in member row 1.
        assertEquals("500.00", State.get().find("members", "member_id", "1").get("available_predeposit").getAsString());
        // The order screen hands RESULT_OK back to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
    }

    /** Too little balance for an activity: the booking offers a top-up, which opens SetCashActivity. */
    @Test
    public void tooLittleBalanceOffersTopUp() {
        // The balance is set to 100.00 before signedIn signs in and opens the screen, so the
        // booking finds too little money.
        State.get().find("members", "member_id", "1").addProperty("available_predeposit", "100.00");
        Activity detail = signedIn(ProjectDetailNativeActivity.class, ProjectDetailNativeActivity.PROJECT_ID, "2");
        await(detail, "川西自驾游");
        detail.findViewById(R.id.btn_project_detail_register).performClick();
        Activity book = next(detail);
        ((EditText) book.findViewById(R.id.et_activity_book_detailed_address)).setText("福华路1号");
        book.findViewById(R.id.btn_activity_book_submit).performClick();
        // The first dialog is confirmed; the next one must be the insufficient-funds offer.
        AlertDialog low = awaitDialog(book, confirm(book, null));
        assertTrue(message(low).contains(book.getString(R.string.str_project_book_submit_not_sufficient_funds)));
        // Its positive button opens the top-up screen.
        press(low, 0);
        assertEquals(SetCashActivity.class, next(book).getClass());
        // A booking refused for funds writes no project_apply row.
        assertEquals(0, State.get().table("project_apply").size());
    }

    /** The house list opens the web detail (op=view); its page calls and navigates through the bridge; book. */
    @Test
    public void webDetailBridgeAndBook() throws Exception {
        Activity houses = signedIn(HouseMallActivity.class);
        ListView rows = houses.findViewById(R.id.xl_house_list);
        await(houses, "福田中心花园");
        // tapRow adds the list's header count, so index 0 is the first house row.
        tapRow(houses, rows, 0);
        Activity detail = next(houses);
        assertEquals(ProjectDetailActivity.class, detail.getClass());
        WebView web = detail.findViewById(R.id.wv_project_view_web);
        // The web view must have loaded the view page for project_id 18; the URL is compared
        // exactly, double slash included.
        assertEquals("https://app.example//m/index.php?act=activity&op=view&project_id=18", shadowOf(web).getLastLoadedUrl());

        // bridge calls the page's android_userInterface method by reflection, as the page script
        // would; phoneCall must start a dial intent for the number.
        bridge(web, "phoneCall", "4008001234");
        assertEquals("tel:4008001234", nextIntent(detail).getData().toString());
        // navigation takes a JSON string with origin and dist; with no map app it ends in the
        // install dialog, which the negative button dismisses.
        bridge(web, "navigation", "{\"origin\":\"\",\"dist\":\"广东省深圳市福田区福华路88号\"}");
        AlertDialog install = awaitDialog(detail, null);
        press(install, DialogInterface.BUTTON_NEGATIVE);

        detail.findViewById(R.id.btn_project_detail_book_now).performClick();
        Activity book = next(detail);
        assertEquals(ProjectBookActivity.class, book.getClass());
        ((EditText) book.findViewById(R.id.et_project_book_detailed_address)).setText("福华路1号");
        book.findViewById(R.id.btn_project_book_submit).performClick();
        // confirm(book, install) skips the dismissed install dialog, taps OK on the booking's
        // confirmation, and awaitDialog then waits for the result.
        AlertDialog done = awaitDialog(book, confirm(book, install));
        assertTrue(message(done).contains("预订成功"));
        press(done, 0);
        // returnTo hands the finished booking's result to the detail, and the detail finishes in
        // response.
        returnTo(detail, book);
        assertTrue(detail.isFinishing());
        // Exactly one project_apply row, written by the successful booking.
        assertEquals(1, State.get().table("project_apply").size());
    }
}
