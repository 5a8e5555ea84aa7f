package com.eldera.bdbk.android.article;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.ui.BindPhoneActivity;
import com.eldera.bdbk.android.ui.CommendsActivity;
import com.eldera.bdbk.android.ui.LoginActivity;
import com.eldera.bdbk.android.ui.NewsInfoActivity;
import com.eldera.bdbk.android.view.ScrollBottomScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Comments: opened from the article page, hot and paged newest lists, likes, and writing gated by login and phone. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent in) {
        ActivityController<T> c = Robolectric.buildActivity(type, in).setup();
        opened.add(c);
        return c.get();
    }

    private CommendsActivity comments(String cntId) {
        CommendsActivity a = open(CommendsActivity.class, new Intent().putExtra("cnt_id", cntId));
        waitUntil("the newest comments", () -> rows(a, R.id.new_commend_list) > 0);
        return a;
    }

    private static int rows(CommendsActivity a, int list) {
        ListView view = (ListView) a.findViewById(list);
        return view.getAdapter() == null ? 0 : view.getCount() - view.getFooterViewsCount();
    }

    private static String rowText(CommendsActivity a, int row, int id) {
        ListView list = (ListView) a.findViewById(R.id.new_commend_list);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void articleOpensItsCommentsHotAndNewestPagedAtTheBottom() throws Exception {
        Page.login(false);
        Intent in = new Intent().putExtra("id", "1001").putExtra("url", ArticlePageTest.articleUrl("1001")).putExtra("isNotify", "false");
        NewsInfoActivity article = open(NewsInfoActivity.class, in);
        article.findViewById(R.id.commend_btn).performClick();
        Intent next = shadowOf(article).getNextStartedActivity();
        assertEquals(CommendsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("cnt_id"));

        CommendsActivity a = comments(next.getStringExtra("cnt_id"));
        waitUntil("the hot comments", () -> rows(a, R.id.hot_commend_list) == 10);
        assertEquals(10, rows(a, R.id.new_commend_list));
        ScrollBottomScrollView scroll = (ScrollBottomScrollView) a.findViewById(R.id.scrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        waitUntil("the second page", () -> rows(a, R.id.new_commend_list) > 10);
    }

    @Test
    public void likeAndUnlikeChangeTheCount() throws Exception {
        Page.login(false);
        CommendsActivity a = comments("1013");
        int likes = Integer.parseInt(rowText(a, 0, R.id.like_btn));
        ListView list = (ListView) a.findViewById(R.id.new_commend_list);
        list.getChildAt(0).findViewById(R.id.like_btn).performClick();
        waitUntil("the like", () -> rowText(a, 0, R.id.like_btn).equals(String.valueOf(likes + 1)));
        list.getChildAt(0).findViewById(R.id.like_btn).performClick();
        waitUntil("the unlike", () -> rowText(a, 0, R.id.like_btn).equals(String.valueOf(likes)));
    }

    @Test
    public void writingNeedsLoginThenABoundPhone() throws Exception {
        CommendsActivity a = comments("1013");
        a.findViewById(R.id.edit_commend_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Page.login(false);
        a.findViewById(R.id.edit_commend_btn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("is_bind_phone"));
    }

    @Test
    public void commentAndReplyAreSentAndAnEmptyOneIsNot() throws Exception {
        Page.login(true);
        CommendsActivity a = comments("1013");
        a.findViewById(R.id.edit_commend_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.commend_edit);
        dialog.findViewById(R.id.send_btn).performClick();
        assertTrue(dialog.isShowing());

        String text = "写得好 " + System.nanoTime();
        edit.setText(text);
        dialog.findViewById(R.id.send_btn).performClick();
        waitUntil("the comment", () -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        waitUntil("the new row", () -> rowText(a, 0, R.id.title).equals(text));

        ListView list = (ListView) a.findViewById(R.id.new_commend_list);
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("回复:" + rowText(a, 1, R.id.user_nickname), edit.getHint().toString());
        String reply = "同意 " + System.nanoTime();
        edit.setText(reply);
        dialog.findViewById(R.id.send_btn).performClick();
        waitUntil("the reply", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(Page.get("api/comment/list?page=0&article_id=1013").contains(reply));
    }
}
