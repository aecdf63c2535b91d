/*
 * Tests the app's wallet flows under Robolectric: top-up, transfer, exchange to balance and the
 * receive-money QR scanner. Each test opens a screen from the "me" tab or directly as the
 * signed-in demo member, types into fields and picks dialog entries, then checks both the screen
 * (toasts, dialogs, whether it finishes) and the in-memory backend reached through State.get() and
 * demo(). Some tests change the demo member's backend row before acting, so the app has to fetch
 * the change. The scan helper feeds a code to the scanner as a synthetic camera preview frame.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ImageView;

import com.cybezo.R;
import com.google.gson.JsonObject;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.bean.QRCodeBean;
import com.meltazo.utils.QRCodeEncoder;
import com.meltazo.zxing.CaptureActivity;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowDialog;

import backend.Api;
import java.lang.reflect.Field;
import java.util.Arrays;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The balance assertions rest on the demo member starting at 1000.00 and member 13900139000
 * starting at 200.00, with the recharges table empty, so get(0) is the order the test itself made.
 */
public class WalletTest extends WalletTestBase {

    /** Wallet from the "me" menu: the balance follows member changes; each tile opens its screen; collect money is for stores only. */
    @Test
    public void walletShowsLiveBalanceAndOpensItsScreens() {
        // The wallet is reached by its menu title "1103" as it stands, not by a view id.
        Activity wallet = openFromMe("1103");
        assertEquals(MyWalletActivity.class, wallet.getClass());
        assertShows(wallet, "1000.00");

        // Changing only the backend row is not enough; refreshMemberInfo() must pull it before the
        // wallet can show 1234.50.
        demo().addProperty("available_predeposit", "1234.50");
        MemberInfoManager.getInstance().refreshMemberInfo();
        assertShows(wallet, "1234.50");

        assertEquals(MyCardActivity.class.getName(), clickOpens(wallet, R.id.ic_wallet_bank_top));
        assertEquals(MyCardActivity.class.getName(), clickOpens(wallet, R.id.ll_wallet_bank_card));
        assertEquals(ElectronicCouponsActivity.class.getName(), clickOpens(wallet, R.id.ll_wallet_coupon));
        assertEquals(PayCashActivity.class.getName(), clickOpens(wallet, R.id.ll_wallet_pay));
        assertEquals(RoundCashToAccountActivity.class.getName(), clickOpens(wallet, R.id.ll_wallet_red_package));
        assertEquals(CaptureActivity.class.getName(), clickOpens(wallet, R.id.ic_wallet_scan));
        // clickOpens gives null when the click starts no activity; the demo member is not a store,
        // so the app only shows a toast asking the user to enable the merchant function.
        assertNull(clickOpens(wallet, R.id.ll_wallet_get_payed));
        assertEquals("请开通商户功能来能体验收款功能哦", toast());
    }

    /** Top up from the "me" tab: the amount and Alipay make an order (recharge_add); the Alipay stand-in answers unpaid: "payment failed". */
    @Test
    public void topUpWithAlipayEndsUnpaid() {
        Activity topUp = openFromMe(R.id.btn_me_recharge);
        assertEquals(SetCashActivity.class, topUp.getClass());
        type(topUp, R.id.et_howmuch, "100");
        pick(clickForDialog(topUp, R.id.rl_type), "支付宝");

        AlertDialog failed = clickForDialog(topUp, R.id.btn_next);
        assertEquals("支付失败", toast());
        assertTrue(texts(failed).contains("支付失败"));
        // The order exists although it is unpaid: payment state "0", with the amount stored as
        // "100.00" from the typed "100".
        JsonObject order = State.get().table("recharges").get(0);
        assertEquals("100.00", Api.str(order, "pdr_amount"));
        assertEquals("alipay", Api.str(order, "pdr_payment_code"));
        assertEquals("0", Api.str(order, "pdr_payment_state"));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitFinish(topUp);
        // Declining the failure dialog leaves the balance untouched at 1000.00.
        assertEquals("1000.00", Api.str(demo(), "available_predeposit"));
    }

