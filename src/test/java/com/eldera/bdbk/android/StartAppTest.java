/*
 * Drives a cold start. LoadingActivity is set up and must hand off to MainActivity and finish.
 * MainActivity is then built from that same intent. The test waits until a shown feed list holds
 * more than four items, then checks the two tab labels and prints the screen's texts and the
 * screenshot path.
 */
package com.eldera.bdbk.android;

import static com.eldera.bdbk.android.TestSupport.findAll;
import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldera.bdbk.android.ui.LoadingActivity;
import com.eldera.bdbk.android.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The app starts: the launcher opens the main screen, whose layout is bound, and the home feed
 * fills with articles from the server. Also the README's start command: it prints the texts on
 * the screen and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void launcherOpensMainScreenWithHomeFeed() throws Exception {
        // The replacement server must run before the first screen is set up, because setup already
        // makes the app's requests.
        TestSupport.server();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Robolectric records started activities and does not launch them, so the intent is taken
        // here and used to build the next screen by hand.
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        View screen = main.getWindow().getDecorView();
        // This polls the looper in 100 ms steps and fails after 20 seconds. A count of 0 means no
        // shown list with an adapter yet, so it keeps waiting.
        waitUntil("the home feed", () -> feedCount(screen) > 4);

        List<String> texts = TestSupport.visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("榜单") && texts.contains("推荐"));
        System.out.println("Screen texts: " + texts);
        System.out.println("Screenshot: " + TestSupport.screenshot(screen, "start").getAbsolutePath());
        controller.destroy();
    }

    private static int feedCount(View screen) {
        // The search is depth first over the window and uses the first RecyclerView that is both
        // shown and has an adapter. A hidden tab's list is skipped even if it already holds items.
        for (RecyclerView list : findAll(screen, RecyclerView.class)) {
            if (list.isShown() && list.getAdapter() != null) {
                return list.getAdapter().getItemCount();
            }
        }
        return 0;
    }
}
