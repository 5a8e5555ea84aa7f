/*
 * Starts MainActivity or Main11Activity under Robolectric against the test server and checks tab
 * restyling from server config, review mode, tab switching, the task-tab countdown and tip,
 * invite-code binding, behaviour with the server down, the back key, and the alternative shell's
 * startup refresh and update check. Tests that change server config go through flip(), which
 * records a deep copy keyed by the live object. tearDown destroys the activity, closes screens,
 * then copies each saved key back. shownTab() reads the one non-hidden fragment in the tab
 * container, and tap() clicks then idles the main looper so fragment transactions finish before
 * asserting.
 */
package com.eldera.bdbk.android.main;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.event.BindYqmEvent;
import com.eldera.bdbk.android.event.RefreshNewsListEvent;
import com.eldera.bdbk.android.event.RefreshTaskCenterTextEvent;
import com.eldera.bdbk.android.event.ShowTaskCenterTiShiEvent;
import com.eldera.bdbk.android.event.SkipMainTabEvent;
import com.eldera.bdbk.android.fragment.BangDanFragment;
import com.eldera.bdbk.android.fragment.IndexFragment;
import com.eldera.bdbk.android.fragment.MeFragment;
import com.eldera.bdbk.android.fragment.WebViewFragment;
import com.eldera.bdbk.android.ui.Main11Activity;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.eldera.bdbk.android.utils.Storage;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The main screen (MainActivity) and the alternative shell (Main11Activity) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The application context, used for Storage reads and writes and for the string resources that
     * name some keys.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by start() or directly in a test; JUnit makes a new instance per test, so it is null in
     * tearDown for tests that never built an activity.
     */
    private ActivityController<? extends FragmentActivity> controller;
    /**
     * Identity keys, because JsonObject equality compares content; each entry must point at the
     * exact live object the server serves.
     */
    private final Map<JsonObject, JsonObject> saved = new IdentityHashMap<>();

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is taken through pause, stop and destroy in lifecycle order before
            // screens are closed.
            controller.pause().stop().destroy();
        }
        TestSupport.closeScreens();
        // Config is put back only after the activity is gone, copying each saved key over the
        // test's edits on the live object.
        for (Map.Entry<JsonObject, JsonObject> config : saved.entrySet()) {
            for (String key : config.getValue().keySet()) {
                config.getKey().add(key, config.getValue().get(key));
            }
        }
    }

    @Test
    public void startRestylesTabsRegistersPushAndChecksForUpdate() {
        // The tab config is edited before start(), so the fetch made during startup sees the new
        // texts and image.
        JsonObject tabs = flip("app_main_tab_config.json");
        tabs.getAsJsonObject("tab1").addProperty("text", "头条");
        tabs.getAsJsonObject("tab4").addProperty("text", "个人");
        // Giving tab5 an image is what makes the campaign tab visible, checked below.
        tabs.getAsJsonObject("tab5").addProperty("image", "http://img.newsapp.example/tab5.png");
        MainActivity main = start();
        assertEquals("zhong", Storage.getString(ctx, ctx.getString(R.string.font_size)));
        waitUntil("the restyled tabs", () -> text(main, R.id.tab4_text).equals("个人"));
        assertEquals("头条", text(main, R.id.tab1_text));
        assertEquals(View.VISIBLE, campaignTab(main).getVisibility());
        // app_state stays false without huawei_state; the review-mode test checks the opposite.
        assertFalse(Storage.getBoolean(ctx, "app_state"));
        assertEquals(IndexFragment.class, shownTab(main));
        // Only these two pages are in the tab container after start; the other tab pages are added
        // when first tapped.
        assertEquals(Arrays.asList(IndexFragment.class, WebViewFragment.class), tabs(main));
        waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Push registration is seen only through the MessageReceiver log line containing this
        // marker.
        waitUntil("push registration", () -> logged("MessageReceiver", "]注册成功"));
    }

    @Test
    public void reviewModeHidesSecondBarAndKeepsTabs() {
        // huawei_state true puts the app into review mode, which is stored as app_state true.
        flip("app_state_config.json").addProperty("huawei_state", true);
        flip("app_main_tab_config.json").getAsJsonObject("tab4").addProperty("text", "个人");
        MainActivity main = start();
        assertEquals(View.GONE, main.findViewById(R.id.main2_bottom).getVisibility());
        assertTrue(Storage.getBoolean(ctx, "app_state"));
        assertEquals(IndexFragment.class, shownTab(main));
        waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Tab4 keeps its built-in text although the config changed it, so review mode skips
        // restyling.
        assertEquals("我的", text(main, R.id.tab4_text));
    }

    @Test
    public void bottomTabsSwitchPages() {
        flip("app_main_tab_config.json").getAsJsonObject("tab5").addProperty("image", "http://img.newsapp.example/tab5.png");
        MainActivity main = start();
        // Waiting for the campaign tab means the tab config has been applied before any tab is
        // tapped.
        waitUntil("the campaign tab", () -> campaignTab(main).getVisibility() == View.VISIBLE);
        tap(main, R.id.btn2);
        assertEquals(BangDanFragment.class, shownTab(main));
        // The refresh button shows only on the home tab; it returns at the later wait after going
        // back home.
        assertEquals(View.GONE, main.findViewById(R.id.refresh_layout).getVisibility());
        tap(main, R.id.btn4);
        assertEquals(MeFragment.class, shownTab(main));
        // The user id is saved while another tab is shown, so returning to MeFragment shows
        // ID:987.
        Storage.saveString(ctx, ctx.getString(R.string.user_id), "987");
        tap(main, R.id.btn3);
        assertEquals(WebViewFragment.class, shownTab(main));
        tap(main, R.id.btn4);
        assertTrue(TestSupport.visibleTexts(main.getWindow().getDecorView()).contains("ID:987"));
        tap(main, R.id.btn1);
        assertEquals(IndexFragment.class, shownTab(main));
        waitUntil("the refresh button", () -> main.findViewById(R.id.refresh_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.index_layout).getVisibility());
        // SkipMainTabEvent(1) selects the second tab, BangDanFragment; idling delivers the switch.
        EventBus.getDefault().post(new SkipMainTabEvent(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BangDanFragment.class, shownTab(main));
        // The campaign tab opens a web page instead of switching fragments; its title and URL come
        // from the server's config.
        tap(main, R.id.btn5);
        waitUntil("the campaign page", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("新人红包", page.getStringExtra("title"));
        assertEquals("http://api.newsapp.example/members/tasks/task29", page.getStringExtra("url"));
    }

    @Test
    public void taskCountdownThenTipThatTheTaskTabCloses() {
        MainActivity main = start();
        // A value of 1 starts a one-second countdown shown as 00:01 on the task tab, after which
        // the configured text returns.
        EventBus.getDefault().post(new RefreshTaskCenterTextEvent(1));
        waitUntil("the countdown", () -> text(main, R.id.tab3_text).equals("00:01"));
        waitUntil("the configured text", () -> text(main, R.id.tab3_text).equals("任务"));
        EventBus.getDefault().post(new ShowTaskCenterTiShiEvent("阅读3篇文章领金币"));
        // The tip is a PopupWindow, read from the application shadow as the latest one shown.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("阅读3篇文章领金币", ((TextView) tip.getContentView().findViewById(R.id.message)).getText().toString());
        // Tapping the task tab dismisses the tip.
        tap(main, R.id.btn3);
        assertFalse(tip.isShowing());
    }

    @Test
    public void inviteCodeBindsOnceWithCoins() throws Exception {
        // A fresh random user has not bound a code yet, so the first bind with 101 succeeds.
        TestSupport.logIn("main" + UUID.randomUUID());
        MainActivity main = start();
        Dialog dialog = inviteDialog("101");
        waitUntil("the bind reply", () -> "邀请码绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertTrue(Storage.getBoolean(ctx, "is_bind_yqm"));
        // After a successful bind a coin dialog becomes the latest dialog and shows the invite
        // label.
        Dialog gold = ShadowDialog.getLatestDialog();
        assertTrue(gold.isShowing());
        assertTrue(TestSupport.visibleTexts(gold.getWindow().getDecorView()).contains("绑定邀请码"));
        // A second bind for the same user is refused with the already-bound toast.
        inviteDialog("102");
        waitUntil("the second reply", () -> "您已经绑定过邀请码了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inviteCodeRefusesEmptyAndOwnCode() throws Exception {
        // The user's own m_id serves as the invite code that must be refused.
        String own = TestSupport.logIn("main" + UUID.randomUUID()).getString("m_id");
        start();
        inviteDialog("");
        // Both toasts are asserted right after the click with no wait, so these two checks are
        // made before any server reply.
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        inviteDialog(own);
        assertEquals("不能输入自己的邀请码", ShadowToast.getTextOfLatestToast());
        assertFalse(Storage.getBoolean(ctx, "is_bind_yqm"));
    }

    @Test
    public void withoutTheServerTabsStillWorkAndAFailedInviteCodeSaysSo() throws Exception {
        TestSupport.logIn("main" + UUID.randomUUID());
        // The server goes down before the activity is built, so every startup request fails;
        // start() is not used because it calls TestSupport.server().
        TestSupport.serverDown();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = (MainActivity) controller.get();
        tap(main, R.id.btn2);
        // The BangDan tab reports its failed category fetch with a toast instead of crashing.
        waitUntil("the failed tab config", () -> ShadowToast.showedToast("获取分类失败!"));
        tap(main, R.id.btn4);
        assertEquals(MeFragment.class, shownTab(main));
        Dialog dialog = inviteDialog("101");
        waitUntil("the failed binding", () -> ShadowToast.showedToast("绑定失败!"));
        // The newest dialog, opened after the invite dialog, is closed again, while the invite
        // dialog itself stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void firstBackAsksForASecond() {
        MainActivity main = start();
        // onKeyDown returns true for the first back press, shows the toast and leaves the activity
        // running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void alternativeShellRefreshesAtStartAndChecksForUpdate() {
        // The shell is built directly, so the server is started here instead of through start().
        TestSupport.server();
        Storage.saveString(ctx, "native_data", "[]");
        // The counter is registered before the shell starts so a refresh posted during startup is
        // counted; finally removes it from the shared default EventBus.
        Refreshes refreshes = new Refreshes();
        EventBus.getDefault().register(refreshes);
        try {
            controller = Robolectric.buildActivity(Main11Activity.class, new Intent(ctx, Main11Activity.class)).setup();
            Main11Activity shell = (Main11Activity) controller.get();
            assertEquals(IndexFragment.class, shownTab(shell));
            assertEquals(View.VISIBLE, shell.findViewById(R.id.btn1_layout).getVisibility());
            // After 300 ms of looper time exactly one refresh request has been posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(1, refreshes.count);
            tap(shell, R.id.btn2);
            assertEquals(BangDanFragment.class, shownTab(shell));
            // btn1_layout shows only on the home tab in the shell.
            assertEquals(View.GONE, shell.findViewById(R.id.btn1_layout).getVisibility());
            tap(shell, R.id.btn3);
            assertEquals(WebViewFragment.class, shownTab(shell));
            tap(shell, R.id.btn4);
            assertEquals(MeFragment.class, shownTab(shell));
            tap(shell, R.id.btn1);
            assertEquals(IndexFragment.class, shownTab(shell));
            assertEquals(View.GONE, shell.findViewById(R.id.btn1).getVisibility());
            // No update offer yet; it appears only after the looper is advanced 30 seconds, so the
            // shell's update check is delayed.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            EventBus.getDefault().unregister(refreshes);
        }
    }

    /** Counts the refresh requests sent to the home list. */
    public static class Refreshes {
        int count;

        @Subscribe
        public void onRefresh(RefreshNewsListEvent event) {
            count++;
        }
    }

    private MainActivity start() {
        TestSupport.server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = (MainActivity) controller.get();
        // Returns once any tab page is shown, so callers can assert on tabs straight away.
        waitUntil("the tab pages", () -> shownTab(main) != null);
        return main;
    }

    /** The live config object, saved to be put back after the test. */
    private JsonObject flip(String file) {
        JsonObject config = TestSupport.server().config(file);
        // The copy goes in keyed by the live object; flipping the same file twice would replace
        // the first copy with one that already holds earlier edits.
        saved.put(config, config.deepCopy());
        return config;
    }

    private Dialog inviteDialog(String code) {
        // The event opens the invite dialog; the code is typed into yzm_edit and chai_btn submits
        // it, and the dialog is returned for later checks.
        EventBus.getDefault().post(new BindYqmEvent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.yzm_edit)).setText(code);
        dialog.findViewById(R.id.chai_btn).performClick();
        return dialog;
    }

    /** The pages in the tab container, in the order they were added. */
    private static List<Class<?>> tabs(FragmentActivity activity) {
        List<Class<?>> tabs = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the tab container count, in the order the fragment manager
            // lists them.
            if (f.getId() == R.id.main_activity_fragment_layout) {
                tabs.add(f.getClass());
            }
        }
        return tabs;
    }

    private static Class<?> shownTab(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first non-hidden page in the tab container; null before any page is added, which
            // start() waits on.
            if (f.getId() == R.id.main_activity_fragment_layout && !f.isHidden()) {
                return f.getClass();
            }
        }
        return null;
    }

    private static void tap(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the fragment transactions and posted work the click started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The campaign tab (the fragments hold views with the same id). */
    private static View campaignTab(MainActivity main) {
        return (View) main.findViewById(R.id.btn5).getParent();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Package-private and static so PushTest can check the receiver's log lines too.
     */
    static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
