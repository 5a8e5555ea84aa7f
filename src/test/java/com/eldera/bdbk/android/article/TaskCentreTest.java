/*
 * Tests the main screen's task centre tab, a WebViewFragment holding a web view, and web pages
 * opened over the main screen. The tests call their buttonListner bridge methods through
 * PageTestBase.call and check what MainActivity shows or starts. openMainScreen logs in before
 * opening MainActivity, so the tab's URL carries a token, and waits until the fragment's view
 * exists. UserRefreshes stays registered on the default EventBus for only one test and is
 * unregistered in finally.
 */
package com.eldera.bdbk.android.article;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.event.LoginOkRefreshTaskCenterEvent;
import com.eldera.bdbk.android.event.RefreshUserInfoEvent;
import com.eldera.bdbk.android.fragment.WebViewFragment;
import com.eldera.bdbk.android.ui.LoginActivity;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.eldera.bdbk.android.view.YqmDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The task centre tab, and web pages over the main screen: their bridge calls reach MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class TaskCentreTest extends PageTestBase {

    /**
     * This is the task centre URL without its token; tests append token() to get the URL they
     * expect.
     */
    private static final String TASK_CENTRE = "http://api.newsapp.example/members/task/task_center?&token=";
    private MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        login(false);
        main = open(MainActivity.class, new Intent());
        // taskCentre returns null until a WebViewFragment has a view, and the tests read that view
        // at once.
        waitUntil("the task centre tab", () -> taskCentre() != null);
    }

    private View taskCentre() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment && f.getView() != null) {
                // Only fragments with a created view count, and the first match wins.
                return f.getView().findViewById(R.id.webview);
            }
        }
        return null;
    }

    private void waitForCountdown() {
        // After set_task_center_time with 5, tab 3's label counts down. The pattern accepts 00:00
        // through 00:06, so the check passes wherever the countdown stands when it is read.
        waitUntil("the countdown on tab 3", () -> text(main, R.id.tab3_text).matches("00:0[0-6]"));
    }

    /** Counts the RefreshUserInfoEvents posted. */
    public static class UserRefreshes {
        int count;

        @Subscribe
        public void onEvent(RefreshUserInfoEvent event) {
            // Incremented once for each RefreshUserInfoEvent posted while this object is
            // registered.
            count++;
        }
    }

    @Test
    public void taskCentreLoadsWithTheTokenAndItsPageReachesTheMainScreen() throws Exception {
        View web = taskCentre();
        // The tab loaded the task centre URL with the current token appended.
        assertEquals(TASK_CENTRE + token(), shadowOf(web(web)).getLastLoadedUrl());
        Object js = bridge(web);
        call(js, "bindYqm");
        assertTrue(ShadowDialog.getLatestDialog() instanceof YqmDialog);
        call(js, "set_task_center_time", 5);
        waitForCountdown();
        call(js, "show_tishi", "今日还可阅读20篇文章领金币");
        PopupWindow tip = shadowOf(ctx).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("今日还可阅读20篇文章领金币", ((TextView) tip.getContentView().findViewById(R.id.message)).getText().toString());

        // {0} in a URL on the app's host is replaced by the token.
        call(js, "skip", "规则", PAGE + "?token={0}");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PAGE + "?token=" + token(), next.getStringExtra("url"));
        call(js, "login");
        assertEquals(LoginActivity.class.getName(), nextScreen(main));

        // A fresh login changes the token. The LoginOkRefreshTaskCenterEvent makes the tab reload,
        // so the last loaded URL ends in the new token.
        login(false);
        EventBus.getDefault().post(new LoginOkRefreshTaskCenterEvent());
        assertEquals(TASK_CENTRE + token(), shadowOf(web(web)).getLastLoadedUrl());
    }

    @Test
    public void webPageOverTheMainScreenSelectsHomeAndRefreshesTheUserOnClose() {
        // Tab 3 is selected first, so skipMain's switch to tab 1 can be seen.
        main.findViewById(R.id.btn3).performClick();
        assertTrue(main.findViewById(R.id.tab_layout_btn3).isSelected());
        WebViewActivity page = page();
        Object js = js(page);
        call(js, "skipMain");
        assertTrue(main.findViewById(R.id.tab_layout_btn1).isSelected());

        UserRefreshes refreshes = new UserRefreshes();
        EventBus.getDefault().register(refreshes);
        try {
            // refresh_user_info posts one event, and closing the page posts one more, giving 2.
            call(js, "refresh_user_info");
            assertEquals(1, refreshes.count);
            page.findViewById(R.id.close_btn).performClick();
            assertTrue(page.isFinishing());
            assertEquals(2, refreshes.count);
        } finally {
            EventBus.getDefault().unregister(refreshes);
        }
    }
}
