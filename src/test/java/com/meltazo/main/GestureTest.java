/*
 * These tests cover the gesture lock: turning it on and off in safe settings, changing it,
 * resetting it with the login password, and the check screen's "forgot" path. Lock state lives in
 * the MemberInfoManager singleton (the stored gesture and whether it is on), and the backend
 * member's is_sign follows it as "1" or "0". Screens opened for a result are followed by capturing
 * their intent with peek before next(). After the called screen finishes, returnResult delivers
 * its result to the caller, and the test then checks the caller's updated view.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cybezo.R;
import com.meltazo.utils.MemberInfoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import static backend.Api.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GestureTest extends MemberTestBase {

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Signed in with the gesture lock 0124 on. */
    private static void signInWithGesture() {
        // The gesture 0124 is stored and the lock turned on directly in MemberInfoManager, without
        // the settings screens.
        signIn();
        MemberInfoManager.getInstance().saveGestureLockPwd("0124");
        MemberInfoManager.getInstance().setCurrentMemberOpenGesturePwd(true);
    }

    private static String tips(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Passes a screen's result back to the screen that started it for one. */
    private static void returnResult(Activity from, Activity to, Intent started) {
        // Waits for the called screen to finish, delivers its result against the intent that
        // started it, then idles the main looper so the caller's result handling runs.
        assertTrue(runUntil(from, from::isFinishing, 20000));
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Safe settings: turning the lock on asks for a gesture first (drawn twice, a different second one refused),
     * then changeSign 1; turning it off needs the gesture (GestureCheck), then changeSign 0.
     */
    @Test
    public void gestureLockIsTurnedOnAndOff() {
        signIn();
        Activity safe = start(intent(SafeSettingsActivity.class));
        View modify = safe.findViewById(R.id.ll_safe_setting_modify_gesture_pwd);
        // The "modify gesture" row stays hidden while the lock is off.
        assertEquals(View.GONE, modify.getVisibility());
        ToggleButton toggle = safe.findViewById(R.id.tbtn_safe_setting_use_hand_pwd);
        // With no gesture stored yet, turning the lock on first shows a dialog asking to set one.
        toggle.performClick();
        AlertDialog setFirst = dialogOn(safe);
        assertTrue(textOf(setFirst).contains(safe.getString(R.string.str_need_set_gesture_pwd_first)));
        setFirst.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's click start the set-gesture screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent setIntent = shadowOf(safe).peekNextStartedActivityForResult().intent;
        Activity set = next(safe);
        assertEquals(SetGesturePwdActivity.class, set.getClass());

        // The first drawing only prompts for a redraw.
        draw(set.findViewById(R.id.glv_set_gesture_pwd), "0124");
        assertEquals(set.getString(R.string.str_redraw_gesture_pwd), tips(set, R.id.tv_set_gesture_pwd_tips));
        // A different second drawing is refused.
        draw(set.findViewById(R.id.glv_set_gesture_pwd), "0125");
        assertEquals(set.getString(R.string.str_gesture_different_to_last), tips(set, R.id.tv_set_gesture_pwd_tips));
        // Drawing 0124 again is accepted, so the refusal kept the first drawing to compare
        // against.
        draw(set.findViewById(R.id.glv_set_gesture_pwd), "0124");
        dialogOn(set).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(set, safe, setIntent);
        assertEquals(View.VISIBLE, modify.getVisibility());
        // The backend records the lock as on (is_sign "1") after a request, so the test polls; the
        // local member info follows.
        assertTrue(runUntil(safe, () -> "1".equals(str(State.get().memberByPhone(DEMO_PHONE), "is_sign")), 20000));
        assertTrue(runUntil(safe, () -> "1".equals(MemberInfoManager.getInstance().getCurrentMemberInfo().getIs_sign()), 20000));
        assertTrue(MemberInfoManager.getInstance().isCurrentMemberOpenGesturePwd());

        // Turning the lock off opens GestureCheckActivity, which needs the current gesture first.
        toggle.performClick();
        Intent checkIntent = shadowOf(safe).peekNextStartedActivityForResult().intent;
        Activity check = next(safe);
        assertEquals(GestureCheckActivity.class, check.getClass());
        draw(check.findViewById(R.id.glv_gesture_login_pwd), "0124");
        returnResult(check, safe, checkIntent);
        assertEquals(View.GONE, modify.getVisibility());
        assertTrue(runUntil(safe, () -> "0".equals(str(State.get().memberByPhone(DEMO_PHONE), "is_sign")), 20000));
        assertTrue(runUntil(safe, () -> "0".equals(MemberInfoManager.getInstance().getCurrentMemberInfo().getIs_sign()), 20000));
        assertFalse(MemberInfoManager.getInstance().isCurrentMemberOpenGesturePwd());
    }

    /** Modify: the old gesture first (a wrong one refused), then the new one twice. */
    @Test
    public void gestureIsModified() {
        signInWithGesture();
        Activity a = start(intent(ModifyGesturePwdActivity.class));
        View lock = a.findViewById(R.id.glv_modify_gesture_pwd);
        // A wrong old gesture is refused, and the screen stays on the old-gesture step.
        draw(lock, "0125");
        assertEquals(a.getString(R.string.str_original_gesture_pwd_error), tips(a, R.id.tv_modify_gesture_pwd_tips));
        // Once the old gesture is right, the screen asks for the new one, which is then drawn
        // twice.
        draw(lock, "0124");
        assertEquals(a.getString(R.string.str_set_new_gesture_pwd), tips(a, R.id.tv_modify_gesture_pwd_tips));
        draw(lock, "3456");
        draw(lock, "3456");
        dialogOn(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(a, a::isFinishing, 5000));
        // The screen finishes after the dialog, and 3456 is now the stored gesture.
        assertTrue(MemberInfoManager.getInstance().isGestureLockPwdCorrect("3456"));
    }

    /** Forgot gesture (modify screen): confirmed with the login password, then a new gesture without the old one. */
    @Test
    public void forgottenGestureIsResetWithLoginPassword() {
        signInWithGesture();
        Activity modify = start(intent(ModifyGesturePwdActivity.class));
        modify.findViewById(R.id.btn_modify_gesture_pwd_forgot).performClick();
        Intent forgotIntent = shadowOf(modify).peekNextStartedActivityForResult().intent;
        Activity forgot = next(modify);
        assertEquals(ForgotGesturePwdActivity.class, forgot.getClass());
        ((EditText) forgot.findViewById(R.id.et_forgot_gesture_pwd_login_pwd)).setText("000000");
        forgot.findViewById(R.id.btn_forgot_gesture_pwd_verify).performClick();
        // A wrong login password gives the verify-failed toast and keeps the screen open.
        assertEquals(forgot.getString(R.string.str_login_pwd_verify_failed), ShadowToast.getTextOfLatestToast());
        ((EditText) forgot.findViewById(R.id.et_forgot_gesture_pwd_login_pwd)).setText(DEMO_PASSWORD);
        forgot.findViewById(R.id.btn_forgot_gesture_pwd_verify).performClick();
        returnResult(forgot, modify, forgotIntent);

        // After the login password check, the modify screen skips the old-gesture step.
        assertEquals(modify.getString(R.string.str_set_new_gesture_pwd), tips(modify, R.id.tv_modify_gesture_pwd_tips));
        draw(modify.findViewById(R.id.glv_modify_gesture_pwd), "678");
        // Three dots are refused; the tip's format argument gives the 4-dot minimum.
        assertEquals(modify.getString(R.string.str_gesture_num_limit_format, 4), tips(modify, R.id.tv_modify_gesture_pwd_tips));
        draw(modify.findViewById(R.id.glv_modify_gesture_pwd), "6785");
        draw(modify.findViewById(R.id.glv_modify_gesture_pwd), "6785");
        // The check runs as soon as the dialog shows, without pressing its button, and 6785 is
        // already stored.
        dialogOn(modify);
        assertTrue(MemberInfoManager.getInstance().isGestureLockPwdCorrect("6785"));
    }

    /** Gesture check at the start: too few dots are refused; "forgot" turns the lock off and opens login. */
    @Test
    public void gestureCheckForgotOpensLogin() {
        signInWithGesture();
        // TYPE_LOGIN opens the check screen in its start-of-app mode.
        Activity check = start(intent(GestureCheckActivity.class).putExtra("extra_int", GestureCheckActivity.TYPE_LOGIN));
        draw(check.findViewById(R.id.glv_gesture_login_pwd), "01");
        assertEquals(check.getString(R.string.str_gesture_num_limit_format, 4), tips(check, R.id.tv_gesture_login_tips));
        // "Forgot" opens LoginActivity, finishes the check screen and turns the lock flag off.
        check.findViewById(R.id.btn_gesture_login_forgot).performClick();
        assertEquals(LoginActivity.class, next(check).getClass());
        assertTrue(check.isFinishing());
        assertFalse(MemberInfoManager.getInstance().isCurrentMemberOpenGesturePwd());
    }
}
