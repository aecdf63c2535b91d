/*
 * Robolectric tests cover car insurance in two places. The first is the insurance tab of car
 * services, where the tests filter products, flip through them, call the insurer and book. The
 * second is the car insurance entry of the second-level menu, which opens the current event and
 * the normal products. They use CarServicesTestBase helpers to open screens and click rows, text
 * and views, and they check backend.State for the stored booking.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterViewFlipper;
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

/** Car insurance: the insurance tab of car services, and the insurance entry of the second-level menu. */
public class InsuranceTest extends CarServicesTestBase {

    /** The insurance tab once its products are in the flipper. */
    private static Activity insurance(int products) {
        // Waiting up to 20 s for the expected product count means callers start from a loaded tab.
        // A count that never matches fails the assertion.
        Activity a = carServices(1);
        AdapterViewFlipper flipper = a.findViewById(R.id.vf_insurance);
        assertTrue(runUntil(a, () -> flipper.getAdapter().getCount() == products, 20000));
        return a;
    }

    /** Filters by category (property_list baoxian), flips through the products (activity&op=baoxian) and calls the insurer. */
    @Test
    public void filtersFlipsAndCallsTheInsurer() {
        // Unfiltered, the tab shows two products. Choosing a category reloads the flipper with
        // only the matching one.
        Activity a = insurance(2);
        clickText(a.findViewById(R.id.ds_insurance), "保险分类");
        ListView options = a.findViewById(R.id.dropdown_placeholder_insurance).findViewById(R.id.lv_dropdown_content_list);
        clickRow(options, "商业险");
        AdapterViewFlipper flipper = a.findViewById(R.id.vf_insurance);
        assertTrue(runUntil(a, () -> flipper.getAdapter().getCount() == 1, 20000));

        // The consult button dials the insurer's number without placing the call.
        tap(a, R.id.btn_insurance_consult);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    /** Books car insurance with the vehicle and owner details; the booking is stored with them (activity&op=apply). */
    @Test
    public void booksCarInsurance() {
        Activity a = insurance(2);
        tap(a, R.id.btn_insurance_right);
        // The plate's region prefix is picked from the AlertDialog's list rather than typed.
        tap(a, R.id.ll_car_num_region_selector);
        clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "粤");
        ((EditText) a.findViewById(R.id.et_insurance_book_car_num)).setText("B12345");
        ((EditText) a.findViewById(R.id.et_insurance_book_vin)).setText("LSVAB4187E2123456");
        ((EditText) a.findViewById(R.id.et_insurance_book_engine)).setText("EA211");
        ((EditText) a.findViewById(R.id.et_insurance_book_time)).setText("2020-05");
        ((EditText) a.findViewById(R.id.et_insurance_book_brand)).setText("大众朗逸");
        ((EditText) a.findViewById(R.id.et_insurance_book_name)).setText("陈明");
        ((EditText) a.findViewById(R.id.rg_insurance_book_phone)).setText(DEMO_PHONE);
        // Counting dialogs before the tap lets dialogAfter return only a dialog opened by the
        // booking, not the region picker shown earlier.
        int shown = dialogs();
        tap(a, R.id.btn_insurance_book);

        Dialog done = dialogAfter(a, shown);
        assertTrue(texts(done), texts(done).contains("预订成功"));
        // The booking is stored for project 17. Its remark combines the entered region, plate,
        // VIN, brand and phone, and member_id 1 is the signed-in member.
        JsonObject booking = State.get().find("project_apply", "project_id", "17");
        String remark = booking.get("apply_remark").getAsString();
        assertTrue(remark, remark.contains("粤") && remark.contains("B12345") && remark.contains("LSVAB4187E2123456")
                && remark.contains("大众朗逸") && remark.contains(DEMO_PHONE));
        assertEquals("1", booking.get("member_id").getAsString());
    }

    /** Car insurance (second-level menu 1025): the current apply event (baoxian class 2) and normal insurance (class 1) open their products. */
    @Test
    public void carInsuranceOpensCurrentEventAndNormalProducts() {
        // Opens main menu id 1003, the second-level menu, where the car insurance entry is listed.
        Activity menu = openMainMenu(signIn(), "1003");
        clickRow(menu.findViewById(R.id.lv_second_level_menu), "车险");
        Activity a = next(menu);
        assertEquals(CarInsuranceActivity.class, a.getClass());

        tap(a, R.id.btn_car_insurance_current_apply);
        Activity event = next(a);
        assertEquals(ProjectDetailActivity.class, event.getClass());
        // The current apply event opens the detail screen for project 17.
        assertEquals("17", ((ProjectBean) event.getIntent().getParcelableExtra("extra_data")).getProject_id());

        tap(a, R.id.btn_car_insurance_normal);
        Activity normal = next(a);
        assertEquals(NormalInsuranceActivity.class, normal.getClass());
        ListView list = normal.findViewById(R.id.xl_car_normal_insurance_list);
        assertTrue(runUntil(normal, () -> visibleTexts(list).contains("平安车险"), 20000));
        clickRow(list, "平安车险");
        // The normal insurance row opens the detail screen for project 16.
        assertEquals("16", ((ProjectBean) next(normal).getIntent().getParcelableExtra("extra_data")).getProject_id());
    }

    /** With no current apply event the entry says so. */
    @Test
    public void noCurrentInsuranceEvent() {
        // Removing project 17 leaves no current apply event, so the button only shows the
        // not-available toast.
        State.get().table("projects").remove(State.get().find("projects", "project_id", "17"));
        Activity a = start(new Intent(signIn(), CarInsuranceActivity.class));
        tap(a, R.id.btn_car_insurance_current_apply);
        String none = a.getString(R.string.str_current_apply_insurance_not_available);
        assertTrue(runUntil(a, () -> none.equals(ShadowToast.getTextOfLatestToast()), 20000));
    }
}
