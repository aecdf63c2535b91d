/*
 * Robolectric tests for getting in: password login, the login form's own checks, registration with
 * an SMS code and its resend countdown, the forgotten-login-password flow, and the guide's last
 * page handing over to login. Tests either open LoginActivity directly through login() or sign in
 * through the base class. They then check started intents, toasts and dialogs together with the
 * backend State: sessions, member records, sent codes and SMS. Screens opened for a result get
 * that result by hand through receiveResult, and asynchronous requests are polled with runUntil.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends MemberTestBase {

    /**
     * Starts a fresh LoginActivity on each call; logInOpensMainAndKeepsMember uses a second one to
     * check that the password field is not prefilled after a login.
     */
    private static Activity login() {
        return start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Phone + password: MainActivity opens, the member and its session key are kept, the password only as its MD5. */
    @Test
    public void logInOpensMainAndKeepsMember() {
        Activity main = signIn();
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(DEMO_PHONE, MemberInfoManager.getInstance().getCurrentMemberInfo().getMember_name());
        // The kept member key must be a session the backend knows, mapped to "1", the same id that
        // registration stores as inviter when DEMO_PHONE is entered.
        assertEquals("1", State.get().sessions.get(MemberInfoManager.getInstance().getCurrentMemberKey()));
        assertTrue(util.isLogin(main));
        assertNoPlainPassword(main, DEMO_PASSWORD);
        // A new login screen must leave the password field empty, so no remembered plain password
        // is put back into the form.
        assertEquals("", ((EditText) login().findViewById(R.id.et_login_pwd)).getText().toString());
    }

    /** Empty name or password are refused before any request; a wrong password shows the backend's error. */
    @Test
    public void loginRefusesEmptyFieldsAndShowsBackendError() {
        Activity a = login();
        // With the username empty, the username toast must appear whatever the password field
        // holds.
        type(a, R.id.et_login_username, "");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(a.getString(R.string.str_please_input_user_name), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_login_username, DEMO_PHONE);
        type(a, R.id.et_login_pwd, "");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(a.getString(R.string.str_please_input_pwd), ShadowToast.getTextOfLatestToast());

        // 654321 differs from DEMO_PASSWORD, so the request reaches the backend and its error text
        // comes back as a toast.
        type(a, R.id.et_login_pwd, "654321");
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(runUntil(a, () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // After a failed login nothing may be started, so the app stays on the login screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** SMS code with countdown (not for a registered phone), area, inviter, agreement; registering returns the phone to login. */
    @Test
    public void registerReturnsPhoneToLogin() {
        Activity login = login();
        login.findViewById(R.id.btn_register).performClick();
        // The intent is peeked and kept so the registration result can be delivered back to login
        // at the end.
        Intent registerIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity reg = next(login);
        assertEquals(RegisterActivity.class, reg.getClass());

        Button getCode = reg.findViewById(R.id.btn_register_get_code);
        type(reg, R.id.et_register_phone, DEMO_PHONE);
        getCode.performClick();
        String registered = reg.getString(R.string.str_phone_had_registed);
        // For an already registered phone, the code request is refused with a toast and the button
        // is enabled again, so no countdown runs; both conditions are polled together because the
        // reply is asynchronous.
        assertTrue(runUntil(reg, () -> registered.equals(ShadowToast.getTextOfLatestToast()) && getCode.isEnabled(), 20000));

        String phone = "13912345678";
        type(reg, R.id.et_register_phone, phone);
        getCode.performClick();
        AlertDialog sent = dialogOn(reg);
        assertTrue(textOf(sent).contains(reg.getString(R.string.str_code_send_success)));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the sent dialog starts the countdown: the button is disabled and its label
        // matches the resend pattern with a number of seconds.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("重发\\(\\d+秒\\)"));
        // Moving the main looper's clock forward 61 s runs the whole countdown, which must end
        // with the button enabled and its original label back; a countdown longer than 60 s would
        // fail here.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals(reg.getString(R.string.str_get_code), getCode.getText().toString());

        // The code is read from the backend state for the new phone, not for the phone refused
        // earlier.
        type(reg, R.id.et_register_code, State.get().lastCode(phone));
        reg.findViewById(R.id.rl_register_select_address).performClick();
        // Confirming the wheel dialog without scrolling takes its first selection, which must
        // still fill the address text.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_wheel_confirm).performClick();
        assertFalse(((TextView) reg.findViewById(R.id.tv_register_address)).getText().toString().isEmpty());
        // Entering DEMO_PHONE as inviter lets the check below confirm that the new member's
        // inviter_id points at the demo member.
        type(reg, R.id.et_register_invitor_phone, DEMO_PHONE);
        ((android.widget.CheckBox) reg.findViewById(R.id.cb_register_agree_rules)).setChecked(true);

        reg.findViewById(R.id.tv_register_user_rule).performClick();
        Intent rule = shadowOf(reg).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rule.getComponent().getClassName());
        assertTrue(rule.getStringExtra(WebViewActivity.EXTRA_URL).endsWith("act=document"));

        reg.findViewById(R.id.btn_register_regist).performClick();
        // Registration is asynchronous; on success it must finish the screen with RESULT_OK.
        assertTrue(runUntil(reg, reg::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals("1", backend.Api.str(State.get().memberByPhone(phone), "inviter_id"));

        // Login must take the phone from the handed-back result, fill it into the username field
        // and leave the password field empty.
        shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_pwd)).getText().toString());
    }

    /** Forgotten login password: SMS code (send_code), then getpasswd sends a new password to the phone. */
    @Test
    public void forgotLoginPasswordSendsNewOne() {
        Activity login = login();
        login.findViewById(R.id.btn_login_forget_pwd).performClick();
        Activity forgot = next(login);
        assertEquals(ForgotPwdActivity.class, forgot.getClass());

        type(forgot, R.id.et_forget_pwd_mobile, DEMO_PHONE);
        forgot.findViewById(R.id.btn_forgot_pwd_get_code).performClick();
        // The sent dialog is dismissed before the code is typed; the pay-password variant in
        // SettingsTest leaves it open.
        dialogOn(forgot).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(forgot, R.id.et_forget_pwd_code, State.get().lastCode(DEMO_PHONE));
        forgot.findViewById(R.id.btn_forgot_pwd_send_to_mobile).performClick();
        AlertDialog done = dialogOn(forgot);
        assertTrue(textOf(done).contains(forgot.getString(R.string.str_login_pwd_sent_to_bound_phone_format, DEMO_PHONE)));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the done dialog must finish the forgot screen.
        assertTrue(runUntil(forgot, forgot::isFinishing, 5000));

        String sms = State.get().lastSms(DEMO_PHONE);
        // The SMS text is split at its full-width colon, and everything after the colon must equal
        // the new password the backend stored.
        assertEquals(sms.substring(sms.indexOf('：') + 1), backend.Api.str(State.get().memberByPhone(DEMO_PHONE), "_password"));
    }

    /** Tapping the guide's last page opens login, with the guide's link extras, and closes the guide. */
    @Test
    public void guideLastPageTapOpensLogin() {
        Activity guide = next(launch());
        assertEquals(UserGuideActivity.class, guide.getClass());
        // The extra is put on the guide's own intent before the last page is tapped, so the test
        // can check that it is carried into the login intent.
        guide.getIntent().putExtra("uriTargetID", "7");
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_user_guide)).setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : ((android.support.v4.app.FragmentActivity) guide).getSupportFragmentManager().getFragments()) {
            // Only fragments whose extra_data argument is true get the click, since getBoolean
            // returns false when the key is absent; each fragment needs non-null arguments for
            // this loop.
            if (f.getArguments().getBoolean("extra_data")) {
                f.getView().findViewById(R.id.iv_user_guide_page_img).performClick();
            }
        }
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("7", login.getStringExtra("uriTargetID"));
        assertTrue(guide.isFinishing());
    }
}
