/*
 * Robolectric tests for the store and goods screens, run against the backend State that
 * StoreTestBase seeds. They cover the store list, a store's page with paging, calls, sharing and
 * navigation, the merchant's own goods with adding and editing, goods detail and buying from the
 * balance, the older store list with area and keyword filters, and the mall page's script bridge.
 * Lists are ListViews whose adapters count header and footer rows, so rows() waits for the count
 * without them and row() shifts indices past the headers. Buyers sign in with signIn, merchants
 * with signInStore.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.R;
import com.google.gson.JsonObject;
import com.meltazo.utils.ShareUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import backend.Server;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stores and goods: the store list, a store's page, a merchant's goods, goods detail and buying, the old store list, the mall. */
public class StoreGoodsTest extends StoreTestBase {

    /** Rows of an XListView once it holds n (header and footer left out). */
    private static ListView rows(Activity a, int id, int n) {
        // Polls up to 20000 ms until the adapter exists and holds n data rows; headers and footers
        // are subtracted because the adapter's count includes them.
        ListView list = a.findViewById(id);
        if (!runUntil(a, () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n, 20000)) {
            // On timeout the failure lists the screen's texts, showing what the list held instead.
            throw new AssertionError("list never held " + n + " rows: " + visibleTexts(a));
        }
        // The same ListView object is returned each time, so a test can keep it and read rows
        // again after later loads.
        return list;
    }

    private static View row(ListView list, int i) {
        // The adapter builds data row i's view afresh (a null convertView), offset past the
        // headers, so the row can be read even when it is not on screen.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static String rowText(ListView list, int i) {
        return visibleTextsOf(row(list, i));
    }

    /** The texts of a row view (drawn or not), joined. */
    private static String visibleTextsOf(View v) {
        // Recursion stops at TextViews, which include Buttons and EditTexts; each text ends with
        // "|" so neighbouring texts stay apart, and any other leaf view adds nothing.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(visibleTextsOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The business centre's store list: search, category, sort; a store opens. */
    @Test
    public void storeListSearchesFiltersAndOpensAStore() {
        signIn();
        // Builds the cate extra: three maps with cate_id 1 to 3, each paired with a name, in that
        // order.
        ArrayList<HashMap<String, String>> cates = new ArrayList<>();
        String[] names = {"汽车美容", "汽车保养", "汽车维修"};
        for (int i = 0; i < names.length; i++) {
            HashMap<String, String> c = new HashMap<>();
            c.put("cate_id", String.valueOf(i + 1));
            c.put("cate_name", names[i]);
            cates.add(c);
        }
        // An ArrayList of HashMaps is Serializable, so it can travel as an intent extra.
        Activity a = start(intent(CompanyListActivity.class).putExtra("type", "store_lbs").putExtra("cate", cates));
        ListView list = rows(a, R.id.xl_member_activities_list, 3);
        assertTrue(rowText(list, 0).contains("芳芳汽车保养中心"));
        a.findViewById(R.id.ll_sort_by_time).performClick();
        // Sorting by time reloads the list, so the new first row is polled for.
        assertTrue(runUntil(a, () -> rowText(list, 0).contains("福田汽修厂"), 20000));

        EditText search = a.findViewById(R.id.filter_edit);
        search.setText("洗车");
        // The search runs on the keyboard's search action, not on typing, so onEditorAction is
        // called directly after setText.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        rows(a, R.id.xl_member_activities_list, 1);
        assertTrue(rowText(list, 0).contains("罗湖洗车坊"));

        // Clearing the text alone must bring back all three stores, with no editor action.
        search.setText("");
        rows(a, R.id.xl_member_activities_list, 3);
        a.findViewById(R.id.ll_project_type_selector).performClick();
        // Picking the second category leaves a single row, which shows one of that store's goods.
        tapFirstDropdownRow(a, "汽车保养");
        rows(a, R.id.xl_member_activities_list, 1);
        assertTrue(rowText(list, 0).contains("全车保养套餐"));

        // tapItem takes an adapter position, so the header count is added to reach the first data
        // row.
        tapItem(list, list.getHeaderViewsCount());
        // The detail is started for a result, and the test starts that intent itself to get the
        // CompanyDetailActivity instance.
        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity store = start(detail);
        assertEquals(CompanyDetailActivity.class, store.getClass());
        assertTrue(runUntil(store, () -> visibleTexts(store).contains("芳芳汽车保养中心"), 20000));
    }

    /**
     * Finds the first view in the dropdown dialog whose text matches, then climbs its parents
     * until one carries an Integer tag, which is treated as the row and clicked; the loop stops
     * only on such a tag, so some ancestor must have one.
     */
    private static void tapFirstDropdownRow(Activity a, String text) {
        android.app.Dialog d = dialog(a);
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getTag() instanceof Integer)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** A store's page opened by its id (the centre's tile): that store, its goods on sale; a goods item opens. */
    @Test
    public void storePageShowsTheStoreAndItsGoods() {
        signIn();
        // The store is given by store_id alone; its title and goods come from the backend.
        Activity a = start(intent(CompanyDetailActivity.class).putExtra("store_id", "2"));
        ListView goods = rows(a, R.id.xl_goods_list, 1);
        assertEquals("福田汽修厂", ((TextView) a.findViewById(R.id.tv_project_detail_title)).getText().toString());
        assertTrue(rowText(goods, 0).contains("刹车片更换"));

        tapItem(goods, goods.getHeaderViewsCount());
        Activity item = start(shadowOf(a).getNextStartedActivityForResult().intent);
        assertEquals(GoodsDetailActivity.class, item.getClass());
        assertEquals("刹车片更换", ((TextView) item.findViewById(R.id.tv_project_detail_title)).getText().toString());
    }

