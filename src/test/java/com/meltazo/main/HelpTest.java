/*
 * Robolectric tests drive the contact-us screen and the help screens it opens. They click views,
 * then check the intents each click starts, the dialogs and toasts it shows, and the text it
 * renders from the backend. Most tests reach their screen through AppTestBase helpers such as
 * signIn, start, launch and next. Because content loads asynchronously, they poll with runUntil
 * before asserting. The two private helpers do two jobs: fetch requests a document URL over real
 * HTTP to prove the backend serves it, and withText finds a TextView by exact text inside a view
 * tree.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cybezo.R;
import com.meltazo.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact us and its help screens: FAQ, answers, user manual, video centre, document pages. */
public class HelpTest extends AppTestBase {

    /** Me tab, menu 1108: the hotline is dialled only after the confirm dialog; the rows open the help screens. */
    @Test
    public void contactUsCallsHotlineAfterConfirmAndOpensHelpScreens() {
        Activity main = signIn();
        // Opening the Me tab builds its menu list after the click, so the next line polls for up
        // to 5000 ms before the list is read.
        main.findViewById(R.id.rl_me).performClick();
        assertTrue(runUntil(main, () -> main.findViewById(R.id.lv_me_list) != null, 5000));
        ListView menu = main.findViewById(R.id.lv_me_list);
        int row = 0;
        // The contact row's position follows the config's setting menu, so the loop scans the
        // adapter's map items by their title. There is no bound on the scan, so the row must exist
        // or getItem fails past the last position.
        while (!"联系我们".equals(((Map<?, ?>) menu.getAdapter().getItem(row)).get("title"))) {
            row++;
        }
        menu.performItemClick(null, row, 0);
        Activity contact = next(main);
        assertEquals(ContactUsActivity.class, contact.getClass());

        // The first tap is answered with the negative button. Idling the main looper then lets any
        // posted work run, so the null check proves that cancelling starts nothing.
        contact.findViewById(R.id.ll_contact_us_phone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("现在拨打400-1234-567", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(contact).getNextStartedActivity());
        // The second tap confirms. The dial intent carries the hotline digits without the dashes
        // shown in the dialog message, and ACTION_DIAL only fills the dialer rather than placing
        // the call.
        contact.findViewById(R.id.ll_contact_us_phone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());

        // These are parallel arrays: the row at index i must open the screen at index i.
        // Robolectric's getNextStartedActivity removes the intent it returns, so each iteration
        // sees only its own click.
        int[] rows = {R.id.ll_contact_us_feedback, R.id.ll_contact_us_video, R.id.ll_contact_us_manual, R.id.ll_contact_us_question};
        Class<?>[] screens = {UserFeedBackActivity.class, VideoCentreActivity.class, UserManualActivity.class, QuestionListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            contact.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
        }
        // The online-service row only shows the coming-soon toast and must start no activity.
        contact.findViewById(R.id.ll_contact_us_online).performClick();
        assertEquals(contact.getString(R.string.str_coming_soon), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(contact).getNextStartedActivity());
    }

    /** FAQ: each category with its shown questions in order; a question opens its answer. */
    @Test
    public void faqListsCategoriesAndQuestionsAndOpensOne() {
        // The FAQ screen is started directly, with no sign-in first.
        Activity faq = start(new Intent(RuntimeEnvironment.getApplication(), QuestionListActivity.class));
        // Polling for the last expected question means the whole list has been rendered before it
        // is read.
        assertTrue(runUntil(faq, () -> visibleTexts(faq).contains("余额如何提现？"), 10000));
        List<String> texts = visibleTexts(faq);
        // indexOf finds the first category header, and the next five texts must alternate headers
        // with their questions in order. If the header is missing, at is -1 and subList throws.
        int at = texts.indexOf("账户与安全");
        assertEquals(Arrays.asList("账户与安全", "忘记登录密码怎么办？", "如何开启手势密码？", "钱包与支付", "余额如何提现？"),
                texts.subList(at, at + 5));
        // This question must not appear anywhere on the screen.
        assertFalse(texts.contains("旧版充值说明"));

        ((View) withText(faq.getWindow().getDecorView(), "如何开启手势密码？").getParent()).performClick();
        // The tap above went to the parent of the matched TextView, which is the whole row. The
        // answer screen is told the kind of item in type and the question's id, as a string, in
        // extra_data.
        Intent open = shadowOf(faq).getNextStartedActivity();
        assertEquals(NativeDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("question", open.getStringExtra("type"));
        assertEquals("2", open.getStringExtra("extra_data"));
    }

    /** An answer from question&op=info is rendered as HTML: its text, no tags, the image it names. */
    @Test
    public void answerRendersTheBackendsHtml() {
        // These are the same extras a FAQ row sends, here asking for question 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeDetailActivity.class)
                .putExtra("type", "question").putExtra("extra_data", "1");
        Activity detail = start(intent);
        TextView content = detail.findViewById(R.id.tv_detail_content);
        assertTrue(runUntil(detail, () -> content.getText().toString().contains("忘记密码"), 10000));
        // Finding no literal paragraph tag shows the answer was parsed as HTML rather than shown
        // as raw markup.
        assertFalse(content.getText().toString().contains("<p>"));
        // Html parsing turns the answer's img tag into an ImageSpan whose source is the tag's src.
        // images[0] throws if no image was parsed.
        ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
        assertEquals("http://cdn.example/img/placeholder.png", images[0].getSource());
    }

    /** Manual: the intros and the list rows open their web page, or their text rendered natively. */
    @Test
    public void manualOpensWebPagesOrNativeText() {
        Activity manual = start(new Intent(RuntimeEnvironment.getApplication(), UserManualActivity.class));
        // Waiting for one list row ensures the manual list has loaded. The next line then checks
        // another row without waiting.
        assertTrue(runUntil(manual, () -> visibleTexts(manual).contains("VIP权益一览"), 10000));
        assertTrue(visibleTexts(manual).contains("油卡充值指南"));

        // The merchant intro opens WebViewActivity, passing the page title and URL as extras.
        manual.findViewById(R.id.ll_management_introduction).performClick();
        Intent page = shadowOf(manual).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("商家管理介绍", page.getStringExtra("extra_title_str"));
        assertEquals("http://app.example//m/index.php?act=document&op=store", page.getStringExtra("extra_url"));

        // The safety intro is checked only by its type extra, which selects the manual text.
        manual.findViewById(R.id.ll_safety_introduction).performClick();
        assertEquals("manual", shadowOf(manual).getNextStartedActivity().getStringExtra("type"));

        ((ListView) manual.findViewById(R.id.lv_manual_list)).performItemClick(null, 1, 0);
        // List position 1 opens the native detail screen. Its body arrives asynchronously, so it
        // is polled for by its opening words.
        Activity text = next(manual);
        assertEquals(NativeDetailActivity.class, text.getClass());
        TextView content = text.findViewById(R.id.tv_detail_content);
        assertTrue(runUntil(text, () -> content.getText().toString().startsWith("升级VIP会员后"), 5000));
    }

    /** Videos: the poster starts the row's video; after a playback error it opens the video's page instead. */
    @Test
    public void videoPosterPlaysOrOpensThePageAfterAnError() {
        Activity videos = start(new Intent(RuntimeEnvironment.getApplication(), VideoCentreActivity.class));
        ListView list = videos.findViewById(R.id.lv_video_list);
        // getChildCount counts row views actually laid out, so this waits until both video rows
        // exist.
        assertTrue(runUntil(videos, () -> list.getChildCount() == 2, 10000));

        View first = list.getChildAt(0);
        // ShadowVideoView records the URI set on the view, letting the row's video address be
        // checked without playing it.
        ShadowVideoView player = shadowOf((VideoView) first.findViewById(R.id.videoView));
        assertEquals("http://cdn.example/video/intro.mp4", player.getVideoURIString());
        // Tapping the poster hides it and calls start on the player, which the shadow records as
        // the START state.
        first.findViewById(R.id.iv_video_poster).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.iv_video_poster).getVisibility());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // The second row's error listener is called directly, as a failed playback would call it.
        // After that, its poster tap opens the video's URL and title in WebViewActivity instead of
        // playing.
        View second = list.getChildAt(1);
        shadowOf((VideoView) second.findViewById(R.id.videoView)).getOnErrorListener()
                .onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        second.findViewById(R.id.iv_video_poster).performClick();
        Intent page = shadowOf(videos).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("钱包使用", page.getStringExtra("extra_title_str"));
        assertEquals("http://cdn.example/video/wallet.mp4", page.getStringExtra("extra_url"));
    }

