/*
 * Drives the business-centre screens end to end: browsing recommended stores, the merchant
 * applications, a store owner's management forms and the suggestion tab. Each test signs in
 * through StoreTestBase, acts on the views, then checks both the UI and the backend rows in State
 * or the upload folder. Loads and uploads run asynchronously, so the tests poll with runUntil,
 * with waits of up to 20 seconds, before asserting. tab() is the one local helper; it maps a tab
 * title to the TabHost index.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.cybezo.R;
import com.google.gson.JsonObject;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.widget.TabItemTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Server;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business centre (main menu 1008 and the me-menu): browse stores, apply as a merchant, manage a store, suggest. */
public class BusinessCenterTest extends StoreTestBase {

    /** Switches to the tab with the title (Robolectric's TabHost keeps the tab labels as its own children, in tab order). */
    private static void tab(Activity a, String title) {
        TabHost host = a.findViewById(R.id.fth_tabs);
        // index counts only TabItemTextView children, so any other child of the host leaves the
        // tab positions unchanged.
        int index = 0;
        for (int i = 0; i < host.getChildCount(); i++) {
            if (host.getChildAt(i) instanceof TabItemTextView) {
                if (title.equals(((TextView) host.getChildAt(i)).getText().toString())) {
                    host.setCurrentTab(index);
                    // Idling the main looper runs the work posted by the tab switch before the
                    // caller asserts on the new tab's views.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
                index++;
            }
        }
        // The visible texts are listed so that a missing title shows what the screen offered
        // instead.
        throw new AssertionError("no tab " + title + " in " + visibleTexts(a));
    }

    /** Main menu 1008: the recommended stores fill the centre's tiles; a tile opens the store, "more" the store list of the area. */
    @Test
    public void centreShowsRecommendedStoresAndOpensThem() {
        Activity main = signIn();
        Activity centre = openMainMenu(main, "1008");
        assertEquals(BusinessCenterActivity.class, centre.getClass());
        View tile = centre.findViewById(R.id.ll_section1_list).findViewById(R.id.iv_section_image1);
        // The tile gets its click listener only once the recommended stores have arrived, so the
        // test waits for that.
        assertTrue(runUntil(centre, tile::hasOnClickListeners, 20000));

        tile.performClick();
        Activity store = next(centre);
        assertEquals(CompanyDetailActivity.class, store.getClass());
        assertTrue(runUntil(store, () -> visibleTexts(store).contains("芳芳汽车保养中心"), 20000));

        centre.findViewById(R.id.btn_second_level_more).performClick();
        Activity list = next(centre);
        assertEquals(CompanyListActivity.class, list.getClass());
        assertEquals("440300", list.getIntent().getStringExtra("area_id")); // the device's city, picked in the area filter
    }

    /** Me-menu 业务中心 for a member who is no store: the application with licence photo goes for review. */
    @Test
    public void merchantApplicationWaitsForReview() {
        Activity apply = openMeMenu(signIn(), "业务中心");
        assertEquals(BusinessApplyActivity.class, apply.getClass());
        Button submit = apply.findViewById(R.id.btn_business_apply_submit);
        submit.performClick();
        // Submitting the empty form must be refused with a toast before any field is filled.
        assertEquals("请完善资料", ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.ll_company_license).performClick();
        pickPhoto(apply, false);
        apply.findViewById(R.id.et_company_province).performClick();
        // Confirming the area wheel without moving it takes its first row, which later shows up as
        // region 440303 in the stored application.
        dialog(apply).findViewById(R.id.btn_wheel_confirm).performClick();
        EditText category = apply.findViewById(R.id.et_company_category);
        assertTrue(runUntil(apply, () -> { // the wheel has rows once store&op=lbs_cate_list has answered
            // Each attempt opens a fresh wheel dialog and confirms it, and polling continues until
            // the category field gets text.
            category.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_wheel_confirm).performClick();
            return category.getText().length() > 0;
        }, 20000));
        type(apply, R.id.et_company_address, "科技园南路1号");
        type(apply, R.id.et_company_phone_id_card, "440305199001011234");
        submit.performClick();

        assertEquals("资料申请成功，请等待审核", alert(apply));
        // After a successful submission the button stays disabled, so the same application cannot
        // be sent twice.
        assertFalse(submit.isEnabled());
        JsonObject row = State.get().table("store_joinin").get(0);
        assertEquals("440303", row.get("company_region").getAsString());
        assertEquals("1", row.get("store_lbs_cate_id").getAsString());
        // The licence upload is checked as a real file under the upload folder, named by the value
        // stored in the row.
        assertTrue(new File(Server.UPLOAD, "m/store_joinin/" + row.get("business_licence_number_electronic").getAsString()).isFile());
        assertEquals("1", State.get().memberByPhone(DEMO_PHONE).get("store_audit").getAsString());

        // The backend already marks the member as under review. The app's cached member info has
        // to catch up before a new screen can read it.
        assertTrue(runUntil(apply, () -> "1".equals(MemberInfoManager.getInstance().getCurrentMemberInfo().getStore_audit()), 20000));
        Activity again = start(new Intent(apply, BusinessApplyActivity.class));
        // A freshly started screen also disables submit, so the locked state comes from the member
        // info and not from the first screen instance.
        assertFalse(again.findViewById(R.id.btn_business_apply_submit).isEnabled());
    }

