/*
 * Drives the comment screen through Robolectric against the test server. Each test opens
 * CommendsActivity with a cnt_id extra, either directly or from the article's comment button, and
 * waits on the main looper until the newest list has rows. It then clicks, scrolls or types, and
 * checks the lists, toasts, dialogs and started screens. The helpers comments, rows and row read
 * the two ListViews. rows leaves footer views out, so a paging footer is never counted as a
 * comment. Tests that check failure call TestSupport.serverDown before the step and serverUp after
 * it.
 */
package com.eldera.bdbk.android.article;

import static com.eldera.bdbk.android.TestSupport.get;
import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.ui.BindPhoneActivity;
import com.eldera.bdbk.android.ui.CommendsActivity;
import com.eldera.bdbk.android.ui.LoginActivity;
import com.eldera.bdbk.android.ui.NewsInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Comments: opened from the article, hot and paged newest lists, likes, and writing gated by login and phone. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends PageTestBase {

    /**
     * Returns only once the newest list holds at least one comment row, so callers can read row 0
     * at once. A screen whose first page fails never passes this wait, so the last test opens its
     * screen with open instead.
     */
    private CommendsActivity comments(Intent in) {
        CommendsActivity a = open(CommendsActivity.class, in);
        waitUntil("the newest comments", () -> rows(a, R.id.new_commend_list) > 0);
        return a;
    }

    private static int rows(CommendsActivity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        // Zero while no adapter is set. Otherwise it is the adapter count minus the footers: 10
        // comments plus a paging footer give getCount 11 and a result of 10.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
    }

    private static TextView row(CommendsActivity a, int row, int id) {
        // getChildAt indexes the views currently laid out, not adapter positions. A row that is
        // not laid out gives a null child, and the findViewById call then throws.
        return (TextView) ((ListView) a.findViewById(R.id.new_commend_list)).getChildAt(row).findViewById(id);
    }

    @Test
    public void articleOpensItsCommentsHotAndNewestPagedAtTheBottom() throws Exception {
        login(false);
        NewsInfoActivity article = open(NewsInfoActivity.class, ArticlePageTest.article("1001"));
        article.findViewById(R.id.commend_btn).performClick();
        Intent next = shadowOf(article).getNextStartedActivity();
        assertEquals(CommendsActivity.class.getName(), next.getComponent().getClassName());
        // The article id 1001 travels as the cnt_id extra that the comment screen reads.
        assertEquals("1001", next.getStringExtra("cnt_id"));

        CommendsActivity a = comments(next);
        // For article 1001 the test expects a full hot list of 10 and a first newest page of 10.
        waitUntil("the hot comments", () -> rows(a, R.id.hot_commend_list) == 10);
        assertEquals(10, rows(a, R.id.new_commend_list));
        ScrollView scroll = (ScrollView) a.findViewById(R.id.scrollview);
        // Scrolling to the measured height of the scroll view's content reaches the bottom and
        // asks for the next page. The wait passes once more than 10 rows show.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        waitUntil("the second page", () -> rows(a, R.id.new_commend_list) > 10);
    }

    @Test
    public void likeAndUnlikeChangeTheCount() throws Exception {
        login(false);
        CommendsActivity a = comments(new Intent().putExtra("cnt_id", "1013"));
        // The starting count comes from the button text, so the test holds for whatever count the
        // server has for the first comment of article 1013.
        int likes = Integer.parseInt(row(a, 0, R.id.like_btn).getText().toString());
        row(a, 0, R.id.like_btn).performClick();
        // Each click toggles the like. The first click raises the count by one and the second
        // returns it to the start, e.g. 4, then 5, then 4.
        waitUntil("the like", () -> row(a, 0, R.id.like_btn).getText().toString().equals("" + (likes + 1)));
        row(a, 0, R.id.like_btn).performClick();
        waitUntil("the unlike", () -> row(a, 0, R.id.like_btn).getText().toString().equals("" + likes));
    }

    @Test
    public void writingNeedsLoginThenABoundPhone() throws Exception {
        // There is no login yet, so the first click on the write button must open the login
        // screen.
        CommendsActivity a = comments(new Intent().putExtra("cnt_id", "1013"));
        a.findViewById(R.id.edit_commend_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(a));
        // login(false) stores user_phone as false, so the second click leads to phone binding with
        // is_bind_phone "true" rather than to the editor.
        login(false);
        a.findViewById(R.id.edit_commend_btn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("is_bind_phone"));
    }

    @Test
    public void commentAndReplyAreSentAndAnEmptyOneIsNot() throws Exception {
        // login(true) stores a bound phone, so the write button opens the comment dialog.
        login(true);
        CommendsActivity a = comments(new Intent().putExtra("cnt_id", "1013"));
        a.findViewById(R.id.edit_commend_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.commend_edit);
        // Sending empty text keeps the dialog open and shows no toast; the later wait for exactly
        // one toast relies on that.
        dialog.findViewById(R.id.send_btn).performClick();
        assertTrue(dialog.isShowing());

        // System.nanoTime makes the text unique per run, so the server lookup below finds this
        // comment. The ampersand and hash test that the text reaches the server unchanged.
        String comment = "写得好 & 赞同 #" + System.nanoTime();
        edit.setText(comment);
        dialog.findViewById(R.id.send_btn).performClick();
        waitUntil("the comment", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The new comment appears as row 0, newest first.
        waitUntil("the new row", () -> row(a, 0, R.id.title).getText().toString().equals(comment));

        ListView list = (ListView) a.findViewById(R.id.new_commend_list);
        // Clicking a row turns the same dialog into a reply to that row's author, shown in the
        // hint as 回复: plus the nickname.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("回复:" + row(a, 0, R.id.user_nickname).getText(), edit.getHint().toString());
        String reply = "同意 " + System.nanoTime();
        edit.setText(reply);
        dialog.findViewById(R.id.send_btn).performClick();
        waitUntil("the reply", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        // Reads page 0 of article 1013 straight from the server. The newest comment's comm_cont
        // and its first child's comm_cont must equal what was typed.
        JSONObject posted = new JSONObject(get("api/comment/list?page=0&article_id=1013")).getJSONObject("data").getJSONArray("data_list").getJSONObject(0);
        assertEquals(comment, posted.getString("comm_cont"));
        assertEquals(reply, posted.getJSONArray("child").getJSONObject(0).getString("comm_cont"));

        row(a, 0, R.id.like_btn).performClick();
        // The fresh comment starts with no likes, so one like shows 1.
        waitUntil("the like", () -> row(a, 0, R.id.like_btn).getText().toString().equals("1"));
    }

    @Test
    public void theFooterIsNoRowAndAFailedLikeOrPageLeavesTheListWorking() throws Exception {
        login(true);
        CommendsActivity a = comments(new Intent().putExtra("cnt_id", "1001"));
        // Child 10 is the footer below the ten comments of the first page.
        View footer = ((ListView) a.findViewById(R.id.new_commend_list)).getChildAt(10);
        // A real tap at the footer's centre, sent to the list as down and up events, lets the
        // list's own hit testing decide. The test then expects no comment dialog.
        float x = footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
        ((View) footer.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) footer.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs delayed click handling before checking that no dialog was created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());

        TestSupport.serverDown();
        // With the server down the like request fails, and the dialog shown for it must be closed
        // afterwards.
        row(a, 0, R.id.like_btn).performClick();
        waitUntil("the failed like", () -> !ShadowDialog.getLatestDialog().isShowing());
        ScrollView scroll = (ScrollView) a.findViewById(R.id.scrollview);
        int bottom = scroll.getChildAt(0).getMeasuredHeight();
        scroll.scrollTo(0, bottom);
        // The first scroll to the bottom asks for page 1 while the server is down, and the sleep
        // lets that request fail.
        Thread.sleep(500);
        TestSupport.serverUp();
        // Delivers the failure on the main looper. The scroll back up and down then asks for page
        // 1 again.
        shadowOf(Looper.getMainLooper()).idle();
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, bottom);
        JSONObject second = new JSONObject(get("api/comment/list?page=1&article_id=1001")).getJSONObject("data").getJSONArray("data_list").getJSONObject(0);
        waitUntil("the second page", () -> rows(a, R.id.new_commend_list) > 10);
        // Row 10 must hold the first comment of the server's page 1, right after the first page.
        assertEquals(second.getString("comm_cont"), row(a, 10, R.id.title).getText().toString());
    }

    @Test
    public void aCommentShowsWhenTheNewestListFailed() throws Exception {
        login(true);
        TestSupport.serverDown();
        // Uses open rather than comments, because the newest list stays empty when its first load
        // fails.
        CommendsActivity a = open(CommendsActivity.class, new Intent().putExtra("cnt_id", "1013"));
        Thread.sleep(500);
        TestSupport.serverUp();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.edit_commend_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.commend_edit)).setText("第一条");
        dialog.findViewById(R.id.send_btn).performClick();
        // The posted comment becomes the only row, so the list works again after a failed first
        // load.
        waitUntil("the new row", () -> rows(a, R.id.new_commend_list) == 1);
        assertEquals("第一条", row(a, 0, R.id.title).getText().toString());
    }
}
