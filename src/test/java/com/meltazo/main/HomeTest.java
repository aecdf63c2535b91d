/*
 * Robolectric tests cover the signed-in main screen: the home menu grid, the banners and flippers,
 * the messages tab, the Me tab and avatar upload. Several tests edit backend.State tables or its
 * config before signing in, so the app loads the changed data. They then drive views and check
 * started intents, toasts and the rows stored in State. MENU_SCREENS gives the activity each
 * config menu id must open. The private helpers switch tabs with an idle looper, strip header and
 * footer wrappers from list adapters, find a nested ViewPager, and compare files byte by byte.
 */
package com.meltazo.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterViewFlipper;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meltazo.bean.AppConfigData;
import com.meltazo.bean.Banner;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Api;
import backend.Server;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends MemberTestBase {

    /**
     * Keys are the menu id strings from the config. Every tile id except 1032 must be a key, or
     * the lookup in the tile test returns null and its assertion throws.
     */
    private static final Map<String, Class<?>> MENU_SCREENS = new HashMap<>();

    static {
        MENU_SCREENS.put("1001", OilCardListActivity.class);
        MENU_SCREENS.put("1023", CarServicesSecondLevelActivity.class);
        MENU_SCREENS.put("1002", ActivitiesSecondLevelActivity.class);
        MENU_SCREENS.put("1010", CarMarketActivity.class);
        MENU_SCREENS.put("1011", HouseMarketActivity.class);
        MENU_SCREENS.put("1020", MotorHomesActivity.class);
        MENU_SCREENS.put("1022", CrowdfundingActivity.class);
        MENU_SCREENS.put("1008", BusinessCenterActivity.class);
        MENU_SCREENS.put("1009", CarOwnerFacilitatorActivity.class);
        MENU_SCREENS.put("1024", WebViewActivity.class);
        MENU_SCREENS.put("1003", SecondLevelMenuActivity.class);
        MENU_SCREENS.put("1005", ImagePlaceHolderActivity.class);
        MENU_SCREENS.put("1006", MallActivity.class);
    }

    /**
     * Idling the main looper after the click runs work posted by the tab switch, so the caller
     * reads the new tab's views.
     */
    private static void tab(Activity main, int tab) {
        main.findViewById(tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Rows of a list (without header and footer views). */
    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // A ListView with header or footer views wraps its data adapter in HeaderViewListAdapter.
        // Unwrapping it makes counts exclude the list's own header and footer rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Home menu from the config (a store-only tile hidden from a member who is no store): each tile opens its
     * screen, the second-level ones with the tile's index in the config's main menu; 1032 is "coming soon".
     */
    @Test
    public void homeTilesOpenTheirScreens() {
        // A store-only tile (is_store 1) is put in front of the config's main menu before sign-in.
        // The app must load all menu.size() + 1 entries, but only menu.size() tiles may show for
        // this member.
        JsonArray menu = State.get().config.getAsJsonArray("MainMenuArray");
        JsonObject storeOnly = Api.map("id", "1008", "title", "商家专区", "icon", "lianmengshangjia", "urlType", "3", "is_store", "1");
        JsonArray withStoreTile = new JsonArray();
        withStoreTile.add(storeOnly);
        withStoreTile.addAll(menu);
        State.get().config.add("MainMenuArray", withStoreTile);

        Activity main = signIn();
        GridView grid = main.findViewById(R.id.gv_main_menu);
        List<AppConfigData.AppMenu> config = ((CzbApplication) main.getApplication()).getConfigData().getMainMenuArray();
        assertEquals(menu.size() + 1, config.size());
        int tiles = 0;
        // The grid also holds filler cells whose item has no id. These are skipped and not counted
        // as tiles.
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            AppConfigData.AppMenu item = (AppConfigData.AppMenu) grid.getAdapter().getItem(p);
            if (item.getId() == null) {
                continue; // the grid's filler cells
            }
            tiles++;
            grid.performItemClick(null, p, p);
            Intent opened = shadowOf(main).getNextStartedActivity();
            if ("1032".equals(item.getId())) {
                assertNull(opened);
                assertEquals(main.getString(R.string.str_coming_soon), ShadowToast.getTextOfLatestToast());
                continue;
            }
            assertEquals(item.getTitle(), MENU_SCREENS.get(item.getId()).getName(), opened.getComponent().getClassName());
            // The position extra indexes the full config list, including the hidden tile at index
            // 0. For example, the third entry of the original menu, at index 2 there, must carry
            // position 3 rather than its grid position 2.
            if (opened.hasExtra("position")) {
                assertEquals(item.getTitle(), config.get(opened.getIntExtra("position", -1)).getTitle());
            }
        }
        assertEquals(menu.size(), tiles);
    }

    /**
     * Searches depth-first for the first ViewPager, because the banner view nests its pager inside
     * its own layout. The loop condition makes the search stop at views that are not groups.
     */
    private static ViewPager viewPagerIn(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager p = viewPagerIn(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** Home banners (home_list position 1, padded to 3 with local pictures) and the two flippers (2, 3); a tap opens its page. */
    @Test
    public void homeShowsBannersAndFlippers() {
        Activity main = signIn();
        ViewPager pager = viewPagerIn(main.findViewById(R.id.bv_home_banner));
        AdapterViewFlipper left = main.findViewById(R.id.avf_home_left);
        AdapterViewFlipper right = main.findViewById(R.id.avf_home_right);
        // This waits up to 20 s for three banner pages and for two items in each flipper.
        assertTrue(runUntil(main, () -> pager.getAdapter().getCount() == 3 && left.getAdapter().getCount() == 2
                && right.getAdapter().getCount() == 2, 20000));
        // Jumping to page 0 without animation and idling attaches that page's fragment before the
        // fragments are scanned.
        pager.setCurrentItem(0, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The pager can keep several BannerFragments alive. Matching by the title in each
        // fragment's data parcelable selects the intended banner.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.meltazo.main.fragment.BannerFragment
                    && "会员专享活动".equals(((Banner) f.getArguments().getParcelable("data")).getTitle())) {
                f.getView().findViewById(R.id.iv_home_banner_img).performClick();
            }
        }
        // The opened URL must equal the url of the home_list row with id 1 in backend state.
        assertEquals(Api.str(State.get().find("home_list", "id", "1"), "url"),
                shadowOf(main).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL));

        assertTrue(visibleTexts(left).contains("往期活动精彩回顾"));
        ((ViewGroup) left.getCurrentView()).getChildAt(0).performClick(); // the page inside the flipper's frame
        // The flipper item opens WebViewActivity with the url of the home_list row with id 4.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Api.str(State.get().find("home_list", "id", "4"), "url"), page.getStringExtra(WebViewActivity.EXTRA_URL));
    }

    /** Not logged in (e.g. opened from a push), a tile only says "please log in". */
    @Test
    public void tileAsksToLogInWhenLoggedOut() {
        next(launch()); // the start saves the config
        // MainActivity is started directly, without signing in, so no member is logged in.
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((GridView) main.findViewById(R.id.gv_main_menu)).performItemClick(null, 0, 0);
        // Tapping the first tile only asks for login and starts nothing.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Messages tab: the latest message of each type; a row opens that type's messages: refresh, more. */
    @Test
    public void messagesTabOpensMessagesOfAType() {
        // This adds eleven unread system messages for member 1, with ids 10 to 20 and dates July
        // 10 to 20. That is more than the ten rows of the first page, so a later page has rows to
        // add.
        for (int i = 0; i < 11; i++) {
            State.get().table("messages").add(Api.map("message_id", String.valueOf(10 + i), "message_type", "1",
                    "to_member_id", "1", "from_member_name", "系统", "message_open", "0",
                    "message_time", "2017-07-" + (10 + i), "message_body", "系统消息" + i));
        }
        Activity main = signIn();
        tab(main, R.id.rl_second);
        ListView types = main.findViewById(R.id.lv_message);
        // The run waits for the five message-type rows.
        runUntil(main, () -> types.getAdapter().getCount() == 5, 20000);
        // The system row shows its latest message: i = 10, message id 20, with the last date.
        assertTrue(visibleTexts(types).contains("系统消息10"));
        assertTrue(visibleTexts(types).contains("您充值的100.00元已到账"));
        // A type with no messages shows this placeholder.
        assertTrue(visibleTexts(types).contains("暂无信息"));
        // Each type row contributes three visible texts, so dividing a text's index by 3 gives its
        // row. For example, index 6 gives row 2.
        int row = visibleTexts(types).indexOf("系统消息10") / 3;
        types.performItemClick(types.getChildAt(row), row, row);

        Activity messages = next(main);
        assertEquals(MessageActivity.class, messages.getClass());
        assertTrue(visibleTexts(messages).contains(messages.getString(R.string.str_msg_type_system)));
        XListView list = messages.findViewById(R.id.xl_messagelist);
        assertTrue(runUntil(messages, () -> rows(list).getCount() == 10, 20000));
        // Opening the list marks the newest system message, id 20, as opened in the backend.
        assertEquals("1", Api.str(State.get().find("messages", "message_id", "20"), "message_open"));

        // The last adapter position is the footer. Its content view is the load-more target that
        // the taps below click.
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.xlistview_footer_content);
        // A failed load-more (the stand-in answers 500 while it holds a row it cannot sort) ends with a
        // toast and keeps the page, so the next tap loads page 2.
        JsonObject unsortable = Api.map("message_id", "", "to_member_id", "1");
        State.get().table("messages").add(unsortable);
        more.performClick();
        assertTrue(runUntil(messages, () -> messages.getString(R.string.error_msg).equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The unsortable row is removed before retrying, or the second tap would fail the same
        // way. The count then going from 10 to 12 shows page 2 appended two rows.
        State.get().table("messages").remove(unsortable);
        more.performClick();
        assertTrue(runUntil(messages, () -> rows(list).getCount() == 12, 20000));

        // A newer system message is added before refreshing.
        State.get().table("messages").add(Api.map("message_id", "30", "message_type", "1", "to_member_id", "1",
                "from_member_name", "系统", "message_open", "0", "message_time", "2017-08-01", "message_body", "新消息"));
        // Refresh reloads page 1 only, so the list drops back to ten rows with the new message
        // first.
        pullToRefresh(list);
        assertTrue(runUntil(messages, () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(10, rows(list).getCount());
        assertEquals("新消息", ((com.meltazo.bean.MessageData) rows(list).getItem(0)).getMessage_body());
    }

    /** Me tab: profile and balance, the config's setting menu, recharge, withdraw, bill and settings. */
    @Test
    public void meTabShowsMemberAndOpensItsScreens() {
        Activity main = signIn();
        tab(main, R.id.rl_me);
        List<String> texts = visibleTexts(main);
        // The texts list is the assertion message, so a failure shows what the tab actually
        // rendered.
        assertTrue(texts.toString(), texts.contains("阿明") && texts.contains("手机：13800138000"));
        assertTrue(((TextView) main.findViewById(R.id.tv_me_balance)).getText().toString().contains("1000.00"));

        ListView menu = main.findViewById(R.id.lv_me_list);
        // Each slot matches a position in the config's setting menu. A null slot marks the entry
        // that only shows the coming-soon toast.
        Class<?>[] screens = {LevelUpActivity.class, null, MyWalletActivity.class, VIPEquityActivity.class,
                MyRecommendationActivity.class, BusinessApplyActivity.class, JoinAsAgentActivity.class, ContactUsActivity.class};
        for (int p = 0; p < screens.length; p++) {
            assertEquals(((CzbApplication) main.getApplication()).getConfigData().getSettingMenuArray().get(p).getTitle(),
                    ((Map<?, ?>) menu.getAdapter().getItem(p)).get("title"));
            menu.performItemClick(null, p, p);
            Intent opened = shadowOf(main).getNextStartedActivity();
            if (screens[p] == null) {
                assertNull(opened);
                assertEquals(main.getString(R.string.str_coming_soon), ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(screens[p].getName(), opened.getComponent().getClassName());
            }
        }
        // These are parallel arrays. The title bar's left button opens the bill, and the user
        // intro area opens settings.
        int[] buttons = {R.id.btn_me_recharge, R.id.btn_me_withdraw, R.id.btn_titlebar_left, R.id.view_fragment_me_user_intro};
        Class<?>[] opens = {SetCashActivity.class, GetCashActivity.class, BillActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * An IOException, for example from an unreadable cache entry, returns false, so that file
     * simply counts as no match.
     */
    private static boolean same(File a, File b) {
        try {
            return Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Avatar: picture chooser, the picked image cropped and uploaded; the header and the member show the new one. */
    @Test
    public void avatarIsCroppedUploadedAndShown() throws Exception {
        Activity main = signIn();
        tab(main, R.id.rl_me);
        ImageView avatar = main.findViewById(R.id.iv_user_avatar);
        Drawable before = avatar.getDrawable();
        // Tapping the avatar opens the chooser dialog, and its select button starts an ACTION_PICK
        // intent.
        avatar.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A picture served by the backend is copied into the cache directory and returned as the
        // pick result with a file URI.
        File picture = new File(main.getCacheDir(), "picked.png");
        Files.copy(new File(Server.WWW, "img/placeholder.png").toPath(), picture.toPath());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity clip = next(main);
        assertEquals(ClipImageActivity.class, clip.getClass());
        // Confirming the crop uploads the picture. The crop screen then finishes with a toast and
        // result code 6.
        clip.findViewById(R.id.btn_confirm).performClick();
        assertTrue(runUntil(clip, clip::isFinishing, 20000));
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        assertEquals(6, shadowOf(clip).getResultCode());

        // The crop result is delivered back to main by hand, with the same request intent and
        // result data.
        shadowOf(main).receiveResult(clip.getIntent(), 6, shadowOf(clip).getResultIntent());
        // After the upload, the backend member record and the app's current member must hold the
        // same avatar URL.
        String url = Api.str(State.get().memberByPhone(DEMO_PHONE), "member_avatar");
        assertTrue(url, url.startsWith("https://app.example/data/upload/m/avatar/")); // the stand-in answers in the upload's scheme
        assertEquals(url, MemberInfoManager.getInstance().getCurrentMemberInfo().getMember_avatar());
        // The uploaded file's name is the last path segment of the URL, and it is stored under the
        // m/avatar folder of Server.UPLOAD.
        File uploaded = new File(Server.UPLOAD, "m/avatar/" + url.substring(url.lastIndexOf('/') + 1));
        File loaded = ImageLoader.getInstance().getDiskCache().getDirectory();
        // The drawable must change, and the image loader's disk cache must hold a file
        // byte-identical to the upload. Together these show the new avatar was downloaded and
        // shown.
        assertTrue(runUntil(main, () -> avatar.getDrawable() != before
                && Arrays.stream(loaded.listFiles()).anyMatch(f -> same(f, uploaded)), 20000));
    }
}
