package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TabHost;

import com.cybezo.R;
import com.google.gson.JsonObject;
import com.meltazo.AppTestBase;

import org.robolectric.shadows.ShadowDialog;

import backend.State;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the car-services tests (oil cards, insurance, violations, service providers). */
abstract class CarServicesTestBase extends AppTestBase {

    /** The demo member's row in the backend. */
    static JsonObject demo() {
        return State.get().find("members", "member_id", "1");
    }

    /** Makes the demo member a VIP (before signing in). */
    static void vip() {
        demo().addProperty("grade_id", "1");
        demo().addProperty("grade_name", "VIP会员");
    }

    /** Gives the demo member an oil card of the type in the state ("1" in review, "2" bound, "3" rejected). */
    static JsonObject card(String type, String state) {
        JsonObject c = new JsonObject();
        c.addProperty("oc_id", State.get().nextId("oil_cards", "oc_id"));
        c.addProperty("oc_sn", "OC100" + type);
        c.addProperty("oc_type", type);
        c.addProperty("oc_member_id", "1");
        c.addProperty("oc_member_name", DEMO_PHONE);
        c.addProperty("oc_state", state);
        c.addProperty("oc_amount", "0.00");
        c.addProperty("oc_card_number", "2".equals(state) ? "100011112222333" + type : "");
        c.addProperty("oc_idcard_name", "陈明");
        c.addProperty("oc_idcard_number", "440304199001011234");
        c.addProperty("oc_mobile", DEMO_PHONE);
        c.addProperty("oc_address", "深南大道1号");
        c.addProperty("remark", "3".equals(state) ? "地址不详" : "");
        State.get().table("oil_cards").add(c);
        return c;
    }

    /** Car services (main menu 1023) on the tab at index (0 oil cards, 1 insurance, 2 maintenance, 3 violations). */
    static Activity carServices(int tab) {
        Activity a = openMainMenu(signIn(), "1023");
        // Robolectric's TabHost keeps its tab indicators out of the TabWidget (no click listeners): select by index
        ((TabHost) a.findViewById(R.id.fth_tabs)).setCurrentTab(tab);
        runUntil(a, () -> false, 300);
        return a;
    }

    /** How many dialogs the app has shown so far. */
    static int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Waits for a message dialog (not a progress dialog) shown after the first `count` dialogs, and returns it. */
    static Dialog dialogAfter(Activity a, int count) {
        Dialog[] found = new Dialog[1];
        if (!runUntil(a, () -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= count; i--) {
                if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        }, 20000)) {
            throw new AssertionError("no dialog; the screen shows " + visibleTexts(a));
        }
        return found[0];
    }

    /** The texts of a dialog. */
    static String texts(Dialog d) {
        return visibleTexts(d.getWindow().getDecorView()).toString();
    }

    /** Taps an AlertDialog's button (DialogInterface.BUTTON_POSITIVE / _NEGATIVE). */
    static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view as a user can: it must be shown and enabled. */
    static void tap(Activity a, int id) {
        android.view.View v = a.findViewById(id);
        if (!v.isShown() || !v.isEnabled()) {
            throw new AssertionError(a.getResources().getResourceEntryName(id) + " cannot be tapped; the screen shows " + visibleTexts(a));
        }
        v.performClick();
    }

    /** Hands the result of a screen that has closed back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity called) {
        assertTrue(runUntil(called, called::isFinishing, 20000));
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    /** Taps the row of a list (or of a dialog's item list) that is or shows this text. */
    static void clickRow(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + visibleTexts(list));
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;
}
