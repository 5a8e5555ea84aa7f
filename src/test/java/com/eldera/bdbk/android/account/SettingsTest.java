/*
 * Robolectric tests of the settings screen and the screens it leads to. Each test drives real
 * activities with view clicks, then checks stored preferences, posted EventBus events, started
 * intents, toasts, files and broadcasts. setUp prepares the test server and registers an event
 * recorder before any screen is built, so events from the first click onward are captured. Two
 * helpers turn sp sizes into pixels and collect visible title sizes, so font changes can be
 * compared the way TextView reports them. A third collects broadcast actions, so push registration
 * can be checked.
 */
package com.eldera.bdbk.android.account;

import static com.eldera.bdbk.android.TestSupport.findAll;
import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static com.eldera.bdbk.android.account.AccountSupport.started;
import static com.eldera.bdbk.android.account.AccountSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.event.FontSettingEvent;
import com.eldera.bdbk.android.event.LoginOkRefreshTaskCenterEvent;
import com.eldera.bdbk.android.event.RefreshUserInfoEvent;
import com.eldera.bdbk.android.ui.FontSettingActivity;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.MyConllectActivity;
import com.eldera.bdbk.android.ui.NewsInfoActivity;
import com.eldera.bdbk.android.ui.SettingActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.eldera.bdbk.android.utils.Storage;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Font size, the settings page, logout, the notification switch and my favourites. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Records the classes of events posted on the default EventBus. JUnit builds a new test object
     * for each test method, so every test starts with an empty record.
     */
    private final AccountSupport.Events events = new AccountSupport.Events();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
        // Registered before any screen is created, so nothing posted during the test is missed.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Screens are closed while the recorder is still registered; it is unregistered only
        // afterwards.
        TestSupport.closeScreens();
        EventBus.getDefault().unregister(events);
    }

    /**
     * Converts an sp size to pixels with the current display metrics. TextView.getTextSize returns
     * pixels, so comparisons stay correct at any screen density.
     */
    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Collects the pixel text sizes of every TextView under root that has the id title and is
     * shown, so hidden views are left out. The list is empty until the feed has rendered, and
     * callers wait on that.
     */
    private List<Float> titleSizes(View root) {
        List<Float> sizes = new ArrayList<>();
        for (TextView text : findAll(root, TextView.class)) {
            if (text.getId() == R.id.title && text.isShown()) {
                sizes.add(text.getTextSize());
            }
        }
        return sizes;
    }

    @Test
    public void fontSizePreviewsThenIsStoredAndSettingsAndTheFeedFollow() {
        MainActivity main = AccountSupport.start(MainActivity.class);
        View screen = main.getWindow().getDecorView();
        // The feed loads asynchronously, so the test waits for a visible title before checking the
        // default of 18 sp.
        waitUntil("the home feed", () -> !titleSizes(screen).isEmpty());
        assertTrue(titleSizes(screen).contains(sp(18)));

        // The controller is kept, not just the activity, so settings can be paused while the font
        // screen is on top and resumed afterwards.
        ActivityController<SettingActivity> settings = TestSupport.closeAfter(Robolectric.buildActivity(SettingActivity.class).setup());
        TextView label = settings.get().findViewById(R.id.font_text);
        assertEquals("中", label.getText().toString());
        settings.pause();
        FontSettingActivity font = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
        TextView preview = font.findViewById(R.id.font_text);
        assertEquals(sp(18), preview.getTextSize(), 0.01);
        // The preview follows the choice at once, going from 18 sp to 22 sp.
        font.findViewById(R.id.chaoda).performClick();
        assertEquals(sp(22), preview.getTextSize(), 0.01);
        // Confirming stores the key chaoda under font_size and posts FontSettingEvent, which the
        // main feed, still open, must react to.
        font.findViewById(R.id.ok_btn).performClick();
        assertEquals("chaoda", stored(R.string.font_size));
        assertTrue(events.posted.contains(FontSettingEvent.class));
        waitUntil("the page closes", font::isFinishing);
        // The label changes from 中 to 超大 only once settings is resumed after the font screen.
        settings.resume();
        assertEquals("超大", label.getText().toString());
        // Waits until visible titles exist and none is still 18 sp, because rows are redrawn over
        // time; then 22 sp must be among them.
        waitUntil("the feed titles follow", () -> !titleSizes(screen).isEmpty() && !titleSizes(screen).contains(sp(18)));
        assertTrue(titleSizes(screen).contains(sp(22)));
    }

    @Test
    public void settingsShowTheUserOpenTheirPagesAndClearTheCache() throws Exception {
        // logIn returns the user's JSON, and the page must show its m_id with an ID: prefix and
        // its m_nickname.
        JSONObject user = TestSupport.logIn(AccountSupport.newOpenid());
        // A file is placed in bdbk/download so clearing has something to remove. The wait below
        // checks that the whole bdbk folder is gone, not only download.
        File cache = new File(Environment.getExternalStorageDirectory(), "bdbk/download");
        cache.mkdirs();
        new File(cache, "old.apk").createNewFile();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("ID:" + user.getString("m_id"), ((TextView) settings.findViewById(R.id.user_id)).getText().toString());
        assertEquals(user.getString("m_nickname"), ((TextView) settings.findViewById(R.id.nickname)).getText().toString());
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.ver)).getText().toString());

        // Each button must start its own screen, and about passes the address of the about page as
        // the url extra.
        settings.findViewById(R.id.font_btn).performClick();
        assertEquals(FontSettingActivity.class.getName(), started(settings).getComponent().getClassName());
        settings.findViewById(R.id.about_btn).performClick();
        Intent about = started(settings);
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("http://api.newsreader.example/members/static_page/about", about.getStringExtra("url"));

        assertTrue(new File(cache, "old.apk").exists());
        settings.findViewById(R.id.clear_btn).performClick();
        // Deletion can finish after the click returns, so the test polls for the folder to
        // disappear.
        waitUntil("the cache folder is gone", () -> !cache.getParentFile().exists());
    }

    @Test
    public void logoutClearsTheUserAndCloses() throws Exception {
        TestSupport.logIn(AccountSupport.newOpenid());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.loginout).performClick();
        // Joins the six stored user fields into one string, so a single assertion covers all of
        // them and any field still set shows up in the failure.
        assertEquals("", stored(R.string.user_id) + stored(R.string.user_token) + stored(R.string.user_openid)
                + stored(R.string.user_nickname) + stored(R.string.user_logo_url) + stored(R.string.user_gender));
        assertTrue(events.posted.contains(RefreshUserInfoEvent.class) && events.posted.contains(LoginOkRefreshTaskCenterEvent.class));
        // The page is still open right after the click and finishes later, so the test waits for
        // it.
        assertFalse(settings.isFinishing());
        waitUntil("the page closes", settings::isFinishing);
    }

    @Test
    public void notificationsSwitchedOffUnregisterPushAtTheNextStart() {
        // Notifications start switched on. One click turns the switch off and stores the text
        // false under notify_state. The effect shows only at the next start of MainActivity, which
        // must broadcast the unregister action and no register action.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch notify = settings.findViewById(R.id.switch_btn);
        assertTrue(notify.isChecked());
        notify.performClick();
        assertEquals("false", Storage.getString(ctx, "notify_state"));

        AccountSupport.start(MainActivity.class);
        waitUntil("push unregistered", () -> actions().contains(XGPushBaseReceiver.ACTION_UNREGISTER));
        assertFalse(actions().contains(XGPushBaseReceiver.ACTION_REGISTER));
    }

    /**
     * Lists the action of every broadcast the application has sent so far, as Robolectric's shadow
     * application records them.
     */
    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void favouritesPageByFidAndOpenAnArticleAsRead() throws Exception {
        TestSupport.logIn(AccountSupport.newOpenid());
        MyConllectActivity favourites = Robolectric.buildActivity(MyConllectActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.list);
        // The first page must give 11 adapter items before the test scrolls.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 11);
        // Scrolling far past the end asks for the next page. The count then reaches 13, which the
        // wait message gives as 12 favourites plus the footer.
        list.scrollBy(0, 10000);
        waitUntil("the second page: 12 favourites and the footer", () -> list.getAdapter().getItemCount() == 13);
        assertEquals(View.GONE, favourites.findViewById(R.id.nodata_layout).getVisibility());

        // Scrolls back so that row 0 is laid out. findViewHolderForAdapterPosition returns null
        // for rows that are not laid out, hence the wait.
        list.scrollToPosition(0);
        waitUntil("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = started(favourites);
        assertEquals(NewsInfoActivity.class.getName(), open.getComponent().getClassName());
        // Opening a favourite marks it as read: the stored read ids must equal the id extra passed
        // to the article screen.
        assertEquals(open.getStringExtra("id"), stored(R.string.news_islook_ids));
    }

    @Test
    public void favouritesShowNoDataWhenLoggedOut() {
        // No logIn here, so there is no user and nodata_layout is visible right away, with no
        // wait.
        MyConllectActivity favourites = Robolectric.buildActivity(MyConllectActivity.class).setup().get();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.nodata_layout).getVisibility());
    }

    @Test
    public void favouritesThatFailToLoadSaySo() throws Exception {
        TestSupport.logIn(AccountSupport.newOpenid());
        // The server goes down after logIn, so the login succeeds and only the favourites request
        // fails.
        TestSupport.serverDown();
        MyConllectActivity favourites = Robolectric.buildActivity(MyConllectActivity.class).setup().get();
        // pro_layout being hidden marks the end of the failed load; the latest toast must then
        // hold the failure message.
        waitUntil("the failure", () -> favourites.findViewById(R.id.pro_layout).getVisibility() == View.GONE);
        assertEquals("加载失败,请检查网络是否正常!", ShadowToast.getTextOfLatestToast());
    }
}