    /** Register's agreement: WebViewActivity is handed the document URL, which the backend serves. */
    @Test
    public void registrationAgreementLoadsTheServedDocument() throws Exception {
        // Two next steps from the launched activity reach the login screen. From there, register
        // and its agreement link each start the following activity.
        Activity login = next(next(launch()));
        login.findViewById(R.id.btn_register).performClick();
        Activity register = next(login);
        register.findViewById(R.id.tv_register_user_rule).performClick();
        Activity web = next(register);
        assertEquals(WebViewActivity.class, web.getClass());
        assertTrue(visibleTexts(web).contains(web.getString(R.string.str_register_agreement)));
        // getLastLoadedUrl reports the URL passed to the WebView's loadUrl. fetch then requests
        // that same address to check that the backend answers with the agreement.
        String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
        assertEquals("http://app.shop.example//m/index.php?act=document", url);
        assertTrue(fetch(url).contains("注册协议"));
    }

    /** Every document page the screens open (VIP, merchant, oil agreement and card instructions) is served. */
    @Test
    public void everyDocumentPageTheScreensOpenIsServed() throws Exception {
        // Each pair holds a page URL and a text that the served HTML must contain.
        String[][] pages = {
                {"http://app.carshop.example//m/index.php?act=document&op=vip", "VIP会员协议"},
                {"http://app.mall-service.example//m/index.php?act=document&op=store", "商家入驻协议"},
                {"http://app.service.example//m/index.php?act=document&op=oil", "加油卡申请须知"},
                {"http://app.service.example//m/index.php?act=document&op=oil_zsh", "中石化"},
                {"http://app.portal.example//m/index.php?act=document&op=oil_bp", "华北"},
                {"http://app.oilcard-market.example//m/index.php?act=document&op=oil_gd", "广东"},
                {"http://server.example//m/index.php?act=document&op=oil_zsh", "中石化"}};
        for (String[] page : pages) {
            // Using the URL as the assertion message makes a failure name the page that was
            // missing or wrong.
            assertTrue(page[0], fetch(page[0]).contains(page[1]));
        }
    }

    /** GET of a page as the WebView would: HTTP 200 and HTML; returns the body. */
    private static String fetch(String url) throws Exception {
        // openConnection does not connect yet; getResponseCode sends the GET.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        // getContentType returns null if the server sends no Content-Type header, and this line
        // then throws, so every page must declare one.
        assertTrue(url, c.getContentType().startsWith("text/html"));
        try (InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8 whatever charset the response declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Searches depth-first, in child order, and returns the first TextView whose text equals the
     * given string exactly. contentEquals compares characters only, so spans in the text do not
     * matter. It returns null when nothing matches, and the FAQ test's getParent call would then
     * throw.
     */
    private static TextView withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