    /** A store with more goods on sale than a page: "more" asks for the next page. */
    @Test
    public void storePageLoadsTheNextPageOfGoods() {
        signIn();
        // Sixteen deep copies of one on-sale goods item bring that store from one item to
        // seventeen; deepCopy makes each added row a separate object.
        JsonObject g = State.get().find("goods", "goods_name", "刹车片更换");
        for (int i = 0; i < 16; i++) {
            State.get().table("goods").add(g.deepCopy());
        }
        Activity a = start(intent(CompanyDetailActivity.class).putExtra("store_id", "2"));
        // The first load must stop at fifteen rows, and a click on the footer's content asks for
        // the next page, bringing the total to seventeen.
        rows(a, R.id.xl_goods_list, 15).findViewById(R.id.xlistview_footer_content).performClick();
        rows(a, R.id.xl_goods_list, 17);
    }

    /** A store's page: call, share (the member's invite link with the store), navigate (no Baidu Map app: install dialog); the title bar's icon buttons show their word. */
    @Test
    public void storePageCallsSharesAndNavigates() {
        signIn();
        Activity a = start(intent(CompanyDetailActivity.class).putExtra("store_id", "1"));
        assertEquals("返回", ((Button) a.findViewById(R.id.btn_titlebar_left)).getText().toString());
        assertEquals("分享", ((Button) a.findViewById(R.id.btn_titlebar_right)).getText().toString());
        assertTrue(runUntil(a, () -> visibleTexts(a).contains("广东省深圳市南山区科技园南路88号"), 20000));
        a.findViewById(R.id.ib_project_detail_phone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the store's phone as a tel: URI; ACTION_DIAL only fills in the
        // dialer and needs no call permission.
        assertEquals("tel:0755-86001234", dial.getDataString());

        // The shared text must carry the invite link with this store's id and the company type.
        assertTrue(shared(a).contains("&id=1&type=company"));

        a.findViewById(R.id.tv_project_detail_address).performClick();
        // Without the map app installed, tapping the address must show the install prompt.
        assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", alert(a));
    }

    /** Taps share once the member's invite link is cached; returns the text of the share sheet it opens. */
    private static String shared(Activity a) {
        // Sharing needs the invite URL cached, so the test waits for ShareUtils to hold it before
        // tapping share.
        assertTrue(runUntil(a, () -> ShareUtils.getCachedURL(a) != null, 20000));
        a.findViewById(R.id.btn_titlebar_right).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the shared text is that
        // intent's EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The merchant's goods: all / on / off the shelves; a new item with a photo is put on the shelves. */
    @Test
    public void myGoodsFilterAndAddOne() {
        signInStore();
        Activity a = start(intent(CompanyGoodsListActivity.class));
        rows(a, R.id.xl_my_goods_list, 3);
        // Of the merchant's three goods, one is off the shelves and two are on them; each filter
        // click reloads the list, and rows() waits for the new count.
        a.findViewById(R.id.ll_sort_by_off_shelves).performClick();
        assertTrue(rowText(rows(a, R.id.xl_my_goods_list, 1), 0).contains("空调清洗"));
        a.findViewById(R.id.ll_sort_by_on_shelves).performClick();
        rows(a, R.id.xl_my_goods_list, 2);

        a.findViewById(R.id.btn_titlebar_right).performClick();
        // Kept so that later the list can get RESULT_OK for this same request.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        Activity add = start(started.intent);
        type(add, R.id.et_my_goods_title, "玻璃镀膜");
        type(add, R.id.et_my_goods_price, "199.00");
        type(add, R.id.et_my_goods_storage, "20");
        type(add, R.id.et_my_goods_desc, "前挡风玻璃镀膜");
        add.findViewById(R.id.btn_goods_category).performClick();
        // Confirming the category wheel without scrolling takes its first entry, which is why
        // goods_cate_id is expected to be 1 below.
        dialog(add).findViewById(R.id.btn_wheel_confirm).performClick();
        add.findViewById(R.id.iv_goods_image_upload).performClick();
        pickPhoto(add, false);
        add.findViewById(R.id.btn_goods_on_shelves).performClick();
        assertEquals("添加商品成功", alert(add));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(add, add::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The result is handed over by hand; the on-shelves filter is still active, so the two
        // earlier items plus the new one make three rows, the new one last.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        ListView list = rows(a, R.id.xl_my_goods_list, 3);
        assertTrue(rowText(list, 2).contains("玻璃镀膜"));
        JsonObject g = State.get().find("goods", "goods_name", "玻璃镀膜");
        assertEquals("1", g.get("goods_cate_id").getAsString());
        // The uploaded image must exist as a file under Server.UPLOAD at the path the goods record
        // names.
        assertTrue(new File(Server.UPLOAD, "m/store_joinin/" + g.get("goods_image").getAsString()).isFile());
    }

    /** A new item put off the shelves needs no category. */
    @Test
    public void newGoodsOffTheShelvesNeedsNoCategory() {
        signInStore();
        Activity a = start(intent(CompanyGoodsListActivity.class));
        rows(a, R.id.xl_my_goods_list, 3);
        a.findViewById(R.id.btn_titlebar_right).performClick();
        Activity add = start(shadowOf(a).getNextStartedActivityForResult().intent);
        type(add, R.id.et_my_goods_title, "玻璃镀膜");
        type(add, R.id.et_my_goods_price, "199.00");
        // Only a title and price are given; putting the item off the shelves must save it without
        // a category and with goods_state 0.
        add.findViewById(R.id.btn_goods_off_shelves).performClick();
        assertEquals("添加商品成功", alert(add));
        assertEquals("0", State.get().find("goods", "goods_name", "玻璃镀膜").get("goods_state").getAsString());
    }

    /** The edit button of a goods row opens it filled in; a new price is saved, the picture stays. */
    @Test
    public void editGoodsKeepsItsPicture() {
        signInStore();
        Activity a = start(intent(CompanyGoodsListActivity.class));
        ListView list = rows(a, R.id.xl_my_goods_list, 3);
        // The edit button is clicked on a freshly built view of the first row and must still open
        // the editor for that item.
        row(list, 0).findViewById(R.id.btn_goods_list_item_edit).performClick();
        Activity edit = start(shadowOf(a).getNextStartedActivityForResult().intent);
        assertEquals("全车保养套餐", ((EditText) edit.findViewById(R.id.et_my_goods_title)).getText().toString());
        assertEquals("汽车保养", ((Button) edit.findViewById(R.id.btn_goods_category)).getText().toString());

        type(edit, R.id.et_my_goods_price, "269.00");
        edit.findViewById(R.id.btn_goods_on_shelves).performClick();
        assertEquals("修改商品成功", alert(edit));
        JsonObject g = State.get().find("goods", "goods_id", "1");
        assertEquals("269.00", g.get("goods_price").getAsString());
        // The image field keeps its old URL because no new picture was picked.
        assertEquals("http://cdn.example/img/placeholder.png", g.get("goods_image").getAsString());
    }

    /** A goods item the server refuses (no valid price) stays in the form with the server's reason. */
    @Test
    public void refusedGoodsStaysInTheForm() {
        signInStore();
        Activity a = start(intent(CompanyGoodsListActivity.class));
        ListView list = rows(a, R.id.xl_my_goods_list, 3);
        row(list, 0).findViewById(R.id.btn_goods_list_item_edit).performClick();
        Activity edit = start(shadowOf(a).getNextStartedActivityForResult().intent);
        // 2.999 has three decimals; the server refuses it with its price message and the stored
        // price stays 299.00.
        type(edit, R.id.et_my_goods_price, "2.999");
        edit.findViewById(R.id.btn_goods_on_shelves).performClick();
        assertTrue(runUntil(edit, () -> "请输入正确的价格".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(edit.isFinishing());
        assertEquals("299.00", State.get().find("goods", "goods_id", "1").get("goods_price").getAsString());
    }

    /** A goods item opened by its id (home banner): details, then buy, call, share and navigate. */
    @Test
    public void goodsDetailBuysCallsSharesAndNavigates() {
        signIn();
        Activity a = start(intent(GoodsDetailActivity.class).putExtra("goods_id", "1"));
        Button buy = a.findViewById(R.id.btn_project_detail_register);
        // Buy becomes enabled only once the goods have loaded, so its enabled state shows that the
        // detail has arrived.
        assertTrue(runUntil(a, buy::isEnabled, 20000));
        assertEquals("全车保养套餐", ((TextView) a.findViewById(R.id.tv_project_detail_title)).getText().toString());
        assertEquals("芳芳汽车保养中心", ((TextView) a.findViewById(R.id.tv_project_detail_desc)).getText().toString());

        buy.performClick();
        // The buy intent is consumed here, so the intent read after the phone tap is the dial one.
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GoodsBuyActivity.class.getName(), pay.getComponent().getClassName());
        a.findViewById(R.id.ib_project_detail_phone).performClick();
        assertEquals("tel:0755-86001234", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(shared(a).contains("&id=1&type=goods"));
        a.findViewById(R.id.tv_project_detail_address).performClick();
        assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", alert(a));
    }

    /** Goods off the shelves cannot be bought. */
    @Test
    public void goodsOffTheShelvesCannotBeBought() {
        signIn();
        // Goods 3 is the item off the shelves in the seeded data, so its buy button must stay
        // disabled.
        Activity a = start(intent(GoodsDetailActivity.class).putExtra("goods_id", "3"));
        assertTrue(runUntil(a, () -> visibleTexts(a).contains("空调清洗"), 20000));
        assertFalse(a.findViewById(R.id.btn_project_detail_register).isEnabled());
    }

    /**
     * Shared setup for the buy tests: signs in, opens goodsId's detail, waits up to 20000 ms for
     * buy to be enabled, and starts the buy screen from the intent that buy requests.
     */
    private static Activity buyScreen(String goodsId) {
        signIn();
        Activity a = start(intent(GoodsDetailActivity.class).putExtra("goods_id", goodsId));
        Button buy = a.findViewById(R.id.btn_project_detail_register);
        runUntil(a, buy::isEnabled, 20000);
        buy.performClick();
        return start(shadowOf(a).getNextStartedActivityForResult().intent);
    }

    /** Buying pays the goods price from the balance to the store's owner with the pay password (an emptied amount is refused). */
    @Test
    public void buyingPaysTheStoreFromTheBalance() {
        Activity a = buyScreen("1");
        // The amount is prefilled with the goods price.
        assertEquals("299.00", ((EditText) a.findViewById(R.id.et_roundtomallmount)).getText().toString());
        type(a, R.id.et_roundtomallpaypassword, "123456");
        // An emptied amount must be refused with a toast.
        type(a, R.id.et_roundtomallmount, "");
        a.findViewById(R.id.btn_confirmroundromall).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_roundtomallmount, "299.00");
        a.findViewById(R.id.btn_confirmroundromall).performClick();
        alert(a);
        // The buyer goes from 1000.00 to 701.00 after paying 299.00, and the store owner's balance
        // rises by the same 299.00 to 499.00, so it held 200.00 before.
        assertEquals("701.00", State.get().memberByPhone(DEMO_PHONE).get("available_predeposit").getAsString());
        assertEquals("499.00", State.get().memberByPhone(STORE_PHONE).get("available_predeposit").getAsString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(a, a::isFinishing, 5000));
    }

    /** Too little balance: the recharge goes to Alipay, which answers unpaid; nothing is paid. */
    @Test
    public void tooLittleBalanceGoesToAlipayAndStaysUnpaid() {
        Activity a = buyScreen("2");
        type(a, R.id.et_roundtomallpaypassword, "123456");
        a.findViewById(R.id.btn_confirmroundromall).performClick();
        // Goods 2 costs more than the balance, so confirming asks whether to recharge instead of
        // paying.
        assertEquals("账户余额不足，是否进行充值？", alert(a));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The payment-method dialog is recognised as an AlertDialog with a list view; polling
        // waits for it to replace the question dialog.
        assertTrue(runUntil(a, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 20000));
        AlertDialog methods = (AlertDialog) ShadowDialog.getLatestDialog();
        CharSequence[] items = shadowOf(methods).getItems();
        int alipay = java.util.Arrays.asList(items).indexOf("支付宝");
        shadowOf(methods).clickOnItem(alipay);
        // The chosen payment comes back unpaid, so a failure toast appears and the balance stays
        // at 1000.00.
        assertTrue(runUntil(a, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("1000.00", State.get().memberByPhone(DEMO_PHONE).get("available_predeposit").getAsString());
    }

    /** The old store list: by area and keyword; a store's page opens in the web screen. */
    @Test
    public void storesListFiltersAndOpensAStorePage() {
        signIn();
        Activity a = start(intent(StoresListActivity.class).putExtra("title", "商家"));
        ListView list = rows(a, R.id.xl_stores_list, 3);
        View selector = a.findViewById(R.id.ds_store_list_filter);
        selector.findViewById(R.id.rl_category1).performClick();
        tapItem(selector.findViewById(R.id.lv_dropdown_content_list), 0);
        assertTrue(rowText(rows(a, R.id.xl_stores_list, 1), 0).contains("罗湖洗车坊")); // 广东省 深圳市 罗湖区 at first
        selector.findViewById(R.id.rl_category3).performClick();
        ListView regions = selector.findViewById(R.id.lv_dropdown_content_list);
        // The area is found by its text because positions depend on the list's order; each row
        // view is built fresh to read its text.
        for (int i = 0; i < regions.getAdapter().getCount(); i++) {
            if (visibleTextsOf(regions.getAdapter().getView(i, null, regions)).contains("福田区")) {
                tapItem(regions, i);
            }
        }
        assertTrue(runUntil(a, () -> rowText(list, 0).contains("福田汽修厂"), 20000));

        a.findViewById(R.id.btn_titlebar_right).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        // The search screen itself is not run; its result carrying the keyword is delivered
        // directly, and with the area filter still on, no store matches.
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("keyword", "洗车"));
        rows(a, R.id.xl_stores_list, 0);

        a.findViewById(R.id.btn_titlebar_left).performClick();
        // After the left title button is pressed, the list must hold one store again.
        rows(a, R.id.xl_stores_list, 1);
        // Position 1 is treated as the first data row, which assumes one header view.
        tapItem(list, 1);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web screen's URL must end with the store view action for store 2.
        assertTrue(web.getStringExtra("extra_url").endsWith("act=store&op=view&store_id=2"));
    }

    /** Main menu 车主商城: the config's page, whose script gets the member's name and key; a page on another host gets neither. */
    @Test
    public void mallPageGetsTheMemberKey() throws Exception {
        Activity mall = openMainMenu(signIn(), "1006");
        assertEquals(MallActivity.class, mall.getClass());
        WebView web = mall.findViewById(R.id.wv_mall);
        assertEquals("http://mall.example/wap/index.html", shadowOf(web).getLastLoadedUrl());
        // The bridge registered under android_userInterface is read through the WebView shadow;
        // getUserKey is found by reflection and setAccessible lets it be called even if the method
        // or its class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("android_userInterface");
        Method getUserKey = bridge.getClass().getDeclaredMethod("getUserKey");
        getUserKey.setAccessible(true);
        JSONObject user = new JSONObject((String) getUserKey.invoke(bridge));
        assertEquals(DEMO_PHONE, user.getString("name"));
        // The key handed to the page must be a live backend session for member "1".
        assertEquals("1", State.get().sessions.get(user.getString("key")));

        // Starting a page on another host through the WebViewClient must make the bridge return an
        // empty name and key.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.site.example/", null);
        user = new JSONObject((String) getUserKey.invoke(bridge));
        assertEquals("", user.getString("name"));
        assertEquals("", user.getString("key"));
    }
}
