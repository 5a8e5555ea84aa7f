package com.eldera.bdbk.android.article;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.ui.BindPhoneActivity;
import com.eldera.bdbk.android.ui.BindWxActivity;
import com.eldera.bdbk.android.ui.ConversionActivity;
import com.eldera.bdbk.android.ui.LoadingActivity;
import com.eldera.bdbk.android.ui.LoginActivity;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.eldera.bdbk.android.utils.AppManager;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.view.GoldDialog;
import com.eldera.bdbk.android.view.MyDialog;
import com.eldera.bdbk.android.view.YqmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The web page container and the page's bridge: loading, history, navigation, dialogs, shares and invite codes. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    static final String PAGE = "http://api.newsapp.example/static/zhuanqian.html";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.server();
        Activity main = AppManager.getAppManager().findActivity(MainActivity.class);
        if (main != null) {
            main.finish();
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /** Opens a page; the web view then loads it as a browser would (progress, page finished). */
    static WebViewActivity open(List<ActivityController<?>> opened, String url) {
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)).setup();
        opened.add(c);
        WebViewActivity a = c.get();
        shadowOf(web(a)).performSuccessfulPageLoadClientCallbacks();
        waitUntil("the page", () -> !text(a, R.id.tv_title).isEmpty());
        return a;
    }

    static android.webkit.WebView web(Activity a) {
        return Page.web(a.findViewById(R.id.webView1));
    }

    static Object js(Activity a) {
        return Page.bridge(a.findViewById(R.id.webView1));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String nextScreen(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pageLoadsTitleFollowsAndRefreshAndRetryReload() {
        WebViewActivity a = open(opened, PAGE);
        assertEquals(PAGE, shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(web(a).getTitle(), text(a, R.id.tv_title));
        assertTrue(web(a).getSettings().getUserAgentString().endsWith("bdbk"));

        a.findViewById(R.id.refresh_btn).performClick();
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.refresh_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.laod_fail_layout).getVisibility());
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
        shadowOf(cm).setActiveNetworkInfo(network);
        a.findViewById(R.id.laod_fail_layout).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.laod_fail_layout).getVisibility());
        assertEquals(2, shadowOf(web(a)).getReloadInvocations());
    }

    @Test
    public void backStepsBackThroughTheHistoryThenCloses() {
        WebViewActivity a = open(opened, PAGE);
        shadowOf(web(a)).pushEntryToHistory(PAGE);
        shadowOf(web(a)).pushEntryToHistory(PAGE + "#rules");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(LoadingActivity.class.getName(), nextScreen(a));
        waitUntil("the page closes", a::isFinishing);
    }

    @Test
    public void pageOpensTheAppsScreens() throws Exception {
        Page.login(false);
        String token = Storage.getString(ctx, "user_token");
        WebViewActivity a = open(opened, PAGE);
        Object js = js(a);
        Page.call(js, "skip", "我的钱包", "http://api.newsapp.example/members/tasks/task31_32/income_details?token={0}");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://api.newsapp.example/members/tasks/task31_32/income_details?token=" + token, next.getStringExtra("url"));
        Page.call(js, "login");
        assertEquals(LoginActivity.class.getName(), nextScreen(a));
        Page.call(js, "bind_phone");
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("is_bind_phone"));
        Page.call(js, "bind_wx");
        assertEquals(BindWxActivity.class.getName(), nextScreen(a));
        Page.call(js, "withdrawals", "3.50");
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConversionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3.50", next.getStringExtra("cash_num_string"));

        Page.call(js, "refresh_webview", "http://api.newsapp.example/members/tasks/task29");
        assertEquals("http://api.newsapp.example/members/tasks/task29?token=" + token, shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.close_btn).getVisibility());

        Page.call(js, "back");
        assertEquals(LoadingActivity.class.getName(), nextScreen(a));
        waitUntil("the page closes", a::isFinishing);
    }

    @Test
    public void pageDrivesDialogsToastsSoundToolbarAndClipboard() {
        List<MediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        WebViewActivity a = open(opened, PAGE);
        Object js = js(a);

        Page.call(js, "showCoinDialog", "30", "签到奖励", false);
        Dialog gold = ShadowDialog.getLatestDialog();
        assertTrue(gold instanceof GoldDialog && gold.isShowing());
        assertEquals("30", dialogText(gold, R.id.coin));
        assertEquals("签到奖励", dialogText(gold, R.id.task_text));

        Page.call(js, "showDialog", "提示", "明天再来", "知道了");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("明天再来", shadowOf(alert).getMessage().toString());
        assertEquals("知道了", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        Page.call(js, "showLoading");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Page.call(js, "closePro");
        assertFalse(loading.isShowing());

        Page.call(js, "toast", "任务完成");
        assertEquals("任务完成", ShadowToast.getTextOfLatestToast());
        Page.call(js, "playSound");
        assertTrue(sounds.size() == 1 && sounds.get(0).isPlaying());

        Page.call(js, "setToolBarColor", "#ff0000", "#00ff00", "true");
        assertEquals(0xffff0000, ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(0xff00ff00, ((TextView) a.findViewById(R.id.tv_title)).getCurrentTextColor());
        Page.call(js, "hintToolbar");
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());

        Page.call(js, "copy", "  邀请码 101 ");
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 101", clipboard.getText().toString());
        assertEquals("内容已复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashDialogClosesThePageWhenAsked() {
        WebViewActivity a = open(opened, PAGE);
        Page.call(js(a), "showCashDialog", "1.50", "提现成功", true);
        Dialog cash = ShadowDialog.getLatestDialog();
        assertEquals("1.50元", dialogText(cash, R.id.coin));
        assertEquals("提现成功", dialogText(cash, R.id.task_text));
        waitUntil("the page closes after the dialog", a::isFinishing);
        assertFalse(cash.isShowing());
    }

    @Test
    public void timelineShareCarriesTheUserCodeAndHandsTheOkScriptToThePage() throws Exception {
        String user = Page.login(false);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(ctx.getPackageManager()).installPackage(weChat);
        WebViewActivity a = open(opened, PAGE);
        Page.call(js(a), "share", false, "wx_pyq", "一起读新闻", "填写邀请码领金币", "http://img.newsapp.example/ad/invite.png",
                "http://api.newsapp.example/static/share_info.html?from={0}", "javascript:share_ok('wx_pyq')", true);
        assertEquals("javascript:share_ok('wx_pyq')", shadowOf(web(a)).getLastLoadedUrl());
        waitUntil("the timeline share", () -> shadowOf(a).peekNextStartedActivity() != null);
        String code = Base64.getEncoder().encodeToString((user + "SHARE_SALT_PLACEHOLDER").getBytes());
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        assertEquals("一起读新闻http://api.newsapp.example/static/share_info.html?from=" + code, share.getStringExtra("Kdescription"));
    }

    @Test
    public void shareFromTheDialogShowsTheRewardOfItsOkUrl() throws Exception {
        Page.login(false);
        WebViewActivity a = open(opened, PAGE);
        Page.call(js(a), "share", true, "", "一起读新闻", "填写邀请码领金币", "", "http://api.newsapp.example/static/share_info.html",
                "http://api.newsapp.example/members/tasks/share_ok?task=t" + System.nanoTime(), true);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof MyDialog);
        Page.onBridge(() -> share.findViewById(R.id.qq).performClick());
        waitUntil("the reward", () -> ShadowDialog.getLatestDialog() instanceof GoldDialog);
        assertEquals("10", dialogText(ShadowDialog.getLatestDialog(), R.id.coin));
        assertEquals("分享成功", dialogText(ShadowDialog.getLatestDialog(), R.id.task_text));
    }

    @Test
    public void inviteCodeFromThePageIsCheckedThenBound() throws Exception {
        String user = Page.login(false);
        WebViewActivity a = open(opened, PAGE);
        Page.call(js(a), "bindYqm");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof YqmDialog && dialog.isShowing());
        EditText edit = (EditText) dialog.findViewById(R.id.yzm_edit);
        View open = dialog.findViewById(R.id.chai_btn);
        Page.onBridge(open::performClick);
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        Page.onBridge(() -> {
            edit.setText(user);
            open.performClick();
        });
        assertEquals("不能输入自己的邀请码", ShadowToast.getTextOfLatestToast());

        Page.onBridge(() -> {
            edit.setText("101");
            open.performClick();
        });
        waitUntil("the reward", () -> ShadowDialog.getLatestDialog() instanceof GoldDialog);
        assertEquals("50", dialogText(ShadowDialog.getLatestDialog(), R.id.coin));
        assertEquals("绑定邀请码", dialogText(ShadowDialog.getLatestDialog(), R.id.task_text));
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());

        Page.call(js(a), "bindYqm");
        Page.onBridge(() -> {
            edit.setText("102");
            open.performClick();
        });
        waitUntil("the refusal", () -> "您已经绑定过邀请码了".equals(ShadowToast.getTextOfLatestToast()));
    }
}