    /** Paid (the test sets the Alipay stand-in to paid): "top-up done", the member is refreshed from the backend, the screen closes. */
    @Test
    public void paidTopUpRefreshesBalance() throws Exception {
        Activity topUp = openFromMe(R.id.btn_me_recharge);
        // what Alipay's notice to the backend credits (outside the app)
        demo().addProperty("available_predeposit", "1100.00");
        // The balance was already raised to 1100.00 before the paid flow runs, so the only way the
        // app can show it is by refreshing the member from the backend.
        withAlipayPaid(() -> {
            type(topUp, R.id.et_howmuch, "100");
            pick(clickForDialog(topUp, R.id.rl_type), "支付宝");
            topUp.findViewById(R.id.btn_next).performClick();
            awaitToast(topUp, "充值成功");
        });
        awaitFinish(topUp);
        // Waits up to 10 s, since the member refresh after "top-up done" finishes later than the
        // toast.
        assertTrue(runUntil(topUp, () -> "1100.00".equals(MemberInfoManager.getInstance().getCurrentMemberInfo().getAvailable_predeposit()), 10000));
    }

    /** Top up with WeChat: the order carries WeChat's pay parameters; the WeChat app is absent, nothing is paid and the screen stays. */
    @Test
    public void topUpWithWeChatPaysNothing() {
        Activity topUp = openFromMe(R.id.btn_me_recharge);
        type(topUp, R.id.et_howmuch, "50");
        pick(clickForDialog(topUp, R.id.rl_type), "微信");
        topUp.findViewById(R.id.btn_next).performClick();
        // The WeChat flow shows no dialog, so the test waits for the order row itself.
        assertTrue(runUntil(topUp, () -> !State.get().table("recharges").isEmpty(), 10000));
        // Always runs the full second with a condition that is never true, letting the looper
        // deliver any late finish or toast before the screen is checked.
        runUntil(topUp, () -> false, 1000);
        assertEquals("wxpay", Api.str(State.get().table("recharges").get(0), "pdr_payment_code"));
        assertFalse(topUp.isFinishing());
        assertEquals("1000.00", Api.str(demo(), "available_predeposit"));
    }

    /** Top-up checks before any order: an amount, then a payment method. */
    @Test
    public void topUpNeedsAmountAndMethod() {
        Activity topUp = openFromMe(R.id.btn_me_recharge);
        topUp.findViewById(R.id.btn_next).performClick();
        // Amount is checked first: with both missing only "please enter an amount" shows, and
        // "choose a payment method" only once an amount is typed; no order is made either way.
        assertEquals("请输入充值金额", toast());
        type(topUp, R.id.et_howmuch, "100");
        topUp.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择支付方式", toast());
        assertTrue(State.get().table("recharges").isEmpty());
    }

