package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.meltazo.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    /** Launcher: config from the backend, then the guide on a first run (it ends at login), login on a later run. */
    @Test
    public void firstRunShowsGuideThenLoginLaterRunsLogin() {
        Activity guide = next(launch());
        assertEquals(UserGuideActivity.class, guide.getClass());
        assertEquals(LoginActivity.class, next(guide).getClass());

        assertEquals(LoginActivity.class, next(launch()).getClass());
    }

    /** No config from the backend and none saved: a retry/quit dialog; retry goes on once the backend answers. */
    @Test
    public void withoutConfigAsksToRetry() {
        State.get().config = null;
        Activity splash = launch();
        assertTrue(runUntil(splash, () -> ShadowDialog.getLatestDialog() != null, 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        State.reset();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(UserGuideActivity.class, next(splash).getClass());
    }

    /** A later run that gets no config from the backend uses the one saved before. */
    @Test
    public void laterRunUsesSavedConfig() {
        next(launch());
        State.get().config = null;
        assertEquals(LoginActivity.class, next(launch()).getClass());
    }
}
