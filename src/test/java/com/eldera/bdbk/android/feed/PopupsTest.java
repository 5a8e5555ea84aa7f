/*
 * Drives the home feed of MainActivity under Robolectric and checks its pop-ups: the campaign
 * dialog and floating icon, which open web pages carrying the user's token, and the new-user red
 * packet, which closes to an icon and can be reopened by a tap or an event. Each test starts the
 * main screen through the helpers statically imported from Feed. packet() finds the ActiveDialog
 * among the shown dialogs, and opened() reads the url extra of the next started activity. The
 * campaign test edits the server's live config object and puts its top-level entries back in a
 * finally block.
 */
package com.eldera.bdbk.android.feed;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static com.eldera.bdbk.android.feed.Feed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.event.GetIndexActiveEvent;
import com.eldera.bdbk.android.event.ShowFirstHongBaoEvent;
import com.eldera.bdbk.android.fragment.List2Fragment;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.view.ActiveDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home feed's pop-ups: the campaign dialog and icon, and the new-user red packet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PopupsTest {

    @After
    public void close() {
        // Called after every test, so the dialogs scanned by packet() in the next test do not
        // include ones left from this one.
        TestSupport.closeScreens();
    }

    @Test
    public void campaignDialogAndIconOpenTheirPagesOncePerDuration() {
        // The config object is the one the server answers with, so edits below change what the app
        // receives; the deep copy keeps the original for the finally block.
        JsonObject active = TestSupport.server().config("app_index_active.json");
        JsonObject saved = active.deepCopy();
        try {
            // Setting big.state to true is what makes the large campaign dialog appear next to the
            // icon.
            active.getAsJsonObject("big").addProperty("state", true);
            // The user id and token are stored before the screen starts, so both opened URLs end
            // in token=T101.
            Storage.saveString(app(), "user_id", "101");
            Storage.saveString(app(), "user_token", "T101");
            MainActivity main = startMain();
            List2Fragment feed = waitFor(main, List2Fragment.class);
            waitUntil("campaign", () -> packet() != null && view(feed, R.id.active_layout).isShown());
            Dialog big = packet();
            // A tap on the dialog's image both dismisses it and opens the task page, which the
            // next two asserts check in that order.
            big.findViewById(R.id.active_image).performClick();
            assertFalse(big.isShowing());
            assertEquals("http://api.newsapp.example/members/tasks/task29?token=T101", opened(main));
            view(feed, R.id.active_image).performClick();
            assertEquals("http://api.newsapp.example/static/zhuanqian.html?token=T101", opened(main));
            // Tapping the icon stores a time under index_active_small_time, so a non-empty value
            // shows the icon's pause was recorded.
            assertFalse(Storage.getString(app(), "index_active_small_time").isEmpty());

            // asked again (as after a login): the icon has no pause now, the dialog shown a moment ago stays away
            active.getAsJsonObject("small").addProperty("duration", 0);
            // With duration 0 the icon hides on the new request and shows again at once, while the
            // big dialog is still held back by the time it was last shown.
            EventBus.getDefault().post(new GetIndexActiveEvent(1));
            assertFalse(view(feed, R.id.active_layout).isShown());
            waitUntil("icon again", () -> view(feed, R.id.active_layout).isShown());
            assertFalse(big.isShowing());
        } finally {
            // Each top-level entry of the copy replaces the live one, undoing the edits to "big"
            // and "small" even if an assert failed.
            for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
                active.add(e.getKey(), e.getValue());
            }
        }
    }

    @Test
    public void newUserRedPacketClosesToAnIconAndOpensTheTaskPage() {
        // No user is stored here, so the pop-up is the new-user red packet rather than the
        // campaign dialog.
        MainActivity main = startMain();
        List2Fragment feed = waitFor(main, List2Fragment.class);
        Dialog packet = packet();
        assertTrue(packet.isShowing());
        // Closing turns the packet into the feed icon; tapping the icon reopens the same dialog
        // and hides the icon again.
        packet.findViewById(R.id.active_close_btn).performClick();
        assertFalse(packet.isShowing());
        assertTrue(view(feed, R.id.active_layout).isShown());
        view(feed, R.id.active_image).performClick();
        assertTrue(packet.isShowing());
        assertFalse(view(feed, R.id.active_layout).isShown());
        packet.findViewById(R.id.active_close_btn).performClick();
        // After a second close, this event alone brings the same dialog back.
        EventBus.getDefault().post(new ShowFirstHongBaoEvent());
        assertTrue(packet.isShowing());

        // Opening sets first_hongbao_cash, closes the dialog, then opens the task page with no
        // token because no user is stored.
        packet.findViewById(R.id.open_btn).performClick();
        assertTrue(Storage.getBoolean(app(), "first_hongbao_cash"));
        waitUntil("packet opened", () -> !packet.isShowing());
        assertEquals("http://api.appserver.example/members/tasks/task29", opened(main));
    }

    @Test
    public void aRedPacketOpenedAfterLoginIsPaidToTheUser() throws Exception {
        MainActivity main = startMain();
        waitFor(main, List2Fragment.class);
        // logIn returns the new user's m_token, which makes the task page URL; the page must show
        // the unclaimed state before the packet is opened.
        String redPacket = "members/tasks/task29?token=" + TestSupport.logIn("feed-" + System.nanoTime()).getString("m_token");
        assertTrue(TestSupport.get(redPacket).contains("待领取"));
        packet().findViewById(R.id.open_btn).performClick();
        waitUntil("packet opened", () -> !packet().isShowing());
        // For a logged-in user, opening the packet starts no page; the server is polled instead
        // until it reports the packet as paid.
        assertNull(shadowOf(main).getNextStartedActivity());
        waitUntil("paid", () -> TestSupport.get(redPacket).contains("已领取新人红包"));
    }

    /** The pop-up (campaign dialog or red packet) of the feed, or null. */
    private static ActiveDialog packet() {
        // The first ActiveDialog found among Robolectric's shown dialogs; returning null lets
        // waitUntil keep polling until one appears.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ActiveDialog) {
                return (ActiveDialog) d;
            }
        }
        return null;
    }

    private static String opened(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so each call checks a newer start;
        // with none started, the next line throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }
}
