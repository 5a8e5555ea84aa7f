/*
 * Checks the login, Me tab and binding screens against the replacement server by looking at what
 * they store in Storage, what they post on EventBus and what they show. setUp registers a fresh
 * event recorder and tearDown removes it. tearDown also closes the screens kept with closeAfter
 * and brings the server back after serverDown. Users are either logged in through the screens or
 * created straight on the server with TestSupport.logIn, using fresh phones and openids so tests
 * do not meet each other's data. The SMS countdown runs on a real Timer thread, so runCountdown
 * and stopCountdown reach its timer and task by reflection.
 */
package com.eldera.bdbk.android.account;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static com.eldera.bdbk.android.account.AccountSupport.started;
import static com.eldera.bdbk.android.account.AccountSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.event.BackPageEvent;
import com.eldera.bdbk.android.event.GetIndexActiveEvent;
import com.eldera.bdbk.android.event.LoginOkRefreshTaskCenterEvent;
import com.eldera.bdbk.android.event.RefreshUserInfoEvent;
import com.eldera.bdbk.android.fragment.WebViewFragment;
import com.eldera.bdbk.android.ui.BindPhoneActivity;
import com.eldera.bdbk.android.ui.BindWxActivity;
import com.eldera.bdbk.android.ui.LoginActivity;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.MyConllectActivity;
import com.eldera.bdbk.android.ui.SettingActivity;
import com.eldera.bdbk.android.utils.Storage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/** Login with WeChat, QQ or phone, the Me tab that shows the user, binding a phone and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit makes a new test instance per test method, so each test's assertions see only the
     * events posted during that test.
     */
    private final AccountSupport.Events events = new AccountSupport.Events();
    /**
     * Storage reads one preferences file whatever context it is given, so values saved by the
     * screens are read back here through the application context.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // closeScreens also calls serverUp, so a test that took the server down does not leave the
        // next test without network.
        TestSupport.closeScreens();
        // The default EventBus outlives this instance, and a recorder left registered would keep
        // collecting events from later tests.
        EventBus.getDefault().unregister(events);
    }

    /**
     * Full WeChat path. The Me tab shows a login button that opens LoginActivity. After wx_btn,
     * the stored user and three events are checked, and the same main screen, never restarted,
     * swaps the button for the user's id and nickname.
     */
    @Test
    public void weChatLoginFromTheMeTabStoresAndShowsTheUser() {
        MainActivity main = AccountSupport.start(MainActivity.class);
        // The tab fragments may not exist right after setup, so btn4 is clicked only once the
        // fragment manager holds any.
        waitUntil("the tabs", () -> !main.getSupportFragmentManager().getFragments().isEmpty());
        main.findViewById(R.id.btn4).performClick();
        waitUntil("the Me tab", () -> main.findViewById(R.id.login_btn) != null && main.findViewById(R.id.login_btn).isShown());
        main.findViewById(R.id.login_btn).performClick();
        // started() consumes the intent, so each later call sees only screens started after it.
        Intent open = started(main);
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        login.findViewById(R.id.wx_btn).performClick();
        // Every check below needs the login to be over, and the screen finishing is the sign of
        // that.
        waitUntil("the login", login::isFinishing);
        String id = stored(R.string.user_id);
        // This is one assertFalse over an OR of the three keys, so it fails if any one of id,
        // token or openid is empty.
        assertFalse(id.isEmpty() || stored(R.string.user_token).isEmpty() || stored(R.string.user_openid).isEmpty());
        assertTrue(stored(R.string.user_nickname).startsWith("微信用户"));
        assertTrue(events.posted.contains(RefreshUserInfoEvent.class));
        assertTrue(events.posted.contains(LoginOkRefreshTaskCenterEvent.class));
        assertTrue(events.posted.contains(GetIndexActiveEvent.class));

        assertFalse(main.findViewById(R.id.login_btn).isShown());
        // The id is shown with an "ID:" prefix, for example "ID:1024" for a stored id of 1024.
        assertEquals("ID:" + id, ((TextView) main.findViewById(R.id.user_id)).getText().toString());
        assertEquals(stored(R.string.user_nickname), ((TextView) main.findViewById(R.id.nickname)).getText().toString());
        // Once logged in, the collect and setting rows open their screens. Each started() takes
        // its own intent, so the second check cannot pass on the first click's screen.
        main.findViewById(R.id.collect_layout).performClick();
        assertEquals(MyConllectActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.setting_layout).performClick();
        assertEquals(SettingActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void qqLoginSendsTheGenderAsANumber() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.qq_btn).performClick();
        waitUntil("the login", login::isFinishing);
        assertTrue(stored(R.string.user_nickname).startsWith("QQ用户"));
        // The gender must be stored as the text "0" or "1". The failure message is the stored
        // value itself, so a failed run shows what was written.
        assertTrue(stored(R.string.user_gender), stored(R.string.user_gender).matches("[01]"));
    }

    /**
     * Phone login. LoginActivity opens BindPhoneActivity with is_bind_phone "false". Sending a
     * code starts a countdown that ends at 重新发送 without sending again. A right code then logs in,
     * and BackPageEvent closes the login page. The task tab reloads with the new token.
     */
    @Test
    public void phoneLoginCountsDownThenLogsInClosesTheLoginPageAndReloadsTheTaskCentre() throws Exception {
        MainActivity main = AccountSupport.start(MainActivity.class);
        // The main screen is started first so that its task web view exists before the login
        // happens.
        waitUntil("the task centre", () -> taskCentre(main) != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.phone_btn).performClick();
        Intent open = started(login);
        assertEquals("false", open.getStringExtra("is_bind_phone"));
        BindPhoneActivity phoneLogin = Robolectric.buildActivity(BindPhoneActivity.class, open).setup().get();
        TextView send = phoneLogin.findViewById(R.id.get_yzm_btn);
        String phone = AccountSupport.newPhone();

        ((TextView) phoneLogin.findViewById(R.id.ed_phone)).setText(phone);
        send.performClick();
        // While running, the button shows a number of seconds followed by "s" and is disabled.
        waitUntil("the countdown", () -> send.getText().toString().matches("\\d+s") && !send.isEnabled());
        // The code is kept now so that, after the countdown, the test can show that no second code
        // replaced it.
        String code = TestSupport.server().lastSmsCode(phone);
        runCountdown(phoneLogin);
        assertEquals("重新发送", send.getText().toString());
        assertTrue("the user may send again, and nothing was sent by itself", send.isEnabled());
        // The same last code proves the end of the countdown did not send a new SMS by itself.
        assertEquals(code, TestSupport.server().lastSmsCode(phone));

        ((TextView) phoneLogin.findViewById(R.id.ed_yzm)).setText(code);
        phoneLogin.findViewById(R.id.login_btn).performClick();
        waitUntil("the phone login", phoneLogin::isFinishing);
        assertFalse(stored(R.string.user_id).isEmpty() || stored(R.string.user_token).isEmpty());
        assertTrue(Storage.getBoolean(ctx, ctx.getString(R.string.user_phone)));
        assertTrue(events.posted.contains(BackPageEvent.class));
        // Nothing in the test finishes the login page directly, so only the posted BackPageEvent
        // can have closed it.
        assertTrue("BackPageEvent closes the login page", login.isFinishing());
        // The expected url keeps the "?&token=" joint, for example task_center?&token=abc for a
        // token "abc".
        assertEquals("http://api.newsapp.example/members/task/task_center?&token=" + stored(R.string.user_token),
                shadowOf(taskCentre(main)).getLastLoadedUrl());
    }

    /** The task tab's web view, once the main screen has built it. */
    private static WebView taskCentre(MainActivity main) {
        // The first WebViewFragment that has a view wins. Its webview container holds the web view
        // as child 0. This returns null until the view is built, which the callers poll for.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment && f.getView() != null) {
                return (WebView) ((ViewGroup) f.getView().findViewById(R.id.webview)).getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Refusals on one screen. An empty phone starts no request, with no dialog shown and the
     * button still on. "12345" is refused by a toast. A fresh phone gets a code. A code typed for
     * another phone that never got one fails the login and stores no user.
     */
    @Test
    public void anEmptyOrRefusedPhoneLeavesTheCodeButtonOnAndAWrongCodeIsRefused() throws Exception {
        Intent open = new Intent(ctx, BindPhoneActivity.class).putExtra("is_bind_phone", "false");
        BindPhoneActivity phoneLogin = Robolectric.buildActivity(BindPhoneActivity.class, open).setup().get();
        TextView send = phoneLogin.findViewById(R.id.get_yzm_btn);
        TextView phone = phoneLogin.findViewById(R.id.ed_phone);
        send.performClick();
        // Idling runs any work already posted to the main thread, so a loading dialog would exist
        // before it is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(send.isEnabled());

        phone.setText("12345");
        send.performClick();
        waitUntil("the refusal", () -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isEnabled());

        String good = AccountSupport.newPhone();
        phone.setText(good);
        send.performClick();
        waitUntil("the code", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(TestSupport.server().lastSmsCode(good));
        // The countdown is stopped so its thread does not keep ticking for the rest of the test.
        stopCountdown(phoneLogin);

        phone.setText(AccountSupport.newPhone());
        ((TextView) phoneLogin.findViewById(R.id.ed_yzm)).setText("123456");
        phoneLogin.findViewById(R.id.login_btn).performClick();
        waitUntil("the refusal of the code", () -> "登录失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phoneLogin.isFinishing());
        // An absent key reads as "" in Storage, so this shows no user id was saved.
        assertEquals("", stored(R.string.user_id));
    }

    /**
     * In bind mode, with is_bind_phone "true" and a user already logged in, the title reads 绑定手机.
     * The right code finishes the screen with a success toast and stores user_phone as true.
     */
    @Test
    public void bindingAPhoneMarksTheUserAsBound() throws Exception {
        TestSupport.logIn(AccountSupport.newOpenid());
        Intent open = new Intent(ctx, BindPhoneActivity.class).putExtra("is_bind_phone", "true");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, open).setup().get();
        assertEquals("绑定手机", ((TextView) bind.findViewById(R.id.tv_title)).getText().toString());
        String phone = AccountSupport.newPhone();
        ((TextView) bind.findViewById(R.id.ed_phone)).setText(phone);
        bind.findViewById(R.id.get_yzm_btn).performClick();
        waitUntil("the code", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        stopCountdown(bind);

        ((TextView) bind.findViewById(R.id.ed_yzm)).setText(TestSupport.server().lastSmsCode(phone));
        bind.findViewById(R.id.login_btn).performClick();
        waitUntil("the binding", bind::isFinishing);
        assertEquals("手机号绑定成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(Storage.getBoolean(ctx, ctx.getString(R.string.user_phone)));
    }

    /**
     * An empty real name is refused at once, checked without waiting. With a name typed, the
     * WeChat row binds and finishes the screen.
     */
    @Test
    public void bindingWeChatNeedsARealName() throws Exception {
        TestSupport.logIn(AccountSupport.newOpenid());
        BindWxActivity bind = Robolectric.buildActivity(BindWxActivity.class).setup().get();
        View wx = bind.findViewById(R.id.wx_layout);
        wx.performClick();
        assertEquals("请输入真实姓名!", ShadowToast.getTextOfLatestToast());

        ((TextView) bind.findViewById(R.id.realname)).setText("张三");
        wx.performClick();
        waitUntil("the binding", bind::isFinishing);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Destroying the screen must cancel its countdown Timer. With the server down, the code, login
     * and WeChat-binding requests must each leave their loading dialog closed.
     */
    @Test
    public void leavingStopsTheCountdownAndNetworkFailuresCloseTheLoadingDialogs() throws Exception {
        TestSupport.logIn(AccountSupport.newOpenid());
        Intent open = new Intent(ctx, BindPhoneActivity.class).putExtra("is_bind_phone", "false");
        ActivityController<BindPhoneActivity> left = Robolectric.buildActivity(BindPhoneActivity.class, open).setup();
        ((TextView) left.get().findViewById(R.id.ed_phone)).setText(AccountSupport.newPhone());
        left.get().findViewById(R.id.get_yzm_btn).performClick();
        waitUntil("the code", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        Field timer = BindPhoneActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // The Timer is read before destroy so it can still be tested after the screen is gone.
        Timer countdown = (Timer) timer.get(left.get());
        left.pause().stop().destroy();
        // java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled,
        // so this proves that destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> countdown.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));

        // serverDown points the http proxy at port 1 so the app's requests fail. tearDown restores
        // the proxy through closeScreens.
        TestSupport.serverDown();
        BindPhoneActivity phoneLogin = TestSupport.closeAfter(Robolectric.buildActivity(BindPhoneActivity.class, open)).setup().get();
        TextView send = phoneLogin.findViewById(R.id.get_yzm_btn);
        ((TextView) phoneLogin.findViewById(R.id.ed_phone)).setText(AccountSupport.newPhone());
        send.performClick();
        // The button turns back on once the failed send has been handled, so this is the point to
        // check the dialog.
        waitUntil("the failed request", send::isEnabled);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((TextView) phoneLogin.findViewById(R.id.ed_yzm)).setText("123456");
        phoneLogin.findViewById(R.id.login_btn).performClick();
        waitUntil("the failed login", () -> "登录失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        BindWxActivity bindWx = TestSupport.closeAfter(Robolectric.buildActivity(BindWxActivity.class)).setup().get();
        ((TextView) bindWx.findViewById(R.id.realname)).setText("张三");
        bindWx.findViewById(R.id.wx_layout).performClick();
        waitUntil("the failed binding", () -> "绑定失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The countdown ticks on a java.util.Timer thread in real time, which the looper clock does not
     * drive: stop the timer and run its task once a second of the countdown instead.
     */
    private static void runCountdown(BindPhoneActivity activity) throws Exception {
        TimerTask tick = stopCountdown(activity);
        TextView send = activity.findViewById(R.id.get_yzm_btn);
        // This runs at most 62 ticks and stops as soon as the text reads 重新发送. If the text never
        // changes, the loop ends anyway and the caller's assertEquals fails. contentEquals is used
        // because getText returns a CharSequence.
        for (int second = 0; second <= 61 && !"重新发送".contentEquals(send.getText()); second++) {
            // The tick runs on the test thread. Idling then runs any main-thread work it posted,
            // so the button text is updated before the next check.
            tick.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Both fields are read by their names "timer" and "timerTask", so renaming either in
     * BindPhoneActivity breaks these tests with NoSuchFieldException.
     */
    private static TimerTask stopCountdown(BindPhoneActivity activity) throws Exception {
        Field timer = BindPhoneActivity.class.getDeclaredField("timer");
        Field task = BindPhoneActivity.class.getDeclaredField("timerTask");
        timer.setAccessible(true);
        task.setAccessible(true);
        ((Timer) timer.get(activity)).cancel();
        return (TimerTask) task.get(activity);
    }
}
