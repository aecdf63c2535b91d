/*
 * Opens the crowdfunding tabs (main menu 1022), checks the car tab's hot project and goes to the
 * full project list with "more". On that list it checks the sort order, searches, switches the
 * project type and opens a project. Each step builds on the list state the previous step left.
 */
package com.meltazo.main;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cybezo.R;
import com.meltazo.bean.ProjectBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrowdfundingTest extends ProjectScreensBase {

    /** Main menu 1022: the car tab shows its hot project; "more" lists its projects, newest first; sort, search, type, open. */
    @Test
    public void crowdfundingTabAndList() {
        Activity tabs = openMainMenu(signIn(), "1022");
        assertEquals(CrowdfundingActivity.class, tabs.getClass());
        await(tabs, "游艇");
        await(tabs, "每份100元，满额后抽签得车");
        tabs.findViewById(R.id.btn_second_level_more).performClick();
        Activity list = next(tabs);
        assertEquals(CrowdfundingListActivity.class, list.getClass());
        ListView rows = list.findViewById(R.id.xl_member_activities_list);
        await(list, "共享汽车众筹");
        // Item 1 is the adapter item at position 1, and before any sort change it is 新能源汽车众筹.
        assertEquals("新能源汽车众筹", ((ProjectBean) rows.getItemAtPosition(1)).getProject_name());
        list.findViewById(R.id.ll_sort_by_time).performClick();
        // Sorting by time puts 共享汽车众筹 at position 1.
        assertTrue(runUntil(list, () -> "共享汽车众筹".equals(((ProjectBean) rows.getItemAtPosition(1)).getProject_name()), 10000));

        EditText search = list.findViewById(R.id.filter_edit);
        search.setText("新能源");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword 新能源 hides 共享汽车众筹.
        assertTrue(runUntil(list, () -> !shows(list, "共享汽车众筹"), 10000));

        // The search box is emptied before the type filter, so the type alone decides the list.
        search.setText("");
        list.findViewById(R.id.ll_project_type_selector).performClick();
        // The type dialog's yacht entry is chosen by its text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.str_crowd_funding_yacht));
        await(list, "游艇俱乐部众筹");
        tapRow(list, rows, 0);
        Activity detail = next(list);
        assertEquals(ProjectDetailNativeActivity.class, detail.getClass());
        await(detail, "每份1000元，享游艇出海权益");
    }
}
