/*
 * Checks the board tab in Robolectric against the test server: after the home list is built, the
 * second bottom button brings up BangDanList2Fragment, whose rows are paged to the end and
 * compared, ads removed, with the board entries in the server's data file. Rows are read through
 * Feed's static helpers as comma-joined ids with "AD" for ad rows, so whole lists compare as
 * strings. The first test then opens a row and toggles the local and national buttons on
 * BangDanFragment. The second recreates the activity and counts the board's child fragments.
 */
package com.eldera.bdbk.android.feed;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static com.eldera.bdbk.android.feed.Feed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.fragment.BangDanFragment;
import com.eldera.bdbk.android.fragment.BangDanList2Fragment;
import com.eldera.bdbk.android.fragment.List2Fragment;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.NewsInfoActivity;
import com.eldera.bdbk.android.utils.Storage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The board tab: the 24-hour hot list, national or local. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BoardTest {

    @After
    public void close() {
        TestSupport.closeScreens();
    }

    @Test
    public void hotBoardPagesSwitchesToLocalAndOpensArticles() throws Exception {
        MainActivity main = startMain();
        // The home tab's list must exist before btn2 is clicked, or the board fragment is looked
        // up before the main screen has built its tabs.
        waitFor(main, List2Fragment.class);
        main.findViewById(R.id.btn2).performClick();
        // More than 12 items must be loaded, so indexes 2 and 6 below exist.
        RecyclerView list = waitForRows(main, BangDanList2Fragment.class, 12);
        String[] rows = rows(list).split(",");
        // Ads sit after the second and the fifth article, for example "a,b,AD,c,d,e,AD,f".
        assertEquals("AD", rows[2]);
        assertEquals("AD", rows[6]);
        // Pages at most four times and stops as soon as the footer shows the end-of-data text.
        // Each wait ends when the count changes or that footer appears, so a last scroll that adds
        // nothing still ends the wait.
        for (int i = 0; i < 4 && !footer(list).equals("没有更多数据了!"); i++) {
            int before = list.getAdapter().getItemCount();
            scrollToEnd(list);
            waitUntil("more", () -> list.getAdapter().getItemCount() != before || footer(list).equals("没有更多数据了!"));
        }
        // Dropping every "AD," leaves only article ids, which must equal the national board
        // (cnt_type "0") in server order.
        assertEquals(board("0"), rows(list).replace("AD,", ""));

        // Row 0 was scrolled out of view by paging, and holder() waits until it is laid out again.
        list.scrollToPosition(0);
        holder(list, 0).itemView.performClick();
        // Robolectric records the started intent instead of launching the activity, so its extras
        // can be read here.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("true", open.getStringExtra("isBangDan"));
        assertEquals(rows[0], open.getStringExtra("id"));
        // Opening one article leaves exactly its id in the read-ids entry.
        assertEquals(rows[0], Storage.getString(app(), "news_islook_ids"));

        // fragment() searches child fragment managers too, because BangDanFragment sits inside the
        // main screen's fragments.
        BangDanFragment board = fragment(main.getSupportFragmentManager(), BangDanFragment.class);
        view(board, R.id.city_btn).performClick();
        assertTrue(view(board, R.id.city_btn).isSelected());
        assertFalse(view(board, R.id.country_btn).isSelected());
        String local = board("1");
        // The same RecyclerView instance is polled, so the local board replaces the rows in place.
        waitUntil("local board", () -> rows(list).replace("AD,", "").equals(local));
        view(board, R.id.country_btn).performClick();
        assertTrue(view(board, R.id.country_btn).isSelected());
        // Only the start is compared: the first two national ids and the ad at index 2, as seen on
        // the first load.
        waitUntil("national board again", () -> rows(list).startsWith(rows[0] + "," + rows[1] + ",AD"));
    }

    @Test
    public void aRecreatedBoardKeepsOneList() {
        TestSupport.server();
        // Built by hand rather than through startMain so the controller is kept for recreate().
        ActivityController<MainActivity> controller = TestSupport.closeAfter(Robolectric.buildActivity(MainActivity.class).setup());
        waitFor(controller.get(), List2Fragment.class);
        controller.get().findViewById(R.id.btn2).performClick();
        waitForRows(controller.get(), BangDanList2Fragment.class, 12);
        // recreate() destroys the activity and builds a new one from its saved state, so the board
        // fragment is restored instead of newly added.
        controller.recreate();
        BangDanFragment board = fragment(controller.get().getSupportFragmentManager(), BangDanFragment.class);
        waitUntil("board list", () -> board.getChildFragmentManager().getFragments().size() > 0);
        // A restored list plus a freshly added one would make this 2.
        assertEquals(1, board.getChildFragmentManager().getFragments().size());
    }

    /** The ids of the server's hot_type 1 board for a cnt_type, in order. */
    private static String board(String cntType) throws Exception {
        // Builds the same comma-joined form that rows() gives once "AD," is removed. For example,
        // board entries (cnt_type "0", hot_type 1, cnt_id "5"), (cnt_type "1", hot_type 1, cnt_id
        // "6") and (cnt_type "0", hot_type 1, cnt_id "8") give "5,8" for "0". If nothing matches,
        // the result is "".
        StringBuilder ids = new StringBuilder();
        try (InputStreamReader in = new InputStreamReader(BoardTest.class.getResourceAsStream("/stubserver/data.json"), "UTF-8")) {
            for (JsonElement e : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("board")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("cnt_type").getAsString().equals(cntType) && b.get("hot_type").getAsInt() == 1) {
                    // A comma goes only before the second and later ids.
                    ids.append(ids.length() > 0 ? "," : "").append(b.get("cnt_id").getAsString());
                }
            }
        }
        return ids.toString();
    }
}
