/*
 * These tests drive the car-services screen (main menu 1023) and the car-owner provider list (main
 * menu 1009) as a user would, then check what the screens show and what they pass on. Each test
 * signs in and opens a screen. It moves between screens with next(), waits for data with runUntil
 * (which polls up to 20000), and hands results back with returnResult. The list data comes from
 * the backend.State tables, and one test adds stores to those tables before it refreshes. tap()
 * fails unless the view is shown and enabled, so every tap also checks that the control is usable.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cybezo.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Car services (main menu 1023) and its maintenance and violation tabs; car-owner service providers (main menu 1009). */
public class CarServicesTest extends CarServicesTestBase {

    /** The car-services tabs: oil-card market, insurance, maintenance shops (store category 2), violation inquiry. */
    @Test
    public void tabsOfCarServices() {
        // Index 2 selects the maintenance tab; carServices selects tabs by index because
        // Robolectric's tab indicators take no clicks.
        Activity a = carServices(2);
        assertTrue(visibleTexts(a).containsAll(java.util.List.of("车辆服务", "油卡", "车险", "保养", "违章查询")));
        ImageView shops = a.findViewById(R.id.ll_section1_list).findViewById(R.id.iv_section_desc_image);
        assertEquals(R.drawable.ic_car_brands1, shadowOf(shops.getDrawable()).getCreatedFromResId());
        tap(a, R.id.btn_second_level_more);
        Activity list = next(a);
        assertEquals(CompanyListActivity.class, list.getClass());
        // The "more" button passes its store category as a string extra, which must be "2" here.
        assertEquals("2", list.getIntent().getStringExtra("cate_id"));
        // The list fills from the backend, so this waits until the maintenance shop appears.
        assertTrue(runUntil(list, () -> visibleTexts(list).contains("芳芳汽车保养中心"), 20000));
        assertFalse(visibleTexts(list).contains("福田汽修厂"));
    }

