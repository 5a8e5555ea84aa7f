/*
 * Drives WebViewActivity on the page URL against the test server. Most tests open it through
 * page(), which simulates a finished page load, and then call buttonListner methods on the bridge
 * thread via call. They check the web view's shadow, the started screens, the latest dialog and
 * toast, the clipboard and the sound player. Network loss is simulated through the
 * ConnectivityManager shadow. Share tests install a package named com.tencent.mm and clear
 * bdbk/images under the SD path before sharing. Reward tests take the share_ok URL from the page
 * the server serves, so the expected coins follow the server's task data.
 */
package com.eldera.bdbk.android.article;

import static com.eldera.bdbk.android.TestSupport.get;
import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.ui.BindPhoneActivity;
import com.eldera.bdbk.android.ui.BindWxActivity;
import com.eldera.bdbk.android.ui.ConversionActivity;
import com.eldera.bdbk.android.ui.LoadingActivity;
import com.eldera.bdbk.android.ui.LoginActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.eldera.bdbk.android.view.GoldDialog;
import com.eldera.bdbk.android.view.MyDialog;
import com.eldera.bdbk.android.view.YqmDialog;
import com.qxq.utils.QxqUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web page container and its page's bridge: loading, history, navigation, dialogs, shares, invite codes. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends PageTestBase {

    @Test
    public void pageLoadsTitleFollowsAndRefreshAndRetryReload() {
        WebViewActivity a = page();
        // page() loads PAGE, and the title bar shows the web view's title.
        assertEquals(PAGE, shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(web(a).getTitle(), text(a, R.id.tv_title));
        a.findViewById(R.id.refresh_btn).performClick();
        // With a network, the refresh button reloads the web view once.
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so it can be restored below.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, refresh shows the load failure layout instead of reloading, and
        // the reload count stays at 1.
        a.findViewById(R.id.refresh_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.laod_fail_layout).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, tapping the failure layout hides it and reloads, bringing the
        // count to 2.
        a.findViewById(R.id.laod_fail_layout).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.laod_fail_layout).getVisibility());
        assertEquals(2, shadowOf(web(a)).getReloadInvocations());
    }

    @Test
    public void backStepsBackThroughTheHistoryThenCloses() {
        WebViewActivity a = page();
        // With two history entries, the first back press steps back once within the web view and
        // keeps the screen open.
        shadowOf(web(a)).pushEntryToHistory(PAGE);
        shadowOf(web(a)).pushEntryToHistory(PAGE + "#rules");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // The second press starts LoadingActivity instead, and the page finishes.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(LoadingActivity.class.getName(), nextScreen(a));
        waitUntil("the page closes", a::isFinishing);
    }

    @Test
    public void pageOpensTheAppsScreens() throws Exception {
        login(false);
        WebViewActivity a = page();
        Object js = js(a);
        call(js, "skip", "规则", PAGE + "?token={0}");
        assertEquals(PAGE + "?token=" + token(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // {0} becomes the token only on the app's own host. For elsewhere.example it becomes
        // empty, leaving "?token=".
        call(js, "skip", "活动", "http://elsewhere.example/event?token={0}");
        assertEquals("the token stays with the app's hosts", "http://elsewhere.example/event?token=", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        call(js, "login");
        assertEquals(LoginActivity.class.getName(), nextScreen(a));
        call(js, "bind_phone");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("is_bind_phone"));
        call(js, "bind_wx");
        assertEquals(BindWxActivity.class.getName(), nextScreen(a));
        // withdrawals passes the amount string unchanged as cash_num_string.
        call(js, "withdrawals", "3.50");
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConversionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3.50", next.getStringExtra("cash_num_string"));

        // refresh_webview appends ?token= to PAGE but loads the other host's URL as given.
        // Afterwards the close button shows.
        call(js, "refresh_webview", PAGE);
        assertEquals(PAGE + "?token=" + token(), shadowOf(web(a)).getLastLoadedUrl());
        call(js, "refresh_webview", "http://elsewhere.example/event");
        assertEquals("http://elsewhere.example/event", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.close_btn).getVisibility());
        // back starts LoadingActivity, as the last back press does in the history test.
        call(js, "back");
        assertEquals(LoadingActivity.class.getName(), nextScreen(a));
    }

    @Test
    public void pageDrivesDialogsToastsSoundToolbarAndClipboard() {
        List<MediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Records every MediaPlayer created, so playSound's new player can be found. The info
        // provider gives each source empty media info so the shadow accepts it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        WebViewActivity a = page();
        Object js = js(a);
        // showCoinDialog shows a GoldDialog with the given coin count and task text.
        call(js, "showCoinDialog", "30", "签到奖励", false);
        Dialog gold = ShadowDialog.getLatestDialog();
        assertTrue(gold instanceof GoldDialog && gold.isShowing());
        assertEquals("30", text(gold, R.id.coin));
        assertEquals("签到奖励", text(gold, R.id.task_text));

        call(js, "showDialog", "提示", "明天再来", "知道了");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("明天再来", shadowOf(alert).getMessage().toString());
        assertEquals("知道了", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // showLoading and closePro act on the same dialog: it is shown, then dismissed.
        call(js, "showLoading");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        call(js, "closePro");
        assertFalse(loading.isShowing());

        call(js, "toast", "任务完成");
        assertEquals("任务完成", ShadowToast.getTextOfLatestToast());
        // played is taken just before the call, so the check does not depend on players created
        // earlier.
        int played = sounds.size();
        call(js, "playSound");
        assertEquals(played + 1, sounds.size());
        assertTrue(sounds.get(played).isPlaying());

        // The colours are parsed from hex strings. #ff0000 becomes 0xffff0000 with full alpha on
        // the toolbar's ColorDrawable, and #00ff00 becomes the title colour.
        call(js, "setToolBarColor", "#ff0000", "#00ff00", "true");
        assertEquals(0xffff0000, ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(0xff00ff00, ((TextView) a.findViewById(R.id.tv_title)).getCurrentTextColor());
        call(js, "hintToolbar");
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
        // copy trims the surrounding spaces before it puts the text on the clipboard.
        call(js, "copy", "  邀请码 101 ");
        assertEquals("邀请码 101", ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("内容已复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageCallsWhileItLoadsAndLeavingMidShareKeepTheAppRunning() throws Exception {
        // The share intents below are expected to target this installed package.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(ctx.getPackageManager()).installPackage(weChat);
        QxqUtils.RecursionDeleteFile(new File(QxqUtils.getSDPath() + "/bdbk/images/"));
        // Unlike page(), this path triggers no page load callbacks, so the progress layout stays
        // visible until closePro.
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", PAGE)).setup();
        WebViewActivity a = c.get();
        // Waits until the web view has the buttonListner object registered.
        waitUntil("the bridge", () -> js(a) != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pro_layout).getVisibility());
        call(js(a), "closePro");
        assertEquals(View.GONE, a.findViewById(R.id.pro_layout).getVisibility());

        // the timeline share waits for its image; the user leaves first
        call(js(a), "share", false, "wx_pyq", "一起读", "", "http://img.newsapp.example/ad/invite.png", PAGE, "javascript:share_ok()", true);
        // a reload the page asks for just as the user leaves
        Method refresh = js(a).getClass().getMethod("refresh_webview", String.class);
        // refresh_webview is invoked directly on the test thread, not the bridge thread, just
        // before the activity is torn down.
        refresh.setAccessible(true);
        refresh.invoke(js(a), PAGE);
        // The screen is destroyed while the share and the reload are pending. Idling 3 seconds
        // lets their callbacks run, and no screen may be started afterwards.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void cashDialogClosesThePageWhenAsked() {
        WebViewActivity a = page();
        // showCashDialog appends 元 to the amount, and true asks for the page to close after the
        // dialog.
        call(js(a), "showCashDialog", "1.50", "提现成功", true);
        Dialog cash = ShadowDialog.getLatestDialog();
        assertEquals("1.50元", text(cash, R.id.coin));
        assertEquals("提现成功", text(cash, R.id.task_text));
        waitUntil("the page closes after the dialog", a::isFinishing);
    }

    @Test
    public void sharesCarryTheUserCodeAndHandTheOkScriptToThePage() throws Exception {
        String user = login(false);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(ctx.getPackageManager()).installPackage(weChat);
        QxqUtils.RecursionDeleteFile(new File(QxqUtils.getSDPath() + "/bdbk/images/"));
        WebViewActivity a = page();
        call(js(a), "share", false, "wx_pyq", "一起读", "", "http://img.newsapp.example/ad/invite.png", PAGE + "?from={0}", "javascript:share_ok('wx_pyq')", true);
        // The ok script is loaded into the web view at once, before the share intent starts.
        assertEquals("javascript:share_ok('wx_pyq')", shadowOf(web(a)).getLastLoadedUrl());
        waitUntil("the timeline share", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        // The share code is the Base64 of the user id followed by a fixed suffix. {0} in the link
        // becomes that code, and Kdescription is the title followed by the link.
        String code = Base64.getEncoder().encodeToString((user + "SHARE_SALT_PLACEHOLDER").getBytes());
        assertEquals("一起读" + PAGE + "?from=" + code, share.getStringExtra("Kdescription"));
        // The image is passed as a content URI, not a file path.
        assertEquals("content", share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).getScheme());

        call(js(a), "share", false, "wx", "一起读", "", "", PAGE, "javascript:share_ok('wx')", true);
        // Without an image the wx share still loads its ok script; the test waits for it instead
        // of asserting at once.
        waitUntil("the ok script", () -> "javascript:share_ok('wx')".equals(shadowOf(web(a)).getLastLoadedUrl()));
    }

    @Test
    public void sharesFromTheDialogEarnTheRewardsTheirPagesName() throws Exception {
        login(false);
        WebViewActivity a = page();
        // The first share pays 10 coins and leaves the page open.
        shareFrom(a, "static/zhuanqian.html");
        waitUntil("the gold reward", () -> ShadowDialog.getLatestDialog() instanceof GoldDialog);
        assertEquals("10", text(ShadowDialog.getLatestDialog(), R.id.coin));
        assertEquals("分享成功", text(ShadowDialog.getLatestDialog(), R.id.task_text));
        assertFalse(a.isFinishing());

        // the same screen's share sheet, asked again, shares what the second call names
        shareFrom(a, "members/tasks/task29");
        // The second share uses task29's share_ok URL. The wait needs a GoldDialog whose coin ends
        // in 元, so the earlier 10-coin dialog cannot satisfy it.
        waitUntil("the cash reward", () -> ShadowDialog.getLatestDialog() instanceof GoldDialog
                && text(ShadowDialog.getLatestDialog(), R.id.coin).endsWith("元"));
        assertEquals("0.30元", text(ShadowDialog.getLatestDialog(), R.id.coin));
        assertEquals("分享红包奖励", text(ShadowDialog.getLatestDialog(), R.id.task_text));
        // This reward closes the page, unlike the first.
        waitUntil("the page closes after the dialog", a::isFinishing);
    }

    /** Shares to QQ from the share dialog with the share_ok_url that the served page names. */
    private void shareFrom(WebViewActivity a, String page) throws Exception {
        // The served page embeds the share_ok URL between HTML-escaped single quotes (&#39;). The
        // group captures from http up to the closing quote, ending in share_ok?task= and a word.
        Matcher ok = Pattern.compile("&#39;(http[^&]*share_ok\\?task=\\w+)&#39;").matcher(get(page + "?token=" + token()));
        assertTrue(ok.find());
        // The first argument true opens the share dialog, a MyDialog, and its qq button is clicked
        // to share.
        call(js(a), "share", true, "", "一起读", "", "", PAGE, ok.group(1), true);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof MyDialog);
        share.findViewById(R.id.qq).performClick();
    }

    @Test
    public void inviteCodeFromThePageIsCheckedThenBound() throws Exception {
        String user = login(false);
        WebViewActivity a = page();
        call(js(a), "bindYqm");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof YqmDialog && dialog.isShowing());
        EditText edit = (EditText) dialog.findViewById(R.id.yzm_edit);
        // Three tries in order: empty text, the reader's own id, then code 101. Each has its own
        // expected toast, and each wait is for that toast's text.
        String[] codes = {"", user, "101"};
        String[] toasts = {"请输入邀请码", "不能输入自己的邀请码", "邀请码绑定成功"};
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            edit.setText(code);
            dialog.findViewById(R.id.chai_btn).performClick();
            String toast = toasts[i];
            waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        // The successful bind shows a GoldDialog of 50 and reloads the web view once.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoldDialog);
        assertEquals("50", text(ShadowDialog.getLatestDialog(), R.id.coin));
        assertEquals("绑定邀请码", text(ShadowDialog.getLatestDialog(), R.id.task_text));
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());

        call(js(a), "bindYqm");
        edit.setText("102");
        // A second bind, with another code, is refused because this reader already bound one.
        dialog.findViewById(R.id.chai_btn).performClick();
        waitUntil("the refusal", () -> "您已经绑定过邀请码了".equals(ShadowToast.getTextOfLatestToast()));
    }
}
