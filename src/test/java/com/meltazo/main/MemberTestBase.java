package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meltazo.AppTestBase;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;

/** Base of the start, sign-in, home-tab, settings and gesture tests: dialogs and gestures. */
public abstract class MemberTestBase extends AppTestBase {

    private static AlertDialog seen;

    @Before
    public void forgetDialogs() {
        seen = null;
    }

    /** The next dialog the screen shows (one not returned before in this test), waiting up to 20 s. */
    protected static AlertDialog dialogOn(Activity a) {
        runUntil(a, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != seen
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
        seen = ShadowAlertDialog.getLatestAlertDialog();
        return seen;
    }

    /** Neither preferences file that keeps the login holds this password as plain text. */
    protected static void assertNoPlainPassword(Activity a, String password) {
        for (String prefs : new String[]{"data", "member_info_config"}) {
            assertFalse(prefs, a.getSharedPreferences(prefs, 0).getAll().containsValue(password));
        }
    }

    /** The texts a dialog shows. */
    protected static String textOf(AlertDialog d) {
        return String.valueOf(visibleTexts(d.getWindow().getDecorView()));
    }

    /**
     * Draws a gesture on a GestureLockView: key = the cells in drawing order, '0'..'8' row by row
     * (the view's class comment gives the cell centres).
     */
    protected static void draw(View lock, String key) {
        float side = Math.min(lock.getWidth(), lock.getHeight());
        float left = (lock.getWidth() - side) / 2;
        float top = (lock.getHeight() - side) / 2;
        long t = SystemClock.uptimeMillis();
        for (int n = 0; n < key.length(); n++) {
            int i = key.charAt(n) - '0';
            float x = left + side * ((i % 3) * 2 + 1) / 6;
            float y = top + side * ((i / 3) * 2 + 1) / 6;
            touch(lock, t, n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (n == key.length() - 1) {
                touch(lock, t, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    private static void touch(View v, long downTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