    /** A store owner's 业务中心 is the management hub: goods, company info, location and services open. */
    @Test
    public void storeOwnerOpensManagementScreens() {
        Activity hub = openMeMenu(signInStore(), "业务中心");
        assertEquals(BusinessManagementActivity.class, hub.getClass());
        int[] rows = {R.id.ll_product_management, R.id.ll_company_info, R.id.ll_company_address, R.id.ll_company_service};
        Class<?>[] screens = {CompanyGoodsListActivity.class, CompanyInfoActivity.class, CompanyLocationActivity.class,
                CompanyServiceActivity.class};
        // rows and screens are parallel arrays, and entry i of each forms one click-and-check
        // pair. next(hub) returns the screen that click started.
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i], next(hub).getClass());
        }
    }

    /** The centre's suggestion tab sends the text and a camera photo (feedback&op=store_lbs). */
    @Test
    public void suggestionWithPhotoIsSent() {
        Activity centre = openMainMenu(signIn(), "1008");
        tab(centre, "建议");
        centre.findViewById(R.id.btn_suggestion_submit).performClick();
        // The empty-content hint is compared against the string resource, so the check follows the
        // app's own text.
        assertEquals(centre.getString(R.string.str_suggestion_empty_hint), ShadowToast.getTextOfLatestToast());

        type(centre, R.id.et_user_suggestion_content, "希望增加夜间营业的商家");
        centre.findViewById(R.id.banner1).performClick();
        pickPhoto(centre, true);
        centre.findViewById(R.id.btn_suggestion_submit).performClick();
        // The photo upload is asynchronous, so the success toast is polled for.
        assertTrue(runUntil(centre, () -> "提交成功，感谢您的建议".equals(ShadowToast.getTextOfLatestToast()), 20000));
        JsonObject row = State.get().table("feedback").get(0);
        // The feedback row carries the signed-in member's phone, not a value typed on the form.
        assertEquals(DEMO_PHONE, row.get("phone").getAsString());
        assertTrue(new File(Server.UPLOAD, "m/feedback/" + row.get("image").getAsString()).isFile());
    }

    /** The old merchant form: area, names, ID, licence and both ID photos; the agreement page opens. */
    @Test
    public void applyToMallSendsTheFormWithPhotos() {
        signIn();
        Activity form = start(intent(ApplyToMallActivity.class));
        form.findViewById(R.id.tv_apply_to_mall_agreement).performClick();
        Intent web = shadowOf(form).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The agreement page is only checked through the intent's URL ending; no web page is
        // loaded.
        assertTrue(web.getStringExtra("extra_url").endsWith("act=document&op=store"));

        form.findViewById(R.id.rl_sheng).performClick();
        // The first item of the province list is picked.
        shadowOf((AlertDialog) dialog(form)).clickOnItem(0);
        type(form, R.id.et_mailname, "明记车行");
        type(form, R.id.et_legal_name, "陈明");
        type(form, R.id.et_idcard, "440304199001011234");
        int[] grids = {R.id.gv_photo, R.id.gv_idcard_photo1, R.id.gv_idcard_photo2};
        for (int i = 0; i < grids.length; i++) {
            tapItem(form.findViewById(grids[i]), 0);
            // Each grid's first cell gets a photo; the second argument is true for the second grid
            // only.
            pickPhoto(form, i == 1);
        }
        form.findViewById(R.id.btn_confirm).performClick();

        assertEquals("资料申请成功，请等待审核", alert(form));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(form, form::isFinishing, 5000));
        JsonObject row = State.get().table("store_joinin").get(0);
        assertEquals("明记车行", row.get("store_name").getAsString());
        assertNotNull(row.get("idcard_back").getAsString());
    }

    /** ManageStoreInfo: the store's mall data fills the form, an edit is saved, a banner is deleted. */
    @Test
    public void manageStoreInfoFillsSavesAndDeletesABanner() {
        signInStore();
        Activity form = start(intent(ManageStoreInfoActivity.class));
        EditText phone = form.findViewById(R.id.et_contact_phone);
        // The form fills from the store's mall data asynchronously, so the phone field is awaited
        // before asserting.
        assertTrue(runUntil(form, () -> phone.getText().length() > 0, 20000));
        assertEquals("0755-86001234", phone.getText().toString());
        assertEquals("南山区", ((TextView) form.findViewById(R.id.tv_region)).getText().toString());

        type(form, R.id.et_detailed_address, "科技园南路99号");
        form.findViewById(R.id.btn_confirm).performClick();
        assertEquals("保存成功", alert(form));
        JsonObject store = State.get().find("stores", "store_id", "1");
        // The edited address reaches the backend store row, not only the form.
        assertEquals("科技园南路99号", store.get("store_address").getAsString());

        form.findViewById(R.id.banner2).performClick();
        // Deleting a banner takes two steps, the options dialog and then a confirmation alert.
        dialog(form).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) dialog(form)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(form, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(store.has("banner_2"));
    }

    /** CompanyInfo: the profile fills in; a new name and logo are saved, and the logo is served back. */
    @Test
    public void companyInfoIsFilledAndSaved() throws Exception {
        signInStore();
        Activity form = start(intent(CompanyInfoActivity.class));
        EditText name = form.findViewById(R.id.et_company_name);
        assertTrue(runUntil(form, () -> name.getText().length() > 0, 20000));
        assertEquals("芳芳汽车保养中心", name.getText().toString());
        // The region shows as a district name while the row stores its code, 440305 below.
        assertEquals("南山区", ((Button) form.findViewById(R.id.btn_company_region)).getText().toString());

        type(form, R.id.et_company_name, "芳芳汽车服务中心");
        form.findViewById(R.id.btn_company_logo_submit).performClick();
        pickPhoto(form, false);
        form.findViewById(R.id.btn_company_info_submit).performClick();
        assertEquals("保存成功", alert(form));
        JsonObject store = State.get().find("stores", "store_id", "1");
        assertEquals("芳芳汽车服务中心", store.get("live_store_name").getAsString());
        // The region was left untouched, so saving sends the loaded code back unchanged.
        assertEquals("440305", store.get("live_region_id").getAsString());
        // An HTTP request for the saved logo's path must return 200, so the uploaded file is
        // actually served.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://app.shop-service.example//data/upload/m/store_joinin/" + store.get("live_store_logo").getAsString()).openConnection();
        assertEquals(200, c.getResponseCode());
    }

    /** CompanyService: the pre-sale / after-sale contacts fill in and are saved. */
    @Test
    public void companyServiceContactsAreFilledAndSaved() {
        signInStore();
        Activity form = start(intent(CompanyServiceActivity.class));
        EditText qq = form.findViewById(R.id.et_user_service_qq2);
        // The contacts load asynchronously, so the test waits until a field has text.
        assertTrue(runUntil(form, () -> qq.getText().length() > 0, 20000));
        assertEquals("800200", qq.getText().toString());

        type(form, R.id.et_user_service_wx1, "fangfang_sale");
        form.findViewById(R.id.btn_company_service_submit).performClick();
        assertEquals("保存成功", alert(form));
        JsonObject pre = State.get().find("stores", "store_id", "1").getAsJsonObject("live_presales");
        assertEquals("fangfang_sale", pre.get("wechat").getAsString());
        // Only the WeChat field was edited, yet the pre-sale phone is still present after saving,
        // so the untouched contacts are sent along.
        assertEquals("0755-86001234", pre.get("phone").getAsString());
    }
}
