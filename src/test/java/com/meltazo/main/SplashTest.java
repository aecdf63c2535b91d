/*
 * Robolectric tests for the launch path through SplashActivity. They cover a deep link carried
 * through the guide and login to a project detail, the gesture-lock check, the move of an old
 * saved login, and the in-app update flow. The update tests change the backend State config
 * (latest and minimum version codes and the expected checksum) before launching. The APK the
 * server offers is read from Server.WWW and its MD5 computed here, so the config can either match
 * it or not. started() polls for the next started intent, because splash work and downloads finish
 * asynchronously.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.R;
import com.google.gson.JsonObject;
import com.meltazo.utils.MemberInfoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Permission;

import backend.Server;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends MemberTestBase {

    /**
     * The file the test server serves under downapp/app.apk; both the expected checksum and the
     * check on the installed bytes read it.
     */
    private static final File APK = new File(Server.WWW, "downapp/app.apk");

    /** The intent the activity started, within 20 s. */
    private static Intent started(Activity a) {
        Intent[] i = new Intent[1];
        // A one-element array carries the intent out of the lambda, because a lambda can only
        // capture effectively final locals; it stays null if nothing starts within 20000 ms.
        runUntil(a, () -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, 20000);
        return i[0];
    }

    /** Offers version 23 (the app is 22) with the stand-in APK's MD5, or another checksum. */
    private static void offerUpdate(String checksum, int minVersion) throws Exception {
        // The shared config is changed in place before launch; in the tests below, a minVersion of
        // 23 produces the forced-update dialog and 0 the optional one.
        JsonObject c = State.get().config;
        c.addProperty("latestVersionCode", 23);
        c.addProperty("minVersionCode", minVersion);
        c.addProperty("latestVersionChecksum", checksum);
    }

    private static String apkMd5() throws Exception {
        StringBuilder s = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits (byte 0x0a gives "0a"), so the 16-byte
        // MD5 becomes a 32-character string.
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(APK.toPath()))) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    /** <scheme>://openwith?id=..&type=activity on a first run: the guide, login, then MainActivity opens that project's detail. */
    @Test
    public void linkOpensProjectDetailAfterLogin() {
        // setClass sends the view intent straight to SplashActivity, as if the system had resolved
        // the link to it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chezubao://openwith?id=7&type=activity"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity guide = next(start(link));
        assertEquals(UserGuideActivity.class, guide.getClass());
        Activity login = next(guide);
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.et_login_username)).setText(DEMO_PHONE);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(DEMO_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Activity main = next(login);
        assertEquals(MainActivity.class, main.getClass());

        // The detail intent may only appear after MainActivity's own start work, so it is polled
        // for instead of read at once.
        Intent detail = started(main);
        assertEquals(ProjectDetailNativeActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra(ProjectDetailNativeActivity.PROJECT_ID));
    }

    /** Gesture lock on: the start goes to the gesture check; a wrong gesture is refused, the right one opens MainActivity. */
    @Test
    public void gestureLockOnChecksGestureThenOpensMain() {
        signIn();
        // The pattern is saved and the lock switched on after signing in, so the next launch finds
        // both for the current member.
        MemberInfoManager.getInstance().saveGestureLockPwd("01258");
        MemberInfoManager.getInstance().setCurrentMemberOpenGesturePwd(true);

        Activity check = next(launch());
        assertEquals(GestureCheckActivity.class, check.getClass());
        assertEquals(GestureCheckActivity.TYPE_LOGIN, check.getIntent().getIntExtra("extra_int", 0));
        assertEquals(DEMO_PHONE, ((TextView) check.findViewById(R.id.tv_gesture_login_user_name)).getText().toString());
        TextView tips = check.findViewById(R.id.tv_gesture_login_tips);
        // The first four points of the five-point pattern must be rejected, so a partial match is
        // not enough.
        draw(check.findViewById(R.id.glv_gesture_login_pwd), "0125");
        assertEquals(check.getString(R.string.str_gesture_pwd_error), tips.getText().toString());
        draw(check.findViewById(R.id.glv_gesture_login_pwd), "01258");
        assertEquals(check.getString(R.string.str_gesture_pwd_correct), tips.getText().toString());
        assertEquals(MainActivity.class, next(check).getClass());
    }

    /** An old version's remembered login ("data": name, password): the start keeps the name and only the password's MD5. */
    @Test
    public void oldLoginDataIsMigratedWithoutPlainPassword() {
        // commit() writes synchronously, so the old values are in place before the launch reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("username", DEMO_PHONE)
                .putString("password", DEMO_PASSWORD).putBoolean("isremember", true).commit();
        Activity splash = launch();
        assertEquals(DEMO_PHONE, MemberInfoManager.getInstance().getCurrentMemberName());
        assertNoPlainPassword(splash, DEMO_PASSWORD);
    }

    /** A newer version: the update dialog, the APK downloaded with progress, its MD5 checked, the install intent. */
    @Test
    public void updateDownloadsChecksAndInstallsApk() throws Exception {
        offerUpdate(apkMd5(), 0);
        Activity splash = launch();
        AlertDialog offer = dialogOn(splash);
        assertTrue(textOf(offer).contains(splash.getString(R.string.str_has_update)));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The download and the checksum check run in the background, and the install intent
        // appears only after both are done.
        Intent install = started(splash);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the install intent points to must hold the same bytes as the served APK; both
        // are read as strings to compare them.
        assertEquals(new String(Files.readAllBytes(APK.toPath())),
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        // The progress dialog must end at 100 in both its text and its bar.
        assertEquals("100", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(100, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.download_progress_bar)).getProgress());
        // After starting the install, the launch must also kill its own process; Robolectric's
        // ShadowProcess records this instead of ending the test.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** A forced update's cancel quits; a download whose MD5 differs is not installed (retry/cancel; cancel goes on); an update without an MD5 is not offered. */
    @Test
    @SuppressWarnings("removal")
    public void forcedCancelQuitsAndBadDownloadIsNotInstalled() throws Exception {
        offerUpdate(apkMd5(), 23);
        Activity forced = launch();
        AlertDialog offer = dialogOn(forced);
        assertTrue(textOf(offer).contains(forced.getString(R.string.str_force_update)));
        // Starts at -1, so a recorded exit status of 0 or more can be told apart from no exit at
        // all.
        int[] exit = {-1};
        // The current security manager is kept and put back in finally, so later tests run with
        // the JVM's usual exit behaviour.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // System.exit would end the test JVM: catch it
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The SecurityException thrown for exit can come out of the click itself or out of the
            // polling, so both calls sit inside the try.
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            runUntil(forced, () -> exit[0] >= 0, 5000);
        } catch (SecurityException expected) {
            // the app called System.exit
        } finally {
            System.setSecurityManager(before);
        }
        // Cancelling a forced update must exit with status 0 and finish the splash.
        assertEquals(0, exit[0]);
        assertTrue(forced.isFinishing());

        offerUpdate("00000000000000000000000000000000", 0);
        Activity splash = launch();
        // With this checksum, the downloaded file fails the MD5 check, so a failure dialog appears
        // instead of an install intent.
        dialogOn(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog failed = dialogOn(splash);
        assertTrue(textOf(failed).contains(splash.getString(R.string.error_msg)));
        // Cancelling the failure dialog continues the normal start, which on this first run
        // reaches the guide.
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(UserGuideActivity.class, next(splash).getClass());

        // With no checksum in the config no update is offered, and because the guide has already
        // been shown, the launch goes on to login.
        State.get().config.remove("latestVersionChecksum");
        assertEquals(LoginActivity.class, next(launch()).getClass());
    }
}
