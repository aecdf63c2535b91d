/*
 * Covers the motor home screens. The first is the tabbed screen from main menu 1020, with its area
 * dropdown and banner pages. The second is the list screen in rental and buy modes, with search,
 * dropdown filters and paging. List tests open MotorHomesListActivity directly with a type extra,
 * and the paging test adds copies to the backend projects table before opening. The tab test also
 * rebuilds the activity to check that banner fragments restored by the system land inside the
 * banner's ViewPager.
 */
package com.meltazo.main;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cybezo.R;
import com.google.gson.JsonObject;
import com.meltazo.bean.ProjectBean;
import com.meltazo.main.fragment.BannerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MotorHomesTest extends ProjectScreensBase {

    /** Main menu 1020: the buy tab's hot RV (home_list position 3 names it) opens its detail; the rental tab changes with the area; camping. */
    @Test
    public void motorHomeTabs() {
        Activity tabs = openMainMenu(signIn(), "1020");
        assertEquals(MotorHomesActivity.class, tabs.getClass());
        await(tabs, "自行式房车，可住四人");

        tab(tabs, 1);
        await(tabs, "周末两天房车租赁");
        // Picking another city in the dropdown reloads the rental tab, so the Guangzhou
        // description appears only after the pick.
        tabs.findViewById(R.id.bt_dropdown_selector).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "广州市");
        await(tabs, "广州出发，房车按天租赁");

        tab(tabs, 2);
        await(tabs, "海边营地，含帐篷与烧烤");

        // Rebuilt (e.g. rotated), each banner page the system restores goes back into the banner's pager.
        ActivityController<MotorHomesActivity> rebuilt = Robolectric.buildActivity(MotorHomesActivity.class, tabs.getIntent()).setup();
        // More than one fragment must exist before recreate, so there are banner pages for the
        // system to restore.
        assertTrue(runUntil(rebuilt.get(), () -> rebuilt.get().getSupportFragmentManager().getFragments().size() > 1, 20000));
        // recreate destroys and rebuilds the activity with its saved state, so the fragment
        // manager restores the banner fragments and the loop checks where they ended up.
        rebuilt.recreate();
        int banners = 0;
        for (Fragment f : rebuilt.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof BannerFragment) {
                banners++;
                // A restored banner whose view sits outside the pager would not be shown, so its
                // parent must be the ViewPager.
                assertTrue(f.getView().getParent() instanceof ViewPager);
            }
        }
        // At least one banner has to come back, otherwise the loop above would pass without
        // checking anything.
        assertTrue(banners > 0);
    }

    /** The rental list: search by name, filter by region, open a detail. */
    @Test
    public void listSearchFilterDetail() {
        Activity list = signedIn(MotorHomesListActivity.class, "type", "lease_lift");
        ListView rows = list.findViewById(R.id.xl_product_list);
        // Two rental rows are seeded. The search keeps one of them, and clearing the box brings
        // both back without another search action.
        assertTrue(runUntil(list, () -> rows(rows) == 2, 20000));
        EditText search = list.findViewById(R.id.filter_edit);
        search.setText("广州");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(runUntil(list, () -> rows(rows) == 1, 10000));
        search.setText("");
        assertTrue(runUntil(list, () -> rows(rows) == 2, 10000));

        // The dropdown header is found by its label, and the option is picked from the shared
        // dropdown content list.
        clickText(list.findViewById(R.id.ds_product), "地区");
        pick(list, list.findViewById(R.id.lv_dropdown_content_list), "深圳市");
        assertTrue(runUntil(list, () -> rows(rows) == 1, 10000));
        // The Shenzhen filter leaves only the weekend rental, which is read at position 1 as the
        // first row.
        assertEquals("房车周末租赁", ((ProjectBean) rows.getItemAtPosition(1)).getProject_name());
        tapRow(list, rows, 0);
        Activity detail = next(list);
        assertEquals(ProjectDetailNativeActivity.class, detail.getClass());
        await(detail, "周末两天房车租赁");
    }

    /** The buy list: a brand or a kind picked in the first two dropdowns filters it; picking the brand again lifts that filter. */
    @Test
    public void buyListFiltersByBrandAndKind() {
        Activity list = signedIn(MotorHomesListActivity.class, "type", "buy_lift");
        ListView rows = list.findViewById(R.id.xl_product_list);
        assertTrue(runUntil(list, () -> rows(rows) == 1, 20000));
        clickText(list.findViewById(R.id.ds_product), "品牌");
        pick(list, list.findViewById(R.id.lv_dropdown_content_list), "宇通");
        assertTrue(runUntil(list, () -> rows(rows) == 0, 10000));
        // After a pick, the header shows the chosen brand instead of its label, so it is clicked
        // by that name. Picking the same brand again removes the filter.
        clickText(list.findViewById(R.id.ds_product), "宇通");
        pick(list, list.findViewById(R.id.lv_dropdown_content_list), "宇通");
        assertTrue(runUntil(list, () -> rows(rows) == 1, 10000));
        // The header labelled with the price text offers the kind options here, and the towed kind
        // matches none of the buy rows.
        clickText(list.findViewById(R.id.ds_product), "价格");
        pick(list, list.findViewById(R.id.lv_dropdown_content_list), "拖挂式");
        assertTrue(runUntil(list, () -> rows(rows) == 0, 10000));
    }

    /** Fifteen to a page: "load more" brings the next page, then says there is no more. */
    @Test
    public void listPages() {
        // Fifteen copies of project 10, with ids 100 to 114, plus the two seeded rental rows make
        // 17 rows: 15 on the first page and 2 on the next.
        for (int i = 0; i < 15; i++) {
            JsonObject copy = State.get().find("projects", "project_id", "10").deepCopy();
            copy.addProperty("project_id", String.valueOf(100 + i));
            State.get().table("projects").add(copy);
        }
        Activity list = signedIn(MotorHomesListActivity.class, "type", "lease_lift");
        ListView rows = list.findViewById(R.id.xl_product_list);
        assertTrue(runUntil(list, () -> rows(rows) == 15, 20000));
        loadMore(rows);
        assertTrue(runUntil(list, () -> rows(rows) == 17, 10000));
        loadMore(rows);
        // A further load finds nothing, which the screen reports with the no-more-data toast.
        assertTrue(runUntil(list, () -> list.getString(R.string.str_no_more_data).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
