package com.meltazo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.meltazo.bean.AppConfigData;

import backend.Server;
import backend.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts the stand-in backend once per JVM (stubs/server, 127.0.0.1:80/443,
 * names from stubs/hosts) and puts its data back to stubs/seed.json before each test.
 */
@RunWith(AppRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startBackend() throws Exception {
        Server.start();
    }

    @Before
    public void resetBackend() {
        State.reset();
    }

    /** Starts the manifest's launcher activity as the home screen would. */
    protected static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The seed's demo member (stubs/seed.json). */
    protected static final String DEMO_PHONE = "13800138000";
    protected static final String DEMO_PASSWORD = "123456";

    /**
     * Runs the app's start (config download, guide) and signs the demo member in through LoginActivity;
     * returns the MainActivity it opens.
     */
    protected static Activity signIn() {
        Activity a = next(launch());
        while (!(a instanceof com.meltazo.main.LoginActivity)) {
            a = next(a);
        }
        ((android.widget.EditText) a.findViewById(com.cybezo.R.id.et_login_username)).setText(DEMO_PHONE);
        ((android.widget.EditText) a.findViewById(com.cybezo.R.id.et_login_pwd)).setText(DEMO_PASSWORD);
        a.findViewById(com.cybezo.R.id.btn_login).performClick();
        return next(a);
    }

    /** The activity `from` goes on to (see nextOrNull); fails after 20 s. */
    protected static Activity next(Activity from) {
        Activity a = nextOrNull(from, 20000);
        if (a == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity; it shows " + visibleTexts(from));
        }
        return a;
    }

    /** The activity `from` goes on to, started; null if none within timeoutMs real time (see runUntil). */
    protected static Activity nextOrNull(Activity from, long timeoutMs) {
        Intent[] next = new Intent[1];
        runUntil(from, () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            if (next[0] == null) {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return next[0] != null;
        }, timeoutMs);
        return next[0] == null ? null : start(next[0]);
    }

    /**
     * Lets the app run (main looper, background tasks, server calls, the clock in 100 ms steps, a frame
     * of `screen` drawn each step) until done holds; false if it does not within timeoutMs real time.
     */
    protected static boolean runUntil(Activity screen, BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            frame(screen);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** Draws the screen once, as the display would: Robolectric draws no frames, and a scrolling view moves only while drawn. */
    protected static void frame(Activity a) {
        View d = a.getWindow().getDecorView();
        if (d.getWidth() > 0 && d.getHeight() > 0) {
            d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The texts the screen shows (an empty text field shows its hint, in brackets). */
    protected static List<String> visibleTexts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }

    /** The texts a view tree shows, e.g. of a dialog's window. */
    protected static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                out.add(t.getText().toString());
            } else if (t instanceof EditText && t.getHint() != null) {
                out.add("[" + t.getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * A new app process per test: the app's member singleton (MemberInfoManager) starts uninitialised, as
     * after a process start (the app's screens initialise it); else it keeps an earlier test's Application.
     */
    @Before
    public void freshMemberInfoManager() throws Exception {
        Class<?> m = com.meltazo.utils.MemberInfoManager.class;
        java.lang.reflect.Field holder = Class.forName(m.getName() + "$MemberInfoManagerHolder").getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, m.getDeclaredConstructor().newInstance());
        java.lang.reflect.Field instance = m.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Taps the home tab's main-menu tile of this config menu id; returns the screen it opens. */
    protected static Activity openMainMenu(Activity main, String menuId) {
        GridView grid = main.findViewById(com.cybezo.R.id.gv_main_menu);
        runUntil(main, () -> grid.getAdapter() != null, 10000);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            AppConfigData.AppMenu item = (AppConfigData.AppMenu) grid.getAdapter().getItem(i);
            if (item != null && menuId.equals(item.getId())) {
                grid.performItemClick(grid, i, i);
                return next(main);
            }
        }
        throw new AssertionError("no main-menu tile " + menuId);
    }

    /** Drags a list down (from its top, past its header) and lets go, as a finger does to refresh it. */
    protected static void pullToRefresh(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 12; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 10 + 100 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 1210, 0));
    }

    /** Clicks the view that shows this exact text (or its nearest clickable parent) in the tree. */
    protected static void clickText(View root, String text) {
        View v = find(root, text, true);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + visibleTexts(root));
        }
        clickable(v).performClick();
    }

    /** The view itself or its nearest clickable parent. */
    protected static View clickable(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The first text view in the tree that shows exactly this text (shown on screen, if `shown`). */
    protected static View find(View v, String text, boolean shown) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && (v.isShown() || !shown)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, shown);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
