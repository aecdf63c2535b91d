/*
 * Robolectric tests for the signed-in member's settings screens. They cover the path from the Me
 * tab to settings and on to its sub-screens, logout, editing the profile, and changing, resetting
 * or setting the login and pay passwords. Each test signs the demo member in through the base
 * class and drives views by id. It then checks both the feedback on screen (toasts, dialogs,
 * started intents) and the member's backend State record, read through member(). Backend replies
 * arrive asynchronously, so those results are polled with runUntil and a 20000 ms limit instead of
 * being read at once.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.State;

import static backend.Api.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends MemberTestBase {

    /**
     * Reads one field of the demo member's backend record, so a test can confirm that the server
     * stored the new value and not only that the screen reported success.
     */
    private static String member(String field) {
        return str(State.get().memberByPhone(DEMO_PHONE), field);
    }

    /**
     * Replaces the whole text of the field with the given id; an empty string clears it, which the
     * tests use to trigger the required-field checks on submit.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Signed in, the screen the intent names. */
    private static Activity open(Class<? extends Activity> screen) {
        // Signing in first makes the demo member current before the screen is created, which is
        // why the password screen can show DEMO_PHONE as its account.
        signIn();
        return start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static String opened(Activity a) {
        // Removes the next recorded started intent from the shadow's queue, so each call after a
        // click sees that click's own intent; if the click started nothing, getComponent is called
        // on null and the test fails.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Me header -> settings: profile, QR code (non-VIP: upgrade offer), safe settings, about (version); logout -> login. */
    @Test
    public void settingsOpenScreensAndLogoutGoesToLogin() {
        Activity main = signIn();
        main.findViewById(R.id.rl_me).performClick();
        // Idling runs whatever the rl_me click posted to the main looper, so the
        // view_fragment_me_user_intro view exists and is attached before it is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.view_fragment_me_user_intro).performClick();
        // The request intent is only peeked and kept, so the logout result can later be handed
        // back to main as if settings had returned it.
        Intent settingsIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity settings = next(main);
        assertEquals(SettingActivity.class, settings.getClass());

        settings.findViewById(R.id.ll_settings_account_detail).performClick();
        assertEquals(ModifyMemberInfoActivity.class.getName(), opened(settings));
        settings.findViewById(R.id.ll_settings_save_settings).performClick();
        assertEquals(SafeSettingsActivity.class.getName(), opened(settings));
        settings.findViewById(R.id.ll_settings_my_qr_code).performClick();
        // For this member, the QR code row shows a VIP offer dialog, and its positive button must
        // lead to LevelUpActivity.
        AlertDialog vip = dialogOn(settings);
        assertTrue(textOf(vip).contains("开通VIP即享分享功能"));
        vip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the dialog button posted, so the LevelUpActivity intent is recorded
        // before opened() reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LevelUpActivity.class.getName(), opened(settings));
        settings.findViewById(R.id.ll_settings_about).performClick();
        Activity about = next(settings);
        assertTrue(visibleTexts(about).contains(about.getString(R.string.str_version_format, "1.5.1")));

        settings.findViewById(R.id.btn_settings_logout).performClick();
        // Logout finishes settings with a result; Robolectric does not pass activity results
        // between activities by itself, so the code and intent are fed to main by hand.
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Once main receives the result, it must start login, finish itself and leave neither the
        // login flag nor a current member behind.
        assertEquals(LoginActivity.class.getName(), opened(main));
        assertTrue(main.isFinishing());
        assertFalse(util.isLogin(main));
        assertNull(MemberInfoManager.getInstance().getCurrentMemberInfo());
    }

    /** Profile: prefilled from the member; fields the code requires; area picked in the dialogs; saved by modify. */
    @Test
    public void profileIsModified() {
        Activity a = open(ModifyMemberInfoActivity.class);
        assertEquals("阿明", ((EditText) a.findViewById(R.id.et_update_profile_nickname)).getText().toString());
        assertEquals("福田区", ((TextView) a.findViewById(R.id.tv_update_profile_region)).getText().toString());
        // An empty nickname must be refused on submit with the please-input-nickname toast.
        type(a, R.id.et_update_profile_nickname, "");
        a.findViewById(R.id.btn_update_profile_submit).performClick();
        assertEquals(a.getString(R.string.str_please_input_nickname), ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_update_profile_nickname, "明哥");
        a.findViewById(R.id.tv_update_profile_region).performClick();
        AlertDialog regions = dialogOn(a);
        // The area is found by its text instead of a fixed index, so the test does not depend on
        // the order of the list; indexOf gives -1 if the area is missing.
        int nanshan = Arrays.asList(shadowOf(regions).getItems()).indexOf("南山区");
        shadowOf(regions).clickOnItem(nanshan);
        assertEquals("南山区", ((TextView) a.findViewById(R.id.tv_update_profile_region)).getText().toString());
        a.findViewById(R.id.btn_update_profile_submit).performClick();
        assertTrue(textOf(dialogOn(a)).contains("资料修改成功"));
        assertEquals("明哥", member("member_nickname"));
        // The backend record must hold the area id tied to the picked item, not only the name
        // shown on screen.
        assertEquals("440305", member("member_areaid"));
        // The in-memory member is refreshed after the save, not during it, so the test polls up to
        // 20000 ms for the new nickname there.
        assertTrue(runUntil(a, () -> "明哥".equals(MemberInfoManager.getInstance().getCurrentMemberInfo().getMember_nickname()), 20000));
    }

    /** Login password: empty old one asks to keep it; a wrong old one shows the backend's text; then changed (the device keeps no plain copy of it). */
    @Test
    public void loginPasswordIsChanged() {
        Activity a = open(ChangePasswordActivity.class);
        assertEquals(DEMO_PHONE, ((TextView) a.findViewById(R.id.tv_account_show)).getText().toString());
        a.findViewById(R.id.btn_savechange).performClick();
        assertTrue(textOf(dialogOn(a)).contains("使用原密码？"));

        // 000000 is not the demo password, so the backend answers with its wrong-old-password
        // text, which is shown as a toast.
        type(a, R.id.et_oldpassword, "000000");
        type(a, R.id.et_newpassword, "abc123");
        type(a, R.id.et_repassword, "abc123");
        a.findViewById(R.id.btn_savechange).performClick();
        assertTrue(runUntil(a, () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // Only the old password changes here; the new and repeated fields still hold abc123 from
        // before.
        type(a, R.id.et_oldpassword, DEMO_PASSWORD);
        a.findViewById(R.id.btn_savechange).performClick();
        assertTrue(runUntil(a, a::isFinishing, 20000));
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // The new password is checked on both sides: the backend record holds it, and
        // assertNoPlainPassword checks that the device kept no plain copy.
        assertEquals("abc123", member("_password"));
        assertNoPlainPassword(a, "abc123");
    }

    /** Pay password: a wrong old one is refused with the backend's text, then changed. */
    @Test
    public void payPasswordIsChanged() {
        Activity a = open(ChangePayPasswordActivity.class);
        type(a, R.id.et_oldpassword, "000000");
        type(a, R.id.et_newpassword, "246810");
        type(a, R.id.et_repassword, "246810");
        a.findViewById(R.id.btn_savechange).performClick();
        assertTrue(runUntil(a, () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // A refusal must leave the screen open for a retry; only the success path finishes it.
        assertFalse(a.isFinishing());
        type(a, R.id.et_oldpassword, DEMO_PASSWORD);
        a.findViewById(R.id.btn_savechange).performClick();
        assertTrue(runUntil(a, a::isFinishing, 20000));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("246810", member("_pay_password"));
    }

    /** Forgotten pay password (from the pay password screen): SMS code, then getpaywd sends a new one. */
    @Test
    public void forgotPayPasswordSendsNewOne() {
        Activity change = open(ChangePayPasswordActivity.class);
        change.findViewById(R.id.btn_titlebar_right).performClick();
        Activity forgot = next(change);
        // The change screen's right title button must pass extra_int 1; if the extra were missing,
        // getIntExtra would return its default 0 and the check would fail.
        assertEquals(1, forgot.getIntent().getIntExtra("extra_int", 0));
        type(forgot, R.id.et_forget_pwd_mobile, DEMO_PHONE);
        forgot.findViewById(R.id.btn_forgot_pwd_get_code).performClick();
        // The code-sent dialog is only waited for, not dismissed; the code itself is read straight
        // from the backend state.
        dialogOn(forgot);
        type(forgot, R.id.et_forget_pwd_code, State.get().lastCode(DEMO_PHONE));
        forgot.findViewById(R.id.btn_forgot_pwd_send_to_mobile).performClick();
        assertTrue(textOf(dialogOn(forgot)).contains(forgot.getString(R.string.str_pay_pwd_sent_to_bound_phone_format, DEMO_PHONE)));
        // The SMS must carry exactly the pay password the backend now stores, so the sent value
        // and the stored value are compared directly.
        assertEquals("您的新支付密码：" + member("_pay_password"), State.get().lastSms(DEMO_PHONE));
    }

    /** Set pay password: a code is needed first; SMS code (send_code) + new password -> setPayPWD. */
    @Test
    public void payPasswordIsSetWithSmsCode() {
        Activity a = open(SetPayPasswordActivity.class);
        // Submitting before any code has been requested must be refused with a toast.
        a.findViewById(R.id.btn_pay_password_submit).performClick();
        assertEquals("请重新获取验证码", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_register_get_code).performClick();
        // The code request is answered asynchronously; the test waits for the sent toast before
        // reading the code the backend generated.
        assertTrue(runUntil(a, () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 20000));
        type(a, R.id.et_pay_password_code, State.get().lastCode(DEMO_PHONE));
        type(a, R.id.et_pay_password, "888888");
        a.findViewById(R.id.btn_pay_password_submit).performClick();
        assertTrue(textOf(dialogOn(a)).contains("支付密码设置成功"));
        assertEquals("888888", member("_pay_password"));
    }
}
