package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meltazo.AppTestBase;
import com.meltazo.utils.MemberInfoManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Base of the sign-in, home-tab and settings tests. MemberInfoManager is a process-wide singleton that
 * keeps the first test's Application, member and gesture lock: it is put back to "not initialized"
 * around each test, so the app initializes it again as on a fresh start.
 */
public abstract class MemberTestBase extends AppTestBase {

    @Before
    @After
    public void forgetMember() throws Exception {
        seen = null;
        MemberInfoManager m = MemberInfoManager.getInstance();
        m.unregisterAllObservers();
        for (String name : new String[]{"mInitialized", "mMemberInfo", "mMemberKey"}) {
            Field f = MemberInfoManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(m, f.getType() == boolean.class ? (Object) false : null);
        }
    }

    private static AlertDialog seen;

    /** The next dialog the screen shows (one not returned before in this test), waiting up to 20 s. */
    protected static AlertDialog dialogOn(Activity a) {
        runUntil(a, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != seen
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
        seen = ShadowAlertDialog.getLatestAlertDialog();
        return seen;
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
