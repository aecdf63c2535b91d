/*
 * Covers the member activities screens: the tabbed second-level menu, and the activity list with
 * paging, sorting, search and type switching. It also covers booking an activity from its detail
 * screen. drivingList opens the list directly with type and area extras after signing in, so the
 * list tests skip the menu. Where a test needs more rows, it adds them to the backend State table
 * before the list opens. After booking, the test reads the member row back to check the balance.
 */
package com.meltazo.main;

import android.app.Activity;

import com.cybezo.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meltazo.bean.ProjectBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MemberActivitiesTest extends ProjectScreensBase {

    /** Main menu 1002: one tab per sub-item; the charity tab shows its featured activity; "more" lists them. */
    @Test
    public void activitiesTabsFeaturedAndMore() {
        Activity tabs = openMainMenu(signIn(), "1002");
        assertEquals(ActivitiesSecondLevelActivity.class, tabs.getClass());
        await(tabs, "会员活动");
        await(tabs, "自驾游");
        await(tabs, "为山区学校送去图书与文具");
        tabs.findViewById(R.id.btn_second_level_more).performClick();
        Activity list = next(tabs);
        assertEquals(MemberActivitiesListActivity.class, list.getClass());
        await(list, "山区助学公益行");
    }

    /**
     * Signs in before starting the list so it opens in a signed-in session; type selects driving
     * activities and area_id is passed as given.
     */
    private static Activity drivingList() {
        signIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MemberActivitiesListActivity.class);
        i.putExtra("type", "driving");
        i.putExtra("area_id", "440300");
        return start(i);
    }

    /** The list: newest first, 15 to a page, the time sort turns it round, a search keeps the matches, the type picker reloads. */
    @Test
    public void listPagesSortsSearchesAndSwitchesType() {
        // Fifteen copies of project 3 get new ids 100 to 114. Together with the two seeded driving
        // rows, this gives 15 on the first page and 17 after one load.
        for (int i = 0; i < 15; i++) {
            JsonObject copy = State.get().find("projects", "project_id", "3").deepCopy();
            copy.addProperty("project_id", String.valueOf(100 + i));
            State.get().table("projects").add(copy);
        }
        Activity list = drivingList();
        ListView rows = list.findViewById(R.id.xl_member_activities_list);
        assertTrue(runUntil(list, () -> rows(rows) == 15, 20000));
        assertEquals("川西自驾游", ((ProjectBean) rows.getItemAtPosition(1)).getProject_name());
        loadMore(rows);
        assertTrue(runUntil(list, () -> rows(rows) == 17, 10000));
        list.findViewById(R.id.ll_sort_by_time).performClick();
        // The other seeded activity moving to the top shows the time sort reversed the order
        // rather than just reloading it.
        assertTrue(runUntil(list, () -> "惠州海岸自驾".equals(((ProjectBean) rows.getItemAtPosition(1)).getProject_name()), 10000));

        EditText search = list.findViewById(R.id.filter_edit);
        search.setText("川西");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Matching rows were already visible, so the search is judged by the non-matching row
        // disappearing.
        assertTrue(runUntil(list, () -> !shows(list, "惠州海岸自驾"), 10000));
        await(list, "川西自驾游");

        // The box is cleared first so the reload after the type switch is not filtered by the old
        // keyword.
        search.setText("");
        list.findViewById(R.id.ll_project_type_selector).performClick();
        // The type picker is a dialog, and its option is found by the localized meeting label
        // rather than by position.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.str_activity_meeting));
        await(list, "车主年度大会");
    }

    /** A row opens the detail; booking it (300 from the balance) comes back as a booked row. */
    @Test
    public void rowBookedThroughDetailComesBackBooked() {
        Activity list = drivingList();
        ListView rows = list.findViewById(R.id.xl_member_activities_list);
        await(list, "川西自驾游");
        tapRow(list, rows, 0);
        Activity detail = next(list);
        assertEquals(ProjectDetailNativeActivity.class, detail.getClass());
        await(detail, "七天川西环线自驾，含住宿与领队");
        detail.findViewById(R.id.btn_project_detail_register).performClick();
        Activity book = next(detail);
        assertEquals(MemberActivityBookActivity.class, book.getClass());
        ((EditText) book.findViewById(R.id.et_activity_book_detailed_address)).setText("福华路1号");
        book.findViewById(R.id.btn_activity_book_submit).performClick();
        // confirm taps through the booking confirmation, and the success dialog is the one shown
        // after it.
        AlertDialog done = awaitDialog(book, confirm(book, null));
        assertTrue(visibleTexts(done.getWindow().getDecorView()).contains("预订成功"));
        // Member 1's balance drops from the seeded 1000.00 to 700.00, which is the 300 booking
        // fee.
        assertEquals("700.00", State.get().find("members", "member_id", "1").get("available_predeposit").getAsString());

        book.finish();
        // Each earlier screen is resumed in turn, so the list reloads and reflects the booking.
        returnTo(detail, book);
        returnTo(list, detail);
        // An allow_apply of 0 on the first row marks it as no longer open for applying.
        assertEquals(0, ((ProjectBean) rows.getItemAtPosition(1)).getAllow_apply());
    }
}
