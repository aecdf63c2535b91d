/*
 * Exercises the car and house market screens reached from main menu entries. The
 * ProjectScreensBase helpers open screens, wait for text, page and refresh lists, and tap rows.
 * The car tests follow one list from the headline card through paging, refresh and booking. The
 * sell test fills the lead form and reads the newest feedback row back from the backend State. The
 * house test drives the intro WebView through its JavaScript bridge, then the native project
 * detail. Waits use runUntil with a timeout so asynchronous loads finish before the assertions.
 */
package com.meltazo.main;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cybezo.R;
import com.google.gson.JsonObject;
import com.meltazo.bean.ProjectBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarketsTest extends ProjectScreensBase {

    /** Main menu 1010: the market tab's headline car; "more" lists the cars a page at a time, refreshes, and books from a row. */
    @Test
    public void carMarketAndCarList() {
        Activity market = openMainMenu(signIn(), "1010");
        assertEquals(CarMarketActivity.class, market.getClass());
        await(market, "搜车");
        await(market, "订金500元，车价享五折");
        market.findViewById(R.id.btn_second_level_more).performClick();
        Activity cars = next(market);
        assertEquals(CarListActivity.class, cars.getClass());
        ListView list = cars.findViewById(R.id.xl_car_mall_list);
        await(cars, "大众朗逸 半价购车");
        // One row after the first page, a second car after one load, and the no-more-data toast
        // after the next load: the seeded cars span exactly two pages.
        assertEquals(1, rows(list));
        loadMore(list);
        await(cars, "丰田卡罗拉 半价购车");
        loadMore(list);
        assertTrue(runUntil(cars, () -> cars.getString(R.string.str_no_more_data).equals(ShadowToast.getTextOfLatestToast()), 10000));
        pullToRefresh(list);
        // Pull-to-refresh reloads only the first page, so the count falls back from 2 to 1.
        assertTrue(runUntil(cars, () -> rows(list) == 1, 10000));

        // The buy button is taken from child 1, the same position at which the search test reads
        // the first car.
        list.getChildAt(1).findViewById(R.id.btn_item_car_mall_buy).performClick();
        Activity book = next(cars);
        assertEquals(MemberActivityBookActivity.class, book.getClass());
        await(book, "大众朗逸 半价购车");
    }

    /** The search tab lists the cars page by page and its search box opens the car list. */
    @Test
    public void carSearchPagesAndSearch() {
        Activity market = openMainMenu(signIn(), "1010");
        tab(market, 2);
        // The search tab's list does not exist until the tab is shown, so the lookup waits for the
        // view to appear.
        assertTrue(runUntil(market, () -> market.findViewById(R.id.xl_car_mall_list) != null, 5000));
        ListView list = market.findViewById(R.id.xl_car_mall_list);
        await(market, "大众朗逸 半价购车");
        loadMore(list);
        assertTrue(runUntil(market, () -> rows(list) == 2, 10000));
        // After paging there are 2 rows, yet the second car sits at position 2, so item positions
        // run one ahead of row numbers.
        assertEquals("丰田卡罗拉 半价购车", ((ProjectBean) list.getItemAtPosition(2)).getProject_name());
        market.findViewById(R.id.filter_edit).performClick();
        assertEquals(CarListActivity.class, next(market).getClass());
    }

    /** The sell tab: phone (the member's), brand, mileage, location from the area wheel, time and state go to the backend as a car lead. */
    @Test
    public void sellCar() {
        Activity market = openMainMenu(signIn(), "1010");
        tab(market, 1);
        assertTrue(runUntil(market, () -> market.findViewById(R.id.btn_sell_car_submit) != null, 5000));
        // The phone field is filled in from the signed-in member, so only the remaining fields are
        // typed.
        assertEquals(DEMO_PHONE, ((EditText) market.findViewById(R.id.et_sell_car_phone)).getText().toString());
        ((EditText) market.findViewById(R.id.et_sell_car_brand)).setText("本田雅阁");
        ((EditText) market.findViewById(R.id.et_sell_car_driven_miles)).setText("3");
        ((EditText) market.findViewById(R.id.et_sell_car_sold_time)).setText("一个月内");
        ((EditText) market.findViewById(R.id.et_sell_car_status)).setText("无事故");
        market.findViewById(R.id.btn_sell_car_location).performClick();
        // The wheel is confirmed without scrolling, so its initial selection is used; that
        // selection must lie in Guangdong for the check below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wheel_confirm).performClick();
        String place = ((Button) market.findViewById(R.id.btn_sell_car_location)).getText().toString();
        assertTrue(place, place.contains("广东省"));

        market.findViewById(R.id.btn_sell_car_submit).performClick();
        assertTrue(message(awaitDialog(market, ShadowDialog.getLatestDialog())).contains("提交成功"));
        // The lead is read from the last row of the feedback table, so earlier feedback rows do
        // not affect the check.
        JsonObject lead = State.get().table("feedback").get(State.get().table("feedback").size() - 1);
        assertEquals("car_sale", lead.get("fb_type").getAsString());
        // The content must carry the typed brand and the exact location text shown on the button,
        // which ties the wheel's pick to what was sent.
        assertTrue(lead.get("content").getAsString().contains("本田雅阁") && lead.get("content").getAsString().contains(place));
    }

    /** Main menu 1011: the same tabs for houses. */
    @Test
    public void houseMarket() {
        Activity market = openMainMenu(signIn(), "1011");
        assertEquals(HouseMarketActivity.class, market.getClass());
        await(market, "搜房");
        await(market, "订金2000元，房价享五折");
    }

    /** A house's web intro (op=view with the session), whose page calls and navigates through the bridge; "apply" opens the project, whose button applies. */
    @Test
    public void houseIntroCallsAndNavigates() throws Exception {
        Activity intro = signedIn(HouseIntroActivity.class, "id", "18");
        WebView web = intro.findViewById(R.id.wv_house_detail_page);
        // The URL carries the project id from the "id" extra and ends with a t= parameter whose
        // value varies, so only the prefix is compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://app.example//m/index.php?act=activity&op=view&project_id=18&t="));
        // bridge invokes the page's JavaScript interface by method name; phoneCall must start an
        // intent whose data is the tel: URI for the given number.
        bridge(web, "phoneCall", "4008001234");
        assertEquals("tel:4008001234", nextIntent(intro).getData().toString());
        bridge(web, "navigation", "{\"origin\":\"\",\"dist\":\"广东省深圳市福田区福华路88号\"}");
        // A navigation call with an empty origin shows a dialog that names the map app instead of
        // navigating directly.
        assertTrue(message(awaitDialog(intro, null)).contains("百度地图"));

        intro.findViewById(R.id.btn_house_apply).performClick();
        Activity detail = next(intro);
        assertEquals(ProjectDetailNativeActivity.class, detail.getClass());
        await(detail, "福田中心花园");
        detail.findViewById(R.id.btn_project_detail_register).performClick();
        assertEquals(MemberActivityBookActivity.class, next(detail).getClass());
    }
}
