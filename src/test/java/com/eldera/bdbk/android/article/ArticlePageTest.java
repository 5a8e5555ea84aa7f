/*
 * Robolectric tests of the article screen, built on PageTestBase helpers that open screens, reach
 * the web view's script bridge and read texts. The tests stand in for the page script. showInfo
 * cuts the info object out of the served article html and passes it through get_info. readToTheEnd
 * waits just over five seconds after opening and then calls scroll_complete. Rewards are read from
 * the gold dialog and from per-day storage keys that end in today's date.
 */
package com.eldera.bdbk.android.article;

import static com.eldera.bdbk.android.TestSupport.get;
import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.event.FontSettingEvent;
import com.eldera.bdbk.android.ui.LoadingActivity;
import com.eldera.bdbk.android.ui.NewsInfoActivity;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.view.GoldDialog;
import com.qxq.utils.QxqUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The article page: its page and info, reading and sharing rewards, reward rules, font size and retry. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest extends PageTestBase {

    /**
     * Today's date in the yyyy-MM-dd form used as the suffix of per-day keys such as
     * look_news_num_ and look_news_ids_.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * Set by open(Intent) right after the screen starts; readToTheEnd measures the five seconds
     * from this time.
     */
    private long openedAt;

    /**
     * Builds the launch intent for an article id with isNotify false and the article's html
     * address on the test server. For 1001 the address ends in article/1001.html, the same path
     * showInfo fetches.
     */
    static Intent article(String cntId) {
        return new Intent().putExtra("id", cntId).putExtra("isNotify", "false")
                .putExtra("url", "http://api.newsapp.example/article/" + cntId + ".html");
    }

    private NewsInfoActivity open(Intent in) {
        // Delegates to the base class's open and then records the opening time for readToTheEnd.
        NewsInfoActivity a = open(NewsInfoActivity.class, in);
        openedAt = System.currentTimeMillis();
        return a;
    }

    private static android.webkit.WebView web(NewsInfoActivity a) {
        return web(a.findViewById(R.id.webview));
    }

    /** The page hands over its info (the JSON of its get_info call). */
    private JSONObject showInfo(NewsInfoActivity a, String cntId) throws Exception {
        String html = get("article/" + cntId + ".html");
        // Takes the text between var info= (9 characters long, hence +9) and ;function
        // click_share, which is the JSON the page script would pass, and sends it through
        // get_info.
        String info = html.substring(html.indexOf("var info=") + 9, html.indexOf(";function click_share"));
        call(bridge(a.findViewById(R.id.webview)), "get_info", info);
        waitUntil("the article info", () -> !text(a, R.id.title).isEmpty());
        // Returns the same info parsed, so tests can compare screen texts with its fields.
        return new JSONObject(info);
    }

    /** The page calls scroll_complete(true) at its end, at least 5 s after the article opened. */
    private void readToTheEnd(NewsInfoActivity a) {
        // 5100 ms instead of 5000 gives a margin over the five-second minimum.
        waitUntil("five seconds of reading", () -> System.currentTimeMillis() - openedAt > 5100);
        call(bridge(a.findViewById(R.id.webview)), "scroll_complete", true);
    }

    private static Dialog goldDialog() {
        // Rewards depend on server replies, so the test polls until the newest dialog is a
        // GoldDialog.
        waitUntil("the gold dialog", () -> ShadowDialog.getLatestDialog() instanceof GoldDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void articleLoadsWithItsInfoAndBackOpensTheLauncher() throws Exception {
        // The stored font da makes the web view open at a text zoom of 150.
        Storage.saveString(ctx, "font_size", "da");
        NewsInfoActivity a = open(article("1001").putExtra("isBangDan", "true"));
        assertEquals(article("1001").getStringExtra("url"), shadowOf(web(a)).getLastLoadedUrl());
        assertTrue(web(a).getSettings().getUserAgentString().endsWith("bdbk"));
        assertEquals(150, web(a).getSettings().getTextZoom());

        JSONObject info = showInfo(a, "1001");
        assertEquals(info.getString("cnt_title"), text(a, R.id.title));
        assertEquals(info.getString("cnt_author"), text(a, R.id.author));
        assertEquals("阅读数:" + info.getString("read_count"), text(a, R.id.look_num));
        assertEquals("文章分享，好友阅读：5金币/次", text(a, R.id.share_message));
        assertEquals("20", text(a, R.id.look_article_num));
        assertEquals(View.VISIBLE, a.findViewById(R.id.active_layout).getVisibility());

        // Opened with isBangDan true, the back key must lead to LoadingActivity, and only then
        // does the article finish.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LoadingActivity.class.getName(), nextScreen(a));
        waitUntil("the article closes", a::isFinishing);
    }

    @Test
    public void reviewModeHidesTheBottomBarAndTheRewardButton() {
        Storage.saveBoolean(ctx, "app_state", true);
        NewsInfoActivity a = open(article("1001"));
        assertEquals(View.GONE, a.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.more_btn).getVisibility());
    }

    @Test
    public void firstReadToTheEndEarnsCoinsAndCountsTheArticle() throws Exception {
        login(false);
        NewsInfoActivity a = open(article("1001"));
        showInfo(a, "1001");
        assertEquals(View.GONE, a.findViewById(R.id.active_layout).getVisibility());
        readToTheEnd(a);
        Dialog gold = goldDialog();
        // The first read pays 50 coins and counts as 1 of 20. The per-day count becomes 1, the
        // article id is stored for today, and the remaining reads shown drop from 20 to 19.
        assertEquals("50", text(gold, R.id.coin));
        assertEquals("阅读文章1 / 20", text(gold, R.id.task_text));
        assertTrue(Storage.getBoolean(ctx, "is_first_read_article"));
        assertEquals(1, Storage.getInt(ctx, "look_news_num_" + today));
        assertEquals("1001", Storage.getString(ctx, "look_news_ids_" + today));
        assertEquals("19", text(a, R.id.look_article_num));
    }

    @Test
    public void pushArticleIsRewardedAsAPushRead() throws Exception {
        String user = login(false);
        // read normally on another device today, so a normal read of it would be refused
        get("members/tasks/task9/read_article_task?m_id=" + user + "&cnt_id=1003&type=1&token=" + token());
        // The first read is marked as already done before opening, so the dialog checked is the
        // one for the push read.
        Storage.saveBoolean(ctx, "is_first_read_article", true);
        NewsInfoActivity a = open(article("1003").putExtra("isNotify", "true"));
        showInfo(a, "1003");
        readToTheEnd(a);
        assertEquals("阅读推送文章", text(goldDialog(), R.id.task_text));
    }

    @Test
    public void refusedRewardStoresTheServersCount() throws Exception {
        login(false);
        // the first read was rewarded on another device, so this one's is refused (202)
        get("members/tasks/task7/finish?cnt_id=1002&token=" + token());
        // The refused reward still stores the count the server returns, 1, and lowers the
        // remaining reads to 19, but it opens no gold dialog.
        NewsInfoActivity a = open(article("1001"));
        showInfo(a, "1001");
        readToTheEnd(a);
        waitUntil("the stored count", () -> Storage.getInt(ctx, "look_news_num_" + today) == 1);
        assertEquals("19", text(a, R.id.look_article_num));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rewardRulesAndShareIncomeOpenTheirPages() {
        NewsInfoActivity a = open(article("1001"));
        a.findViewById(R.id.more_btn).performClick();
        // more_btn opens a popup whose rules text must end with 20 rewards left for today. Its
        // button and share_message each start the web page screen with a static page.
        PopupWindow pop = shadowOf(ctx).getLatestPopupWindow();
        String rules = ((TextView) pop.getContentView().findViewById(R.id.num_text)).getText().toString();
        assertTrue(rules, rules.endsWith("本日剩余奖励20次"));
        pop.getContentView().findViewById(R.id.btn).performClick();
        assertEquals("http://api.newsapp.example/static/zhuanqian.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        a.findViewById(R.id.share_message).performClick();
        assertEquals("http://api.newsapp.example/static/share_info.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void sharingEarnsTheFirstShareAndTodaysShare() throws Exception {
        String user = login(false);
        NewsInfoActivity a = open(article("1001"));
        JSONObject info = showInfo(a, "1001");
        a.findViewById(R.id.share_btn).performClick();
        // The share sheet lists seven visible entries, and opening it also loads a click_share
        // script call with the user id into the web view.
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("[微信好友, 朋友圈, QQ好友, QQ空间, 更多分享, 字体大小, 复制链接]",
                TestSupport.visibleTexts(share.getWindow().getDecorView()).toString());
        assertEquals("javascript:click_share(" + user + ")", shadowOf(web(a)).getLastLoadedUrl());

        share.findViewById(R.id.wx).performClick();
        Dialog gold = goldDialog();
        // The first wx share pays 20 coins. is_first_share is stored at once, but today's share
        // flag is set later, hence the wait.
        assertEquals("20", text(gold, R.id.coin));
        assertEquals("第一次分享文章 ", text(gold, R.id.task_text));
        assertTrue(Storage.getBoolean(ctx, "is_first_share"));
        waitUntil("today's share", () -> Storage.getBoolean(ctx, "today_share_state_" + today));

        // Registers a package under the name com.tencent.mm before the timeline share, whose
        // started intent is checked below.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(ctx.getPackageManager()).installPackage(weChat);
        // The article image is saved under bdbk/images, named after the article id. The test waits
        // until it has been written, then expects the timeline share to stream it as a content
        // uri.
        File thumbnail = new File(QxqUtils.getSDPath() + "/bdbk/images/1001.jpg");
        waitUntil("the thumbnail", () -> thumbnail.length() > 0);
        a.findViewById(R.id.share_btn).performClick();
        share.findViewById(R.id.wx_pyq).performClick();
        Intent timeline = shadowOf(a).getNextStartedActivity();
        assertEquals("content", timeline.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).getScheme());

        a.findViewById(R.id.share_btn).performClick();
        share.findViewById(R.id.copyurl).performClick();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the link must put the info's share_url, then a slash and the user id, on the
        // clipboard.
        assertEquals(info.getString("share_url") + "/" + user, clipboard.getText().toString());
    }

    @Test
    public void linksOfTheSiteStayAndOthersOpenInTheWebPageScreen() {
        NewsInfoActivity a = open(article("1001"));
        // The site's name appears only in this link's query, and the link must still be overridden
        // and opened in the web page screen.
        String other = "http://elsewhere.example/share?site=www.newsapp.example";
        assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), other));
        assertEquals(other, shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // A link on the site is loaded in place and starts no screen.
        shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), article("1002").getStringExtra("url"));
        assertEquals(article("1002").getStringExtra("url"), shadowOf(web(a)).getLastLoadedUrl());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pageShareBeforeTheArticleImageOpensTheSheetAndSharesWithoutIt() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(ctx.getPackageManager()).installPackage(weChat);
        NewsInfoActivity a = open(article("1001"));
        // The page script asks to share before any article image exists; the sheet must show, and
        // the timeline share must carry no null stream entry.
        call(bridge(a.findViewById(R.id.webview)), "share", true, "");
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Compares the looper behind the sheet's views with the main looper, so a sheet built on
        // another thread would fail.
        assertSame("the sheet runs on the main thread", Looper.getMainLooper(), share.getWindow().getDecorView().getHandler().getLooper());
        share.findViewById(R.id.wx_pyq).performClick();
        Intent timeline = shadowOf(a).getNextStartedActivity();
        assertFalse(timeline.getParcelableArrayListExtra(Intent.EXTRA_STREAM).contains(null));
    }

    @Test
    public void leavingBeforeTheShareRewardsArriveKeepsTheAppRunning() throws Exception {
        login(false);
        // Built through a controller, unlike open, so the test can pause, stop and destroy the
        // screen itself.
        ActivityController<NewsInfoActivity> c = Robolectric.buildActivity(NewsInfoActivity.class, article("1001")).setup();
        c.get().findViewById(R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wx).performClick();
        // the user leaves right after the share completes, while its rewards are asked for
        new Handler(Looper.getMainLooper()).post(() -> c.pause().stop().destroy());
        // The test has no assertion: it passes if nothing throws while the replies arrive over the
        // next two seconds after the screen is gone.
        long replied = System.currentTimeMillis() + 2000;
        waitUntil("the rewards' replies", () -> System.currentTimeMillis() > replied);
    }

    @Test
    public void fontSettingChangesTheArticleTextSizeLive() {
        NewsInfoActivity a = open(article("1001"));
        // With no stored font size the zoom is 100.
        assertEquals(100, web(a).getSettings().getTextZoom());
        String[] sizes = {"xiao", "da", "chaoda"};
        // Stored font keys and the zoom each must produce, checked right after posting
        // FontSettingEvent with no wait: xiao gives 75, da gives 150 and chaoda gives 200.
        int[] zooms = {75, 150, 200};
        for (int i = 0; i < sizes.length; i++) {
            Storage.saveString(ctx, "font_size", sizes[i]);
            EventBus.getDefault().post(new FontSettingEvent());
            assertEquals(sizes[i], zooms[i], web(a).getSettings().getTextZoom());
        }
    }

    @Test
    public void retryAfterAFailedStartLoadsTheArticle() {
        // The real network info is saved, then removed so the screen starts offline, showing
        // laod_fail_layout without loading any url.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsInfoActivity a = open(article("1001"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.laod_fail_layout).getVisibility());
        assertNull(shadowOf(web(a)).getLastLoadedUrl());

        // With the network restored, tapping the fail layout must load the article url and hide
        // the layout.
        shadowOf(cm).setActiveNetworkInfo(network);
        a.findViewById(R.id.laod_fail_layout).performClick();
        assertEquals(article("1001").getStringExtra("url"), shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.laod_fail_layout).getVisibility());
    }
}
