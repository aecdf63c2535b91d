package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cybezo.R;
import com.meltazo.AppTestBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the business-centre and store tests: the store member's sign-in, photos, menus, dialogs. */
public abstract class StoreTestBase extends AppTestBase {

    /** The seed's store owner (stubs/seed.json member 2, store 1). */
    protected static final String STORE_PHONE = "13900139000";

    /** Signs the seed's store owner in through the app's start and LoginActivity; returns MainActivity. */
    protected static Activity signInStore() {
        Activity a = next(launch());
        while (!(a instanceof LoginActivity)) {
            a = next(a);
        }
        ((EditText) a.findViewById(R.id.et_login_username)).setText(STORE_PHONE);
        ((EditText) a.findViewById(R.id.et_login_pwd)).setText("654321");
        a.findViewById(R.id.btn_login).performClick();
        return next(a);
    }

    /** An intent for the app's screen, as its callers build it without extras. */
    protected static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Taps the row (grid cell) at the position as the user would. */
    protected static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Taps the "me" tab's menu row with the title; returns the screen it opens. */
    protected static Activity openMeMenu(Activity main, String title) {
        main.findViewById(R.id.rl_me).performClick();
        runUntil(main, () -> main.findViewById(R.id.lv_me_list) != null, 5000);
        ListView list = main.findViewById(R.id.lv_me_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Map && title.equals(((Map<?, ?>) row).get("title"))) {
                tapItem(list, i);
                return next(main);
            }
        }
        throw new AssertionError("no me menu " + title);
    }

    /** Edits a field as the user types. */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The latest dialog, once one shows (within 20 s). */
    protected static Dialog dialog(Activity a) {
        Dialog[] d = new Dialog[1];
        if (!runUntil(a, () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing(), 20000)) {
            throw new AssertionError("no dialog on " + a.getClass().getSimpleName() + ": " + visibleTexts(a));
        }
        return d[0];
    }

    /** The message of the latest alert (not a progress dialog), once one shows (within 20 s). */
    protected static String alert(Activity a) {
        Dialog[] d = new Dialog[1];
        if (!runUntil(a, () -> (d[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog
                && !(d[0] instanceof ProgressDialog) && d[0].isShowing(), 20000)) {
            throw new AssertionError("no alert on " + a.getClass().getSimpleName() + ": " + visibleTexts(a));
        }
        return String.valueOf(shadowOf((AlertDialog) d[0]).getMessage());
    }

    /**
     * Picks a photo in the photo sheet the screen has open: "gallery" answers with a new PNG's file URI,
     * "camera" writes the PNG where the app asked the camera to save it (EXTRA_OUTPUT).
     */
    protected static void pickPhoto(Activity a, boolean camera) {
        dialog(a).findViewById(camera ? R.id.btn_camera : R.id.btn_select).performClick();
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        Intent data = null;
        if (camera) {
            Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            png(new File(out.getPath()));
        } else {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery_" + System.nanoTime() + ".png");
            png(f);
            data = new Intent().setData(Uri.fromFile(f));
        }
        sa.receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    private static void png(File f) {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
