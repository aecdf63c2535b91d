package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cybezo.R;
import com.google.gson.JsonObject;
import com.meltazo.AppTestBase;
import com.meltazo.bean.AppConfigData;
import com.meltazo.utils.CzbApplication;
import com.meltazo.xlistview.XListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.State;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the wallet, card, bill and VIP tests. */
public abstract class WalletTestBase extends AppTestBase {

    /** The demo member's row in the backend. */
    protected static JsonObject demo() {
        return State.get().memberByPhone(DEMO_PHONE);
    }

    /** Signs in and shows the "me" tab; returns the main screen. */
    protected static Activity meTab() {
        Activity main = signIn();
        main.findViewById(R.id.rl_me).performClick();
        assertTrue(runUntil(main, () -> main.findViewById(R.id.lv_me_list) != null, 5000));
        return main;
    }

    /** Signs in, opens the "me" tab and taps the menu entry of this config id; returns the screen it opens. */
    protected static Activity openFromMe(String menuId) {
        Activity main = meTab();
        ListView list = main.findViewById(R.id.lv_me_list);
        List<AppConfigData.AppMenuData> menu = ((CzbApplication) main.getApplication()).getConfigData().getSettingMenuArray();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.get(i).getId().equals(menuId)) {
                list.performItemClick(list.getChildAt(i), i, 0);
                return next(main);
            }
        }
        throw new AssertionError("no menu " + menuId);
    }

    /** Signs in, opens the "me" tab and taps this view of it; returns the screen it opens. */
    protected static Activity openFromMe(int viewId) {
        Activity main = meTab();
        main.findViewById(viewId).performClick();
        return next(main);
    }

    /** Signs in and starts the screen as its callers do (an intent with no extras). */
    protected static Activity openSignedIn(Class<? extends Activity> screen) {
        Activity main = signIn();
        return start(new Intent(main, screen));
    }

    /** Clicks the view and returns the class name of the activity it starts (not started). */
    protected static String clickOpens(Activity a, int viewId) {
        a.findViewById(viewId).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    protected static void type(Activity a, int viewId, String text) {
        ((EditText) a.findViewById(viewId)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with this text shows. */
    protected static void awaitToast(Activity a, String text) {
        assertTrue("toast " + text + ", last: " + toast(), runUntil(a, () -> text.equals(toast()), 15000));
    }

    /** Waits for a new dialog (not `before`, nor the loading spinner) that shows; returns it. */
    protected static Dialog awaitDialog(Activity a, Dialog before) {
        BooleanSupplier shows = () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d != null && !(d instanceof LoadingDialog) && d.isShowing();
        };
        assertTrue("a dialog shows", runUntil(a, shows, 15000));
        Dialog d = ShadowDialog.getLatestDialog();
        return d;
    }

    /** Clicks the view and waits for the dialog it brings up. */
    protected static AlertDialog clickForDialog(Activity a, int viewId) {
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(viewId).performClick();
        return (AlertDialog) awaitDialog(a, before);
    }

    /** The texts a dialog shows. */
    protected static List<String> texts(Dialog d) {
        return visibleTexts(d.getWindow().getDecorView());
    }

    /** Taps the item of a list dialog that reads `text`. */
    protected static void pick(AlertDialog d, String text) {
        ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getChildAt(i), i, 0);
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + texts(d));
    }

    /** Runs the steps with the Alipay stand-in answering paid (the test alone does that), then unpaid again. */
    protected static void withAlipayPaid(Runnable steps) throws Exception {
        Field answer = com.alipay.sdk.app.PayTask.class.getDeclaredField("answer");
        answer.setAccessible(true);
        Object unpaid = answer.get(null);
        answer.set(null, "resultStatus={9000};memo={};result={success=\"true\"}");
        try {
            steps.run();
        } finally {
            answer.set(null, unpaid);
        }
    }

    /** Waits until the activity finishes. */
    protected static void awaitFinish(Activity a) {
        assertTrue(a.getClass().getSimpleName() + " finishes; shows " + visibleTexts(a), runUntil(a, a::isFinishing, 15000));
    }

    protected static void assertShows(Activity a, String text) {
        assertTrue("shows " + text + ": " + visibleTexts(a), runUntil(a, () -> visibleTexts(a).contains(text), 10000));
    }

    /** Taps the list's "more" footer. */
    protected static void loadMore(XListView list) {
        list.findViewById(R.id.xlistview_footer_content).performClick();
    }

    /** Waits until the called screen closes and hands its result back to its caller (the request that started it). */
    protected static void returnResult(Activity caller, Activity called) {
        awaitFinish(called);
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }
}
