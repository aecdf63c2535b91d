package com.meltazo;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README "Start"): `mvn -q test -Dtest=AppStart`. Brings up the stand-in backend, launches
 * the manifest's launcher activity with the manifest's Application, lets the app's own flow run and
 * prints each screen it reaches. Not part of the normal test run (its name matches no surefire pattern).
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Activity a = launch();
        while (a != null) {
            System.out.println("== " + a.getClass().getName());
            for (String text : visibleTexts(a)) {
                System.out.println("   " + text);
            }
            Activity next = nextOrNull(a, 5000);
            Dialog d = ShadowDialog.getLatestDialog();
            if (next == null && d != null && d.isShowing()) {
                System.out.println("   dialog: " + visibleTexts(d.getWindow().getDecorView()));
            }
            a = next;
        }
    }
}
