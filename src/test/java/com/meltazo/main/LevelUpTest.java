/*
 * Drives the VIP upgrade screen through its three outcomes against the in-process backend state.
 * With enough balance, the fee is paid and the member becomes VIP. With too little balance, a
 * recharge is attempted and comes back unpaid. With no real name, the member is sent to the
 * profile screen. Each test changes the shared demo member before opening the screen, then checks
 * both the UI (dialogs, toasts, result code) and the stored member fields afterwards.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cybezo.R;
import com.meltazo.utils.MemberInfoManager;

import org.junit.Test;

import backend.Api;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LevelUpTest extends WalletTestBase {

    /** VIP upgrade (me menu): the agreement page; confirm pays 1000 from the balance (upgrade), the member is refreshed as VIP, the screen closes OK. */
    @Test
    public void upgradeFromBalance() {
        Activity levelUp = openFromMe("1101");
        assertEquals(LevelUpActivity.class, levelUp.getClass());
        levelUp.findViewById(R.id.tv_vip_level_up_rule).performClick();
        Intent agreement = shadowOf(levelUp).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // Only the URL's suffix is compared, so the host part of the document address can differ.
        assertTrue(agreement.getStringExtra("extra_url").endsWith("act=document&op=vip"));

        AlertDialog confirm = clickForDialog(levelUp, R.id.btn_vip_level_up_confirm);
        assertTrue(texts(confirm).contains("升级费用将从余额中扣除，是否继续？"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(levelUp, "您已成为VIP会员");
        awaitFinish(levelUp);
        assertEquals(Activity.RESULT_OK, shadowOf(levelUp).getResultCode());
        assertTrue(MemberInfoManager.getInstance().isVIP());
        // A balance of 0.00 after paying the 1000 fee means the demo member is seeded with exactly
        // 1000.00; changing that seed breaks this check.
        assertEquals("0.00", Api.str(demo(), "available_predeposit"));
        assertEquals("VIP会员", Api.str(demo(), "grade_name"));
    }

    /** Balance under 1000: "top up first", the payment methods, Alipay (recharge_add of 1000) answers unpaid: "payment failed", no upgrade. */
    @Test
    public void shortBalanceOffersTopUp() {
        // The balance is overridden before the screen opens, so confirming sees less than the fee
        // and takes the top-up branch.
        demo().addProperty("available_predeposit", "500.00");
        Activity levelUp = openSignedIn(LevelUpActivity.class);
        AlertDialog ask = clickForDialog(levelUp, R.id.btn_vip_level_up_confirm);
        assertTrue(texts(ask).contains("余额不足，请先充值。"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog methods = (AlertDialog) awaitDialog(levelUp, ask);
        pick(methods, "支付宝");

        AlertDialog failed = (AlertDialog) awaitDialog(levelUp, methods);
        awaitToast(levelUp, "支付失败");
        // The recharge row is created for the full fee of 1000.00, not the 500 shortfall, and it
        // exists even though payment failed.
        assertEquals("1000.00", Api.str(State.get().table("recharges").get(0), "pdr_amount"));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitFinish(levelUp);
        // grade_id stays "0", so a failed payment leaves the member ungraded.
        assertEquals("0", Api.str(demo(), "grade_id"));
    }

    /** No real name on the member: the upgrade asks to complete the profile first and opens it. */
    @Test
    public void missingRealNameOpensProfile() {
        demo().remove("member_truename");
        Activity levelUp = openSignedIn(LevelUpActivity.class);
        AlertDialog complete = clickForDialog(levelUp, R.id.btn_vip_level_up_confirm);
        assertTrue(texts(complete).contains("请先完善资料"));
        complete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ModifyMemberInfoActivity.class, next(levelUp).getClass());
        // Leaving for the profile must not have changed the grade.
        assertEquals("0", Api.str(demo(), "grade_id"));
    }
}
