package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.cybezo.R;
import com.meltazo.AppTestBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the project screens' tests (member activities, crowdfunding, markets, motor homes, menus). */
public abstract class ProjectScreensBase extends AppTestBase {

    /** Switches the screen's tabs (FragmentTabHost fth_tabs) to this one and lets the fragment come up. */
    protected static void tab(Activity a, int index) {
        ((FragmentTabHost) a.findViewById(R.id.fth_tabs)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the screen shows the text (somewhere in a visible text). */
    protected static void await(Activity a, String text) {
        assertTrue(a.getClass().getSimpleName() + " never showed " + text + "; it shows " + visibleTexts(a),
                runUntil(a, () -> shows(a, text), 20000));
    }

    protected static boolean shows(Activity a, String text) {
        for (String s : visibleTexts(a)) {
            if (s.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the app until a dialog other than `before` shows; returns it. */
    protected static AlertDialog awaitDialog(Activity a, Dialog before) {
        assertTrue("no dialog on " + a.getClass().getSimpleName() + "; toast " + ShadowToast.getTextOfLatestToast(),
                runUntil(a, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().isShowing(), 20000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the dialog after `before`, taps its OK button and returns it. */
    protected static AlertDialog confirm(Activity a, Dialog before) {
        AlertDialog d = awaitDialog(a, before);
        press(d, 0);
        return d;
    }

    protected static void press(AlertDialog d, int button) {
        d.getButton(button == 0 ? DialogInterface.BUTTON_POSITIVE : button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next intent the screen starts (one no screen of the app answers, e.g. the dialer), within 20 s. */
    protected static Intent nextIntent(Activity a) {
        Intent[] next = new Intent[1];
        assertTrue(a.getClass().getSimpleName() + " started nothing; toast " + ShadowToast.getTextOfLatestToast(),
                runUntil(a, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 20000));
        return next[0];
    }

    /** The text of a dialog's message. */
    protected static String message(Dialog d) {
        return String.join("|", visibleTexts(d.getWindow().getDecorView()));
    }

    /** Signs in, then starts the screen with this intent's extras, as its caller does. */
    protected static Activity signedIn(Class<? extends Activity> screen, Object... extras) {
        signIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k + 1] instanceof String) {
                i.putExtra((String) extras[k], (String) extras[k + 1]);
            } else if (extras[k + 1] instanceof Integer) {
                i.putExtra((String) extras[k], (Integer) extras[k + 1]);
            } else {
                i.putExtra((String) extras[k], (android.os.Parcelable) extras[k + 1]);
            }
        }
        return start(i);
    }

    /** Taps row `index` (0 = first data row) of a list with header views. */
    protected static void tapRow(Activity a, ListView list, int index) {
        assertTrue(runUntil(a, () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + index, 20000));
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Picks the item showing this text in a list (e.g. a dropdown's), as a tap on it does. */
    protected static void pick(Activity a, ListView list, String text) {
        assertTrue("no " + text + " in " + visibleTexts(list), runUntil(a, () -> find(list, text, true) != null, 5000));
        View row = find(list, text, true);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Calls the page's bridge object android_userInterface, as the page's script does. */
    protected static void bridge(WebView web, String method, String arg) throws Exception {
        Object page = shadowOf(web).getJavascriptInterface("android_userInterface");
        Method m = page.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(page, arg);
    }

    /** Taps "查看更多" (load more) in the list's footer, as after scrolling to the end. */
    protected static void loadMore(ListView list) {
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        clickable(find(footer, "查看更多", false)).performClick();
    }

    /** The data rows a list holds (without header and footer views). */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The finished screen `done` hands its result to `caller`, as Android does on returning. */
    protected static void returnTo(Activity caller, Activity done) {
        assertTrue(done.getClass().getSimpleName() + " did not finish", done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
