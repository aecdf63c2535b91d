/*
 * Walks from main menu 1003 to the charity fund page and donates through the page's donate dialog.
 * donate() fills the dialog in a fixed order: the amount choice, an optional typed amount,
 * confirm, then the pay password and its confirm. The test checks the toast, the member's
 * available_predeposit and the donations table in backend.State. Because the check after the wrong
 * password reads the same balance, it shows that a failed payment deducts nothing.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cybezo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CharityTest extends ProjectScreensBase {

    /**
     * amountButton is a preset amount radio button or the "other" button; other is typed only when
     * it is non-null, and the same dialog is returned.
     */
    private static Dialog donate(Activity page, int amountButton, String other, String password) {
        page.findViewById(R.id.btn_public_interest_donate).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(amountButton).performClick();
        if (other != null) {
            ((EditText) d.findViewById(R.id.et_donate_dialog_amount_input)).setText(other);
        }
        // The amount must be confirmed before the password field is filled and its confirm
        // pressed.
        d.findViewById(R.id.btn_donate_dialog_donate_confirm).performClick();
        ((EditText) d.findViewById(R.id.et_donate_dialog_pwd_input)).setText(password);
        d.findViewById(R.id.btn_donate_dialog_pwd_confirm).performClick();
        return d;
    }

    /** Menu 1003 → 公益基金: the fund page (act=fund); 50 with the pay password is donated; a wrong password is not. */
    @Test
    public void charityPageAndDonations() {
        Activity menu = openMainMenu(signIn(), "1003");
        assertEquals(SecondLevelMenuActivity.class, menu.getClass());
        // Row 0 of the second-level menu is the fund entry.
        tapRow(menu, menu.findViewById(R.id.lv_second_level_menu), 0);
        Activity page = next(menu);
        assertEquals(PublicInterestActivity.class, page.getClass());
        WebView web = page.findViewById(R.id.wv_public_interest_page);
        // The page loads the fund page (act=fund) with a t= parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://app.portal.example//m/index.php?act=fund&t="));

        donate(page, R.id.rb_donate_dialog_amount_2, null, "123456");
        String thanks = String.format(page.getString(R.string.str_donate_success_format), "50");
        assertTrue(runUntil(page, () -> thanks.equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The second preset amount donates 50, and the balance is checked at 950.00 after it.
        assertEquals("950.00", State.get().find("members", "member_id", "1").get("available_predeposit").getAsString());
        assertEquals(3, State.get().table("donations").size());

        // A typed amount of 30 with a wrong pay password must leave the balance at 950.00.
        donate(page, R.id.rb_donate_dialog_amount_other, "30", "000000");
        assertTrue(runUntil(page, () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("950.00", State.get().find("members", "member_id", "1").get("available_predeposit").getAsString());
    }
}
