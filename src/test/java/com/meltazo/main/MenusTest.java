/*
 * Checks that menu entries open the right screens. These are the second-level list under main menu
 * 1003, a SubMenuActivity built from hand-made menu JSON, and the promo image under 1005 that
 * offers a hotline call. tapItem finds a row by its title through the adapter, taps it and returns
 * the activity that row started, so the tests do not depend on row order.
 */
package com.meltazo.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cybezo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltazo.bean.AppConfigData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenusTest extends ProjectScreensBase {

    /**
     * Scans the adapter for the first item whose title matches, taps that row and returns the next
     * started activity.
     */
    private static Activity tapItem(Activity menu, ListView items, String title) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((AppConfigData.AppMenuData) items.getAdapter().getItem(i)).getTitle())) {
                tapRow(menu, items, i);
                return next(menu);
            }
        }
        // A missing title fails the test with a clear message instead of a null screen causing a
        // later error.
        throw new AssertionError("no menu item " + title);
    }

    /** Menu 1003's sub-items open their screens: crowdfunding (its tabs), party activities, a promo image, the mall page. */
    @Test
    public void secondLevelMenuOpensItsScreens() {
        Activity menu = openMainMenu(signIn(), "1003");
        ListView items = menu.findViewById(R.id.lv_second_level_menu);
        Activity crowdfunding = tapItem(menu, items, "众筹项目");
        assertEquals(CrowdfundingActivity.class, crowdfunding.getClass());
        await(crowdfunding, "游艇");
        Activity party = tapItem(menu, items, "聚会活动");
        assertEquals(MemberActivitiesListActivity.class, party.getClass());
        await(party, "车友中秋聚会");
        assertEquals(ImagePlaceHolderActivity.class, tapItem(menu, items, "健康养生").getClass());
        assertEquals(MallActivity.class, tapItem(menu, items, "星级商城").getClass());
    }

    /** Nested menus: a level with sub-items opens the next level, whose current-insurance item opens the product's page; a web item its page. */
    @Test
    public void subMenusNestAndOpenCurrentInsurance() {
        // In this data the item with subItems has urlType 1, the item with a url has urlType 2,
        // and the two leaf items have urlType 3.
        ArrayList<AppConfigData.AppMenuData> data = new Gson().fromJson("[{\"id\":\"3000\",\"title\":\"车险服务\",\"urlType\":\"1\",\"subItems\":["
                + "{\"id\":\"3001\",\"title\":\"普通车险\",\"urlType\":\"3\"},{\"id\":\"3002\",\"title\":\"当前车险\",\"urlType\":\"3\"}]},"
                + "{\"id\":\"3003\",\"title\":\"保险说明\",\"urlType\":\"2\",\"url\":\"http://app.example//m/index.php?act=document\"}]",
                new TypeToken<ArrayList<AppConfigData.AppMenuData>>() { }.getType());
        signIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SubMenuActivity.class);
        i.putExtra("extra_title_str", "保险");
        // The list travels as parcelable extras, which requires AppMenuData to be Parcelable for
        // this call to compile.
        i.putParcelableArrayListExtra("extra_data", data);
        Activity top = start(i);
        ListView items = top.findViewById(R.id.lv_sub_menu);
        assertEquals(WebViewActivity.class, tapItem(top, items, "保险说明").getClass());
        // Tapping the level with sub-items starts another SubMenuActivity, and the next tap is
        // made on that nested screen's own list.
        Activity nested = tapItem(top, items, "车险服务");
        assertEquals(SubMenuActivity.class, nested.getClass());
        Activity product = tapItem(nested, nested.findViewById(R.id.lv_sub_menu), "当前车险");
        assertEquals(ProjectDetailActivity.class, product.getClass());
        await(product, "人保车险 新品预约");
    }

    /** Main menu 1005: the promo image loads; tapping it offers the hotline, which is called. */
    @Test
    public void promoImageCallsHotline() {
        Activity promo = openMainMenu(signIn(), "1005");
        assertEquals(ImagePlaceHolderActivity.class, promo.getClass());
        assertTrue(runUntil(promo, () -> promo.findViewById(R.id.iv_placeholder).isShown(), 20000));
        promo.findViewById(R.id.iv_placeholder).performClick();
        android.app.AlertDialog call = awaitDialog(promo, null);
        assertTrue(message(call).contains("是否拨打热线：4008001234"));
        // The dialog's first button must start ACTION_CALL, which places the call directly instead
        // of opening a dialer.
        press(call, 0);
        Intent dial = nextIntent(promo);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }
}
