/*
 * Robolectric tests of the invite QR screen, the recommendation summary and lists, the star pages,
 * and the agent application, each checked against rows in the in-process backend's State. The QR
 * test replaces the getInviteUrl route with one that gives no answer. It restores the route with
 * InviteAct.register() in a finally block, so the route comes back even if an assertion fails, and
 * it decodes the shown bitmap with ZXing. The agent tests fill the form through chooseArea and
 * choosePhoto, then read the stored agent_apply row to see what was sent.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.R;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meltazo.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Supplier;

import backend.InviteAct;
import backend.Routes;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite QR code, my recommendations (summary, stores, members, star pages) and the agent application. */
public class RecommendTest extends AppTestBase {

    /** The invite QR: the backend fails first (retry shown), a retry shows the QR of the invite link, which Share hands to the chooser. */
    @Test
    public void qrCodeRetriesThenShowsAndSharesInviteLink() throws Exception {
        Activity main = signIn();
        Activity qr;
        Routes.on("member_info", "getInviteUrl", r -> null); // no answer (404)
        try {
            qr = start(new Intent(main, MyQrCodeActivity.class));
            View retry = qr.findViewById(R.id.tv_refresh_myqr);
            // When the request fails, the refresh view appears together with the generic error
            // toast.
            assertTrue(runUntil(qr, retry::isShown, 20000));
            assertEquals(qr.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restoring the invite route here, before the retry, lets the retry below reach a
            // working backend.
            InviteAct.register();
        }
        // The retry is tapped on the ll_refresh_myqr container, while the wait above watched its
        // tv_refresh_myqr text.
        qr.findViewById(R.id.ll_refresh_myqr).performClick();
        ImageView image = qr.findViewById(R.id.iv_myqr);
        assertTrue(runUntil(qr, () -> image.isShown() && image.getDrawable() != null, 20000));
        // decode reads the QR pixels back into the invite link, which must end with the demo
        // member's phone as inviter.
        String link = decode(image.getDrawable());
        assertTrue(link, link.endsWith("/wap/invite.html?inviter=" + DEMO_PHONE));

        qr.findViewById(R.id.bt_share_qrcode).performClick();
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps a send intent whose text ends with exactly the decoded link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    /** Me tab, "我的推荐": my count of recommended members, my recommended stores; "join" opens the agent application. */
    @Test
    public void recommendationShowsCountAndStoresAndOpensAgentApplication() {
        Activity main = signIn();
        main.findViewById(R.id.rl_me).performClick();
        // The Me tab's list is created on demand, so the test waits for it before reading its
        // items.
        runUntil(main, () -> main.findViewById(R.id.lv_me_list) != null, 5000);
        ListView menu = main.findViewById(R.id.lv_me_list);
        int pos = 0;
        // Menu items are maps keyed by title; the loop has no bound, so 我的推荐 must be in the menu.
        while (!"我的推荐".equals(((java.util.Map<?, ?>) menu.getItemAtPosition(pos)).get("title"))) {
            pos++;
        }
        // The click is given a view newly made by the adapter for that position, not a child of
        // the list.
        menu.performItemClick(menu.getAdapter().getView(pos, null, menu), pos, pos);
        Activity rec = next(main);
        assertEquals(MyRecommendationActivity.class, rec.getClass());

        TextView count = rec.findViewById(R.id.tv_count);
        // Waiting for both the count and the store name makes sure the summary and the store list
        // have both loaded.
        assertTrue(runUntil(rec, () -> count.isShown() && visibleTexts(rec).contains("芳芳汽车保养中心"), 20000));
        assertEquals("2", count.getText().toString()); // 王芳 and 赵磊; the store is listed below
        assertTrue(visibleTexts(rec).contains("广东省深圳市南山区科技园南路88号"));
        // Invited members are counted on this screen but not listed, so 王芳 must not appear.
        assertFalse(visibleTexts(rec).contains("王芳"));

        rec.findViewById(R.id.btn_join).performClick();
        assertEquals(JoinAsAgentActivity.class, next(rec).getClass());
    }

    /** "我推荐的会员" (MyRecomListActivity, StarVipFragment): the members I invited, not the store, not others' invitees. */
    @Test
    public void recomListShowsInvitedMembers() {
        Activity main = signIn();
        // One invitee is moved to member 2, so only the signed-in member's remaining invitees may
        // be listed.
        State.get().memberByPhone("13300133000").addProperty("inviter_id", "2");
        Activity list = start(new Intent(main, MyRecomListActivity.class));
        assertTrue(runUntil(list, () -> visibleTexts(list).contains("王芳"), 20000));
        List<String> texts = visibleTexts(list);
        assertTrue(texts.contains("13500135000"));
        assertTrue(texts.contains("VIP会员"));
        assertFalse(texts.contains("赵磊"));
        assertFalse(texts.contains("芳芳汽车保养中心"));
    }

    /** StarActivity: starts on the star-VIP page (invited members); the mall header switches to the store page. */
    @Test
    public void starPagesSwitchBetweenMembersAndStores() {
        Activity main = signIn();
        Activity star = start(new Intent(main, StarActivity.class));
        ViewPager pager = star.findViewById(R.id.vp_myViewPager);
        // page reads the views of the fragment at the pager's current item and yields an empty
        // list until that view exists, so the waits below keep polling instead of failing.
        Supplier<List<String>> page = () -> {
            View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            return v == null ? List.of() : visibleTexts(v);
        };
        assertTrue(runUntil(star, () -> page.get().contains("赵磊"), 20000));
        assertFalse(page.get().contains("芳芳汽车保养中心"));

        // The mall header switches the pager to the store page and turns the tv_mall label white.
        star.findViewById(R.id.rl_starmall).performClick();
        assertTrue(runUntil(star, () -> page.get().contains("芳芳汽车保养中心"), 20000));
        assertFalse(page.get().contains("赵磊"));
        assertEquals(Color.WHITE, ((TextView) star.findViewById(R.id.tv_mall)).getCurrentTextColor());
    }

    /** Agent application: contact and phone prefilled, area, a gallery photo, remarks; the backend stores it and answers; OK closes. */
    @Test
    public void joinAsAgentSendsApplicationWithPhoto() throws Exception {
        Activity main = signIn();
        Activity agent = start(new Intent(main, JoinAsAgentActivity.class));
        // Contact name and phone arrive prefilled from the signed-in member.
        assertEquals("陈明", text(agent, R.id.et_contactname));
        assertEquals(DEMO_PHONE, text(agent, R.id.et_contactphone));
        chooseArea(agent);
        choosePhoto(agent);
        ((EditText) agent.findViewById(R.id.et_additional)).setText("有两家门店");

        agent.findViewById(R.id.btn_confirm).performClick();
        // Waiting on instanceof AlertDialog skips any other kind of dialog shown while the request
        // runs.
        assertTrue(runUntil(agent, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的代理商申请已提交，我们会尽快与您联系", shadowOf(answer).getMessage().toString());
        JsonObject row = State.get().table("agent_apply").get(0);
        assertEquals("1", row.get("member_id").getAsString());
        // content joins the fields with <br/> in the order contact, phone, area, remarks; the area
        // is the three picked names separated by spaces.
        assertEquals("联系人：陈明<br/>联系电话：13800138000<br/>加盟区域：广东省 深圳市 福田区<br/>备注：有两家门店",
                row.get("content").getAsString());
        // The photo is stored under image; only its presence is checked.
        assertTrue(row.has("image"));

        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the OK click handler run and finish the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agent.isFinishing());
    }

    /** Agent application refused on the device, in the code's order: contact name, phone, area, photo. */
    @Test
    public void joinAsAgentRefusesMissingFields() throws Exception {
        Activity main = signIn();
        Activity agent = start(new Intent(main, JoinAsAgentActivity.class));
        View confirm = agent.findViewById(R.id.btn_confirm);
        ((EditText) agent.findViewById(R.id.et_contactname)).setText(" ");
        confirm.performClick();
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) agent.findViewById(R.id.et_contactname)).setText("陈明");
        ((EditText) agent.findViewById(R.id.et_contactphone)).setText("");
        confirm.performClick();
        assertEquals("请输入联系人电话", ShadowToast.getTextOfLatestToast());
        ((EditText) agent.findViewById(R.id.et_contactphone)).setText(DEMO_PHONE);
        confirm.performClick();
        // With name and phone set, the missing area is reported next; after chooseArea, the
        // missing photo.
        assertEquals(agent.getString(R.string.str_no_adress_infomation), ShadowToast.getTextOfLatestToast());
        chooseArea(agent);
        confirm.performClick();
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts stores a row.
        assertTrue(State.get().table("agent_apply").isEmpty());
    }

    /** Province 广东省 (city and district follow: 深圳市, then district 福田区 picked). */
    private static void chooseArea(Activity agent) {
        agent.findViewById(R.id.btn_agent_area_province).performClick();
        // The province dialog's item 0 is picked; the district is then searched by its text, not
        // by a fixed index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        agent.findViewById(R.id.btn_agent_area_region).performClick();
        AlertDialog regions = ShadowAlertDialog.getLatestAlertDialog();
        int i = 0;
        // The loop has no bound, so 福田区 must be among the listed districts.
        while (!"福田区".equals(regions.getListView().getItemAtPosition(i))) {
            i++;
        }
        shadowOf(regions).clickOnItem(i);
    }

    /** The photo dialog's gallery button, answered by the gallery with a picture file. */
    private static void choosePhoto(Activity agent) throws Exception {
        // A real 40 by 30 blue PNG is written to a temporary file, so the app has an actual file
        // behind the URI the gallery returns.
        File picture = File.createTempFile("agent", ".png");
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        agent.findViewById(R.id.ll_photo_selector).performClick();
        // btn_select in the photo dialog is the gallery button; it must start an ACTION_PICK
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select).performClick();
        Intent pick = shadowOf(agent).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers the gallery answer with the file URI as Android would on return,
        // and idling lets the preview appear.
        shadowOf(agent).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agent.findViewById(R.id.iv_upload_photo).isShown());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Copies the bitmap's ARGB pixels, wraps them for ZXing with a hybrid binarizer, and returns
     * the decoded text; a drawable that is not a BitmapDrawable fails the cast.
     */
    private static String decode(Drawable d) throws Exception {
        Bitmap bm = ((BitmapDrawable) d).getBitmap();
        assertNotNull(bm);
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        // The stride equals the width, so px holds the pixels row after row, one int each.
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
    }
}
