/*
 * Drives SearchActivity under Robolectric against the test server: the home screen's search
 * button, the switch between the server's search page in a WebView and the results list, paging of
 * results as the list scrolls, failure toasts with retry, and the page's JavaScript bridge method
 * skip. Each test starts the server before it and closes screens after it. Paging is triggered by
 * scrolling far past the end of the RecyclerView and then waiting on the adapter count. For the
 * query used, the first page holds at least 10 rows, the second brings the total to 13, and after
 * that the list shows its end text.
 */
package com.eldera.bdbk.android.search;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.NewsInfoActivity;
import com.eldera.bdbk.android.ui.SearchActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Search: opened from the home tab, results paged from the server, the search page's own links. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void startServer() {
        TestSupport.server();
    }

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
    }

    @Test
    public void homeSearchButtonOpensSearch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The search button exists only once the home tab's view is inflated, so the click waits
        // for it.
        waitUntil("the home tab", () -> main.findViewById(R.id.search_btn) != null);
        main.findViewById(R.id.search_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // This controller is local, so the activity is destroyed here.
        controller.destroy();
    }

    @Test
    public void searchShowsResultsPagesOnAndOpensAnArticle() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        WebView web = search.findViewById(R.id.webview);
        EditText edit = search.findViewById(R.id.search_edit);
        RecyclerView list = search.findViewById(R.id.search_list);
        // Before any query, the WebView shows the server's search page.
        assertEquals("http://api.newsreader.example/search_view", shadowOf(web).getLastLoadedUrl());

        search.findViewById(R.id.search_btn).performClick();
        // An empty box opens no loading dialog, which shows nothing was sent.
        assertNull("an empty box sends nothing", ShadowDialog.getLatestDialog());

        edit.setText("城市快讯");
        search.findViewById(R.id.search_btn).performClick();
        waitUntil("the first page", () -> list.getVisibility() == View.VISIBLE
                && list.getAdapter().getItemCount() >= 10);
        // Results replace the web page: the list shows and the WebView goes.
        assertEquals(View.GONE, web.getVisibility());

        // Scrolling has no effect until rows are laid out; 100000 px reaches the bottom and asks
        // for the next page.
        waitUntil("the rows laid out", () -> list.getChildCount() > 0);
        list.scrollBy(0, 100000);
        // 13 is the first page plus the second; one more scroll to the bottom shows the end text
        // instead of loading.
        waitUntil("the second page and the end", () -> list.getAdapter().getItemCount() == 13);
        list.scrollBy(0, 100000);
        waitUntil("the end", () -> TestSupport.visibleTexts(list).contains("没有更多数据了!"));

        // Scrolling back gives row 0 a view holder to click.
        list.scrollToPosition(0);
        waitUntil("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), open.getComponent().getClassName());
        // Rows open NewsInfoActivity with an article URL on the news host.
        assertTrue(open.getStringExtra("url").startsWith("http://api.newsapp.example/article/"));

        // Clearing the box on its own switches back to the web page and hides the list.
        edit.setText("");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void keywordsGoWholeAndAFailedSearchOrPageSaysSoAndRetriesTheSamePage() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.search_edit);
        RecyclerView list = search.findViewById(R.id.search_list);
        // The keyword keeps its ampersand; an empty result shows the server matched the whole
        // phrase, since no article names both words.
        edit.setText("地铁&公交");
        search.findViewById(R.id.search_btn).performClick();
        // The loading dialog is taken right after the click, before the reply can close it.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the reply", () -> !loading.isShowing());
        assertEquals("no article names both", 0, list.getAdapter().getItemCount());

        edit.setText("城市快讯");
        // The server goes down between typing and clicking, so this search fails.
        TestSupport.serverDown();
        search.findViewById(R.id.search_btn).performClick();
        waitUntil("the failure", () -> "搜索失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.serverUp();
        // The same click after the server is back retries the search.
        search.findViewById(R.id.search_btn).performClick();
        waitUntil("the first page", () -> list.getChildCount() > 0 && list.getAdapter().getItemCount() > 10);

        TestSupport.serverDown();
        list.scrollBy(0, 100000);
        // A count of 2 means the failed search toast plus the failed page toast.
        waitUntil("the failed page", () -> ShadowToast.shownToastCount() == 2);
        TestSupport.serverUp();
        // Scrolling up and back down asks for the same page again; a total of 13 shows the failed
        // page was retried rather than skipped.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void searchPageSkipOpensOnlyItsOwnHost() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The bridge is found by its registered JavaScript name; skip is called through reflection
        // with access forced on.
        Object bridge = shadowOf((WebView) search.findViewById(R.id.webview)).getJavascriptInterface("buttonListner");
        Method skip = bridge.getClass().getDeclaredMethod("skip", String.class);
        skip.setAccessible(true);

        // A URL on another host starts no activity.
        skip.invoke(bridge, "http://elsewhere.example/page");
        waitUntil("the bridge call", () -> true);
        assertNull(shadowOf(search).getNextStartedActivity());

        // The first skip argument in the search page's HTML, where the quotes are escaped as
        // &#39;.
        Matcher item = Pattern.compile("skip\\(&#39;(.+?)&#39;\\)").matcher(TestSupport.get("http://api.newsreader.example/search_view"));
        assertTrue(item.find());
        skip.invoke(bridge, item.group(1));
        waitUntil("the web page", () -> shadowOf(search).peekNextStartedActivity() != null);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        String url = open.getStringExtra("url");
        // The app drops the {0} marker and appends &token= with the stored token, empty here
        // because no user is logged in.
        assertEquals(item.group(1).replace("{0}", "") + "&token=", url);
        // The built URL must answer 200 from the server.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }
}
