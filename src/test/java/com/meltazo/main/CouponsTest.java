/*
 * These tests cover electronic coupons from both sides, the member and the store, against the
 * coupons table in backend.State. In that table a state of "1" means used: both redeeming and the
 * test's own edit set it. The member tests list coupons by state and open a coupon's QR screen.
 * The store tests sign in with signInStore and redeem through redeem(), which clears toasts and
 * waits for a new one. The scan test renders a coupon's QR on one screen and turns that bitmap
 * into a camera frame with frame(). It feeds the frame to the capture screen and passes the
 * capture result back to the redeem screen.
 */
package com.meltazo.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.R;
import com.google.gson.Gson;
import com.meltazo.AppTestBase;
import com.meltazo.bean.Coupons;
import com.meltazo.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Electronic coupons: the member's usable / used coupons and a coupon's QR; a store redeeming a coupon by SN and phone or by scanning it. */
public class CouponsTest extends AppTestBase {

    private static final String STORE_PHONE = "13900139000";
    private static final String STORE_PASSWORD = "654321";

    /** Usable / used tabs with counts; a pull refreshes them (a coupon was redeemed meanwhile); a usable coupon opens its QR. */
    @Test
    public void couponsListedByStateRefreshAndOpenQr() {
        Activity main = signIn();
        Activity coupons = start(new Intent(main, ElectronicCouponsActivity.class));
        // The format strings take a count; the seed gives 2 usable coupons and 1 used.
        String usable2 = String.format(coupons.getString(R.string.str_usable_format), 2);
        String used1 = String.format(coupons.getString(R.string.str_unusable_format), 1);
        assertTrue(runUntil(coupons, () -> visibleTexts(coupons).containsAll(Arrays.asList(usable2, used1)), 20000));
        ListView list = coupons.findViewById(R.id.lv_coupons);
        // The list holds only the usable tab's rows: the adapter count minus header and footer
        // rows, here 2.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Marking CQ20240002 used straight in the backend means only a reload can change the
        // counts, to 1 usable and 2 used.
        coupon("CQ20240002").addProperty("state", "1");
        pullToRefresh(list);
        String usable1 = String.format(coupons.getString(R.string.str_usable_format), 1);
        String used2 = String.format(coupons.getString(R.string.str_unusable_format), 2);
        assertTrue(runUntil(coupons, () -> visibleTexts(coupons).containsAll(Arrays.asList(usable1, used2)), 20000));

        // The first data row comes after the headers, and getView builds the row that
        // performItemClick needs.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity qr = next(coupons);
        assertEquals(CouponsQRDetailActivity.class, qr.getClass());
        assertEquals(String.format(qr.getString(R.string.str_coupons_sn_format), "CQ20240001"),
                ((TextView) qr.findViewById(R.id.tv_coupons_sn)).getText().toString());
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_coupons_qr_code)).getDrawable());
    }

    /** A coupon too large for a QR code is refused: toast, and the screen closes. */
    @Test
    public void invalidCouponRefused() {
        Coupons c = new Coupons();
        // "CQ" repeated 2000 times is a 4000-character SN, which the QR screen refuses.
        c.setSn("CQ".repeat(2000));
        Activity qr = start(new Intent(RuntimeEnvironment.getApplication(), CouponsQRDetailActivity.class).putExtra("extra_data", c));
        assertEquals(qr.getString(R.string.str_invalid_coupons), ShadowToast.getTextOfLatestToast());
        assertTrue(qr.isFinishing());
        // The screen cancels its result as well as closing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qr).getResultCode());
    }

    /** The store types a customer's coupon SN and phone: redeemed (the backend marks it used). */
    @Test
    public void storeRedeemsCouponBySnAndPhone() {
        Activity consume = start(new Intent(signInStore(), ConsumeCouponsActivity.class));
        redeem(consume, "CQ20240001", DEMO_PHONE);
        // The toast text comes from the backend's reply.
        assertEquals("核销成功：50元电子券", ShadowToast.getTextOfLatestToast());
        assertEquals("1", coupon("CQ20240001").get("state").getAsString());
    }

    /** Refusals: empty SN or phone (device); used coupon, another member's phone (backend); a member who is no store (backend). */
    @Test
    public void redeemRefusals() {
        Activity consume = start(new Intent(signInStore(), ConsumeCouponsActivity.class));
        // The SN is checked on the device before any request, and the phone after it.
        redeem(consume, "", DEMO_PHONE);
        assertEquals(consume.getString(R.string.str_please_input_coupons_sn), ShadowToast.getTextOfLatestToast());
        redeem(consume, "CQ20240001", "");
        assertEquals(consume.getString(R.string.str_please_phone), ShadowToast.getTextOfLatestToast());
        // CQ20240003 is already used.
        redeem(consume, "CQ20240003", DEMO_PHONE);
        assertEquals("该电子券已使用", ShadowToast.getTextOfLatestToast());
        // This is a different phone than the coupon's member.
        redeem(consume, "CQ20240001", "13500135000");
        assertEquals("电子券与会员手机号不符", ShadowToast.getTextOfLatestToast());

        Activity byMember = start(new Intent(signIn(), ConsumeCouponsActivity.class));
        // The demo member is not a store, so the backend refuses, and CQ20240004 keeps state "0".
        redeem(byMember, "CQ20240004", "13500135000");
        assertEquals("只有商家可以核销电子券", ShadowToast.getTextOfLatestToast());
        assertEquals("0", coupon("CQ20240004").get("state").getAsString());
    }

    /** The store scans the customer's coupon QR (a camera frame of the QR the customer's screen shows): SN and phone filled. */
    @Test
    public void storeScansCouponQr() {
        Activity main = signInStore();
        // The backend row is turned into the Coupons bean by Gson, as the list would pass it.
        Coupons c = new Gson().fromJson(coupon("CQ20240002"), Coupons.class);
        Activity shown = start(new Intent(main, CouponsQRDetailActivity.class).putExtra("extra_data", c));
        // The bitmap this screen renders is the QR code the store will scan.
        Bitmap qr = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_coupons_qr_code)).getDrawable()).getBitmap();

        Activity consume = start(new Intent(main, ConsumeCouponsActivity.class));
        consume.findViewById(R.id.btn_titlebar_right).performClick();
        // The right title button starts CaptureActivity for a result; the intent is kept so the
        // result can be delivered against it.
        ShadowActivity.IntentForResult scan = shadowOf(consume).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity capture = start(scan.intent);
        // The capture screen's camera is read from its private mCamera field, so that a frame can
        // be pushed through its preview callback.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        // The frame must match the preview size the camera reports; a frame that decodes makes the
        // capture screen finish.
        shadowOf(camera).invokePreviewCallback(frame(qr, camera.getParameters().getPreviewSize()));
        assertTrue(capture.isFinishing());

        // Delivering the capture result fills in the SN and the member's phone.
        shadowOf(consume).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("CQ20240002", ((EditText) consume.findViewById(R.id.et_consume_coupons_sn)).getText().toString());
        assertEquals(DEMO_PHONE, ((EditText) consume.findViewById(R.id.et_consume_coupons_member)).getText().toString());
    }

    /** Signs the seed's store member in, as signIn() does for the demo member. */
    private static Activity signInStore() {
        // Screens shown before login are skipped one at a time until LoginActivity is reached.
        Activity a = next(launch());
        while (!(a instanceof LoginActivity)) {
            a = next(a);
        }
        ((EditText) a.findViewById(R.id.et_login_username)).setText(STORE_PHONE);
        ((EditText) a.findViewById(R.id.et_login_pwd)).setText(STORE_PASSWORD);
        a.findViewById(R.id.btn_login).performClick();
        // Returns the screen that opens after login.
        return next(a);
    }

    private static com.google.gson.JsonObject coupon(String sn) {
        return State.get().find("coupons", "sn", sn);
    }

    private static void redeem(Activity consume, String sn, String phone) {
        // Clearing old toasts makes the wait below see only this attempt's toast.
        ShadowToast.reset();
        ((EditText) consume.findViewById(R.id.et_consume_coupons_sn)).setText(sn);
        ((EditText) consume.findViewById(R.id.et_consume_coupons_member)).setText(phone);
        consume.findViewById(R.id.btn_consume_coupons).performClick();
        assertTrue(runUntil(consume, () -> ShadowToast.getTextOfLatestToast() != null, 20000));
    }

    /** A camera preview frame (YUV420sp) that shows the bitmap on white: its luminance, neutral chroma. */
    private static byte[] frame(Bitmap picture, Camera.Size size) {
        // A YUV420sp frame has width×height luminance bytes, then half as many interleaved chroma
        // bytes; 640×480 gives 307200 + 153600 = 460800.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        // Fills the whole frame with 0xFF first, so the luminance plane is white around the
        // picture.
        Arrays.fill(yuv, (byte) 0xFF);
        // 0x80 in every chroma byte means no colour, so the decoder sees only the grey levels.
        Arrays.fill(yuv, size.width * size.height, yuv.length, (byte) 0x80);
        // Centres the picture: each offset is half of the spare room in that direction.
        int left = (size.width - picture.getWidth()) / 2;
        int top = (size.height - picture.getHeight()) / 2;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int p = picture.getPixel(x, y);
                // Integer luma with weights 0.299, 0.587 and 0.114 in thousandths: black gives 0
                // and white gives 255000/1000 = 255.
                int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                // Y-plane bytes are row-major, so a pixel's index is its row times the frame width
                // plus its column.
                yuv[(top + y) * size.width + left + x] = (byte) lum;
            }
        }
        return yuv;
    }
}