    /** Violation inquiry: add a car (plate region, plate, city, VIN, engine); "add" is enabled only when plate, city and VIN are filled. */
    @Test
    public void addsCarForViolationInquiry() {
        Activity a = carServices(3);
        tap(a, R.id.btn_violation_inquiry_add_car);
        Activity add = next(a);
        assertEquals(AddCarForViolationActivity.class, add.getClass());
        // The city field starts out filled with 深圳市, so only the plate and VIN are left to fill.
        assertEquals("深圳市", ((EditText) add.findViewById(R.id.et_violation_car_city)).getText().toString());
        tap(add, R.id.ll_inquiry_car_num_region_selector);
        // The region picker is an AlertDialog list; clickRow matches the item's string first and
        // then the row's visible texts.
        clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "粤");
        assertTrue(visibleTexts(add).contains("粤"));
        ((EditText) add.findViewById(R.id.et_violation_car_num)).setText("B12345");
        // With only the plate filled and no VIN, "add" must stay disabled.
        assertFalse(add.findViewById(R.id.btn_violation_inquiry_add).isEnabled());
        ((EditText) add.findViewById(R.id.et_violation_car_vin)).setText("LSVAB4187E2123456");
        ((EditText) add.findViewById(R.id.et_violation_car_engine)).setText("EA211");
        ((EditText) add.findViewById(R.id.et_violation_car_city)).setText("");
        // The VIN and engine are now filled but the city is empty, so "add" is still disabled;
        // this shows the city is required too.
        assertFalse(add.findViewById(R.id.btn_violation_inquiry_add).isEnabled());
        ((EditText) add.findViewById(R.id.et_violation_car_city)).setText("深圳市");
        tap(add, R.id.btn_violation_inquiry_add);
        // The add screen must finish before its result reaches the violation tab, which then shows
        // the car panel.
        returnResult(a, add);
        assertTrue(a.findViewById(R.id.ll_car_violation_panel).isShown());
    }

    private static ListView providers(Activity a) {
        return a.findViewById(R.id.xl_stores_list);
    }

    /**
     * Waits until the provider list (not the whole screen) shows every given text; if it times
     * out, the message lists all texts on the screen.
     */
    private static void await(Activity a, String... shown) {
        assertTrue(visibleTexts(a).toString(), runUntil(a, () -> visibleTexts(providers(a)).containsAll(java.util.List.of(shown)), 20000));
    }

    /** Providers filtered by province/city/region; pull to refresh; "more" pages on. */
    @Test
    public void providersFilteredByAreaRefreshedAndPaged() {
        Activity a = openMainMenu(signIn(), "1009");
        assertEquals(CarOwnerFacilitatorActivity.class, a.getClass());
        assertTrue(visibleTexts(a).contains("车主服务商"));
        await(a, "芳芳汽车服务", "福田汽修厂", "罗湖洗车坊");

        a.findViewById(R.id.rl_category1).performClick();
        clickRow(a.findViewById(R.id.ds_store_list_filter).findViewById(R.id.lv_dropdown_content_list), "广东省");
        // The stale rows stay on screen until the reload ends, so the test first waits for 福田汽修厂
        // to disappear and only then checks what remains.
        assertTrue(runUntil(a, () -> !visibleTexts(providers(a)).contains("福田汽修厂"), 20000));
        await(a, "罗湖洗车坊");
        a.findViewById(R.id.rl_category3).performClick();
        // rl_category3 opens the region level of the same dropdown; 福田区 keeps 福田汽修厂 and drops
        // 罗湖洗车坊.
        clickRow(a.findViewById(R.id.ds_store_list_filter).findViewById(R.id.lv_dropdown_content_list), "福田区");
        await(a, "福田汽修厂");
        assertFalse(visibleTexts(providers(a)).contains("罗湖洗车坊"));

        // Eleven copies of store 2 (福田汽修厂) get ids 10 to 20 and keep its area fields, so they also
        // match the 福田区 filter; deepCopy leaves the seed row unchanged.
        for (int i = 0; i < 11; i++) {
            JsonObject store = State.get().find("stores", "store_id", "2").deepCopy();
            store.addProperty("store_id", String.valueOf(10 + i));
            store.addProperty("store_name", "福田分店" + i);
            State.get().table("stores").add(store);
        }
        pullToRefresh(providers(a));
        assertTrue(runUntil(a, () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // 1 seed store plus 11 copies gives 12 matches, but only the first page of 10 rows loads
        // after the refresh; header and footer rows are not counted.
        assertEquals(10, providers(a).getAdapter().getCount() - providers(a).getHeaderViewsCount() - providers(a).getFooterViewsCount());
        providers(a).findViewById(R.id.xlistview_footer_content).performClick();
        // The footer click loads the remaining 2 rows, giving 12 rows; the "- 2" takes off one
        // header row and one footer row.
        assertTrue(runUntil(a, () -> providers(a).getAdapter().getCount() - 2 == 12, 20000));
    }

    /** A keyword search (SearchActivity) filters the providers; the back button then clears it, and then closes. */
    @Test
    public void providersSearchedAndSearchCleared() {
        Activity a = openMainMenu(signIn(), "1009");
        await(a, "芳芳汽车服务");
        // The right title button opens the keyword search screen for a result.
        tap(a, R.id.btn_titlebar_right);
        Activity search = next(a);
        EditText keyword = search.findViewById(R.id.filter_edit);
        keyword.setText("洗车");
        // Submitting with the IME search action closes the search screen; its result carries the
        // keyword back to the list.
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        returnResult(a, search);
        assertTrue(runUntil(a, () -> !visibleTexts(providers(a)).contains("芳芳汽车服务"), 20000));
        await(a, "罗湖洗车坊");

        // The first back press clears the keyword and reloads both providers; only the second
        // press finishes the screen.
        tap(a, R.id.btn_titlebar_left);
        await(a, "芳芳汽车服务", "罗湖洗车坊");
        assertFalse(a.isFinishing());
        tap(a, R.id.btn_titlebar_left);
        assertTrue(a.isFinishing());
    }

    /** A provider opens as a web page (store_lbs&op=view). */
    @Test
    public void providerOpensItsPage() {
        Activity a = openMainMenu(signIn(), "1009");
        await(a, "福田汽修厂");
        clickRow(providers(a), "福田汽修厂");
        Activity page = next(a);
        assertEquals(WebViewActivity.class, page.getClass());
        assertTrue(visibleTexts(page).contains(a.getString(R.string.str_store_slide)));
        // 福田汽修厂 is store 2, so the page URL ends with that store_id.
        assertTrue(page.getIntent().getStringExtra("extra_url").endsWith("act=store_lbs&op=view&store_id=2"));
    }

    /**
     * The maintenance channel fragment (no screen hosts it; shown here over a screen with no requests of its own): its
     * recommended/nearest shop sections, the area filter from property_list (first area), "more" to the activity list.
     */
    @Test
    public void maintenanceListAsItsCodeBuildsIt() {
        // A host activity with no requests of its own means any request comes from the fragment;
        // commitNow attaches the fragment at once, so its views exist for the next line.
        Activity a = start(new android.content.Intent(signIn(), CarInsuranceActivity.class));
        ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.meltazo.main.fragment.CarMaintenanceFragment()).commitNow();
        assertTrue(visibleTexts(a).containsAll(java.util.List.of(a.getString(R.string.str_recommended_shop), a.getString(R.string.str_nearest_shop))));
        // The area button shows 深圳市 once property_list has loaded and its first area is selected.
        assertTrue(runUntil(a, () -> "深圳市".equals(((android.widget.Button) a.findViewById(R.id.bt_area_selector)).getText().toString()), 20000));
        tap(a, R.id.btn_second_level_more);
        Activity more = next(a);
        assertEquals(MemberActivitiesListActivity.class, more.getClass());
        // The activity list gets the selected area's id as area_id.
        assertEquals("440300", more.getIntent().getStringExtra("area_id"));
    }
}