    /** A store shows its receive-money QR (its phone); scanning it (pay cash, scan) opens the transfer with the account filled. */
    @Test
    public void scanningReceiveMoneyQrFillsTransferAccount() throws Exception {
        // The member must be a store before the wallet opens, otherwise the collect tile only
        // shows the toast seen in the first test.
        demo().addProperty("is_store", "1");
        Activity wallet = openFromMe("1103");
        wallet.findViewById(R.id.ll_wallet_get_payed).performClick();
        Activity collect = next(wallet);
        assertEquals(GetCashFromOtherActivity.class, collect.getClass());
        assertShows(collect, "收款账号：" + DEMO_PHONE);
        // The bitmap the collect screen drew is reused as the scanner input, so the round trip
        // checks that the encoded account decodes back to the same phone.
        Bitmap qr = ((BitmapDrawable) ((ImageView) collect.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();

        // The wallet is still below the collect screen, so its pay tile can be clicked directly.
        wallet.findViewById(R.id.ll_wallet_pay).performClick();
        Activity payCash = next(wallet);
        assertEquals(RoundCachToMallActivity.class.getName(), clickOpens(payCash, R.id.tv_pay_transfer));
        payCash.findViewById(R.id.tv_pay_scan).performClick();
        Activity capture = next(payCash);
        assertEquals(CaptureActivity.class, capture.getClass());

        scan(capture, qr);
        Activity transfer = next(capture);
        assertEquals(RoundCachToMallActivity.class, transfer.getClass());
        assertEquals(DEMO_PHONE, ((EditText) transfer.findViewById(R.id.et_othermall)).getText().toString());
        // The scanner closes itself after handing the account over.
        assertTrue(capture.isFinishing());
    }

    /** An unknown code is refused; after a pause the scanner reads again: an account code without data opens an empty transfer. */
    @Test
    public void scannerReadsAgainAfterAPause() throws Exception {
        Activity capture = openSignedIn(CaptureActivity.class);
        scan(capture, QRCodeEncoder.encode("hello", 300, 300, 1));
        assertEquals(capture.getString(R.string.str_unknown_qr_code), toast());
        // After refusing a code the scanner does not read again until a pause and resume, which
        // these two calls simulate.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(capture);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(capture);

        // An account-type code carrying only its type, without an account, opens the transfer with
        // an empty account field.
        scan(capture, QRCodeEncoder.encode("{\"type\":" + QRCodeBean.TYPE_CASH_ACCOUNT + "}", 300, 300, 1));
        Activity transfer = next(capture);
        assertEquals(RoundCachToMallActivity.class, transfer.getClass());
        assertEquals("", ((EditText) transfer.findViewById(R.id.et_othermall)).getText().toString());
    }

    /** Shows the code to the scanner's camera: one preview frame with it in the middle. */
    private static void scan(Activity capture, Bitmap qr) throws Exception {
        // Reads the scanner's private camera by reflection; the capture screen must already have
        // opened it, or the cast gives null.
        Field f = CaptureActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame uses the YUV 4:2:0 layout: a luma plane of width*height bytes, then half as
        // many chroma bytes, which stay white (255) like the rest of the frame.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Centres the code; for a 640x480 preview and a 300x300 code, left = 170 and top = 90. The
        // code must fit inside the preview or the index leaves the array.
        int left = (size.width - qr.getWidth()) / 2;
        int top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Only the luma plane is written, and the green channel stands for brightness,
                // which is enough for a black-and-white code.
                frame[(top + y) * size.width + left + x] = (byte) Color.green(qr.getPixel(x, y));
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Transfer (chooser: to a merchant/account): an SMS code to the payer's phone, then account, amount, pay password: balance moves. */
    @Test
    public void transferWithSmsCodeMovesBalance() {
        Activity chooser = openSignedIn(RoundCashActivity.class);
        assertEquals(GetCashActivity.class.getName(), clickOpens(chooser, R.id.ll_toidcard));
        chooser.findViewById(R.id.ll_tomall).performClick();
        Activity transfer = next(chooser);
        assertEquals(RoundCachToMallActivity.class, transfer.getClass());

        // The SMS code goes to the payer's own phone, not to the recipient's account.
        type(transfer, R.id.et_phone_roundtomall, DEMO_PHONE);
        AlertDialog sent = clickForDialog(transfer, R.id.btn_getmessage_roundtomall);
        assertTrue(texts(sent).contains("验证码已发送"));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        type(transfer, R.id.et_othermall, "13900139000");
        type(transfer, R.id.et_roundtomallmount, "100");
        type(transfer, R.id.et_roundtomallpaypassword, "123456");
        type(transfer, R.id.et_note_roundtomall, "饭钱");
        // lastCode reads the code the backend issued for that phone, so the correct code is typed.
        type(transfer, R.id.et_message_roundtomall, State.get().lastCode(DEMO_PHONE));
        transfer.findViewById(R.id.btn_confirmroundromall).performClick();
        awaitToast(transfer, "转账成功");
        awaitFinish(transfer);
        // 1000.00 - 100 = 900.00 for the payer, and 200.00 + 100 = 300.00 for the recipient.
        assertEquals("900.00", Api.str(demo(), "available_predeposit"));
        assertEquals("300.00", Api.str(State.get().memberByPhone("13900139000"), "available_predeposit"));
    }

    /** Transfer more than the balance: "top up first?", then the payment methods; Alipay (unpaid) ends in "payment failed", nothing moves. */
    @Test
    public void transferBeyondBalanceOffersTopUp() {
        Activity transfer = openSignedIn(RoundCachToMallActivity.class);
        type(transfer, R.id.et_othermall, "13900139000");
        type(transfer, R.id.et_roundtomallmount, "5000");
        type(transfer, R.id.et_roundtomallpaypassword, "123456");
        type(transfer, R.id.et_message_roundtomall, "123456");
        // The balance check comes before the SMS code is checked, which is why an arbitrary code
        // is enough here.
        AlertDialog ask = clickForDialog(transfer, R.id.btn_confirmroundromall);
        assertTrue(texts(ask).contains("账户余额不足，是否进行充值？"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The payment methods list replaces the question; picking Alipay starts a top-up for the
        // whole 5000, not only the 4000 short.
        pick((AlertDialog) awaitDialog(transfer, ask), "支付宝");

        awaitToast(transfer, "支付失败");
        assertEquals("5000.00", Api.str(State.get().table("recharges").get(0), "pdr_amount"));
        assertEquals("1000.00", Api.str(demo(), "available_predeposit"));
        // Both balances stay as they were, since the top-up was never paid.
        assertEquals("200.00", Api.str(State.get().memberByPhone("13900139000"), "available_predeposit"));
    }

    /** Exchange to balance (wallet): pay with the balance chosen among the payment methods, SMS code, transfer done. */
    @Test
    public void exchangeToAccountFromBalance() {
        Activity wallet = openFromMe("1103");
        wallet.findViewById(R.id.ll_wallet_red_package).performClick();
        Activity transfer = next(wallet);
        AlertDialog methods = clickForDialog(transfer, R.id.rl_round_type);
        // Choosing the balance as payment comes before the SMS request on this screen.
        pick(methods, "余额");
        type(transfer, R.id.et_phone_roundtoacc, DEMO_PHONE);
        // The next dialog after the methods list is the "code sent" notice, which must be
        // dismissed before typing.
        transfer.findViewById(R.id.btn_getmessage_roundtoacc).performClick();
        ((AlertDialog) awaitDialog(transfer, methods)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        type(transfer, R.id.et_othername, "13900139000");
        type(transfer, R.id.et_count, "50");
        type(transfer, R.id.et_paypassword, "123456");
        type(transfer, R.id.et_message_roundtoacc, State.get().lastCode(DEMO_PHONE));
        transfer.findViewById(R.id.btn_round).performClick();
        awaitToast(transfer, "转账成功");
        awaitFinish(transfer);
        // 1000.00 - 50 = 950.00.
        assertEquals("950.00", Api.str(demo(), "available_predeposit"));
    }

    /** An empty or "." amount is refused; the backend refuses a wrong SMS code or pay password; the screen shows why and stays. */
    @Test
    public void transferRefusedForWrongCodeOrPassword() {
        Activity transfer = openSignedIn(RoundCachToMallActivity.class);
        type(transfer, R.id.et_othermall, "13900139000");
        // Both an empty amount and a lone "." count as not above zero, and the screen stops them
        // before any backend call.
        for (String amount : new String[] {"", "."}) {
            type(transfer, R.id.et_roundtomallmount, amount);
            transfer.findViewById(R.id.btn_confirmroundromall).performClick();
            assertEquals("转账金额必须大于0", toast());
        }
        type(transfer, R.id.et_phone_roundtomall, DEMO_PHONE);
        clickForDialog(transfer, R.id.btn_getmessage_roundtomall).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(transfer, R.id.et_othermall, "13900139000");
        type(transfer, R.id.et_roundtomallmount, "100");
        type(transfer, R.id.et_roundtomallpaypassword, "123456");
        // Picks a code that always differs from the one issued: "111111" when the issued code is
        // "000000", otherwise "000000".
        type(transfer, R.id.et_message_roundtomall, "000000".equals(State.get().lastCode(DEMO_PHONE)) ? "111111" : "000000");
        transfer.findViewById(R.id.btn_confirmroundromall).performClick();
        awaitToast(transfer, "验证码错误");

        // The code field still holds the wrong code, so the expected toast shows the pay password
        // is checked before the SMS code.
        type(transfer, R.id.et_roundtomallpaypassword, "999999");
        transfer.findViewById(R.id.btn_confirmroundromall).performClick();
        awaitToast(transfer, "支付密码错误");
        assertFalse(transfer.isFinishing());
        assertEquals("1000.00", Api.str(demo(), "available_predeposit"));
    }
}
