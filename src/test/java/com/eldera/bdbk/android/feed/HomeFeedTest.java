/*
 * Exercises the home tab in Robolectric against the test server: category tabs and their daily
 * cache, the tab manager, the recommend feed (List2Fragment) and category feeds (List3Fragment)
 * with their ads, paging, refresh, read state, failure and late replies. Most tests seed Storage
 * before startMain so that cursors, caches or tabs are already set when the screen starts, then
 * poll with waitUntil. Rows are read as comma-joined ids with "AD" for ad rows. startFromCache,
 * saveCache, titleColour and shownPage are shared setup and lookup helpers, and each test ends
 * with closeScreens.
 */
package com.eldera.bdbk.android.feed;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static com.eldera.bdbk.android.feed.Feed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.adapter.NewsAdapter;
import com.eldera.bdbk.android.bean.NewsModel;
import com.eldera.bdbk.android.fragment.IndexFragment;
import com.eldera.bdbk.android.fragment.List2Fragment;
import com.eldera.bdbk.android.fragment.List3Fragment;
import com.eldera.bdbk.android.mvp.presenter.NewListPresenter;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.NewsInfoActivity;
import com.eldera.bdbk.android.ui.TabManagerActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.view.ListHeaderLayout;
import com.qq.e.ads.nativ.NativeExpressAD;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home tab: category tabs, the tab manager, the recommend and category feeds, opening a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFeedTest {

    @After
    public void close() {
        TestSupport.closeScreens();
    }

    @Test
    public void categoryTabsComeFromTheServerAndAreCachedForTheDay() {
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        // The server's tab list has eight channels, with ids 0 to 7 in order.
        waitUntil("8 tabs", () -> tabs.getTabCount() == 8);
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("汽车", tabs.getTabAt(7).getText());
        // Goes from the tab strip's container to the first tab view. The tab's width must equal
        // that of its child 1, its text.
        ViewGroup firstTab = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        assertEquals(firstTab.getChildAt(1).getWidth(), firstTab.getLayoutParams().width); // its text's width
        // Ids are stored comma-joined with no trailing comma when they come from the server.
        assertEquals("0,1,2,3,4,5,6,7", Storage.getString(app(), "tab_ids_str"));
        ViewPager pager = main.findViewById(R.id.vp_content);
        IndexFragment index = fragment(main.getSupportFragmentManager(), IndexFragment.class);
        waitUntil("pages", () -> index.getChildFragmentManager().getFragments().size() == 8);
        // Page 0 is the recommend list; every other page is a List3Fragment whose type_id argument
        // is its tab id, so page 5 carries "5".
        assertTrue(shownPage(index) instanceof List2Fragment);
        pager.setCurrentItem(5);
        assertTrue(shownPage(index) instanceof List3Fragment);
        assertEquals("5", shownPage(index).getArguments().getString("type_id"));

        // a later start the same day takes the tabs from the cache
        Storage.saveString(app(), "tab_str", "推荐,科技");
        // Today's date key from the first start is still set, so these two entries replace what
        // the next start shows.
        Storage.saveString(app(), "tab_ids_str", "0,2");
        TabLayout cached = startMain().findViewById(R.id.tl_tab);
        waitUntil("cached tabs", () -> cached.getTabCount() > 0);
        assertEquals(2, cached.getTabCount());
        assertEquals("科技", cached.getTabAt(1).getText());

        // the next day the cache is fetched again
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        Storage.savaLong(app(), "tab_str_date" + yesterday, System.currentTimeMillis());
        Storage.savaLong(app(), "tab_str_date" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0);
        TabLayout fetched = startMain().findViewById(R.id.tl_tab);
        waitUntil("fetched tabs", () -> fetched.getTabCount() == 8);
    }

    @Test
    public void tabManagerRemovesAddsAndLocatesChannels() {
        MainActivity main = startMain();
        // Waiting for home rows ensures the tab list is built before the tab manager is opened.
        waitForRows(main, List2Fragment.class, 4);
        main.findViewById(R.id.edit_tab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TabManagerActivity.class.getName(), intent.getComponent().getClassName());
        // The manager is built from the recorded intent so it gets the same extras the main screen
        // sent.
        TabManagerActivity manager = TestSupport.closeAfter(Robolectric.buildActivity(TabManagerActivity.class, intent).setup()).get();
        GridView mine = manager.findViewById(R.id.my_grid);
        GridView more = manager.findViewById(R.id.more_grid);
        assertEquals(8, mine.getAdapter().getCount());

        // A long click on position 0 leaves it in place. One on position 2, id 2, moves it to the
        // other grid, so the count goes from 8 to 7.
        mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0); // 推荐 stays
        mine.getOnItemLongClickListener().onItemLongClick(mine, null, 2, 2); // 科技 goes to more
        assertEquals(7, mine.getAdapter().getCount());
        waitUntil("more channels", () -> more.getAdapter().getCount() == 1);
        // Clicking it in the other grid appends it as the eighth of mine, giving the order
        // 0,1,3,4,5,6,7,2. Clicking that position 7 then finishes the manager.
        more.performItemClick(null, 0, 0); // and comes back last
        mine.performItemClick(null, 7, 7);
        assertTrue(manager.isFinishing());

        // The manager's saved ids end with a comma, unlike the server-built string.
        waitUntil("tabs rebuilt", () -> Storage.getString(app(), "tab_ids_str").equals("0,1,3,4,5,6,7,2,"));
        assertEquals("推荐,热点,财经,体育,娱乐,健康,汽车,科技", Storage.getString(app(), "tab_str"));
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        assertEquals("科技", tabs.getTabAt(7).getText());
        ViewPager pager = main.findViewById(R.id.vp_content);
        // The pager moves to the clicked channel, now at index 7.
        assertEquals(7, pager.getCurrentItem());
        IndexFragment index = fragment(main.getSupportFragmentManager(), IndexFragment.class);
        assertEquals("2", shownPage(index).getArguments().getString("type_id"));
        pager.setCurrentItem(2);
        // Page 2 now holds type 3, because type 2 moved to the end.
        assertEquals("3", shownPage(index).getArguments().getString("type_id"));
    }

    @Test
    public void recommendFeedShowsTheCacheThenPrependsFreshArticlesWithAds() {
        MainActivity main = startFromCache();
        List2Fragment feed = fragment(main.getSupportFragmentManager(), List2Fragment.class);
        // 10 fresh articles, 8 cached ones and 4 ad rows: two in the fresh part and two in the
        // cached part.
        waitUntil("ads", () -> rows(list(feed)).split(",").length == 10 + 8 + 4);
        String[] rows = rows(list(feed)).split(",");
        assertEquals("AD", rows[2]);
        assertEquals("AD", rows[6]);
        // Fresh ids begin with "10" and come before the cached 900 to 907.
        assertTrue(rows[0].startsWith("10"));
        assertTrue(rows(list(feed)).endsWith("900,901,AD,902,903,904,AD,905,906,907"));
        // the cursors and the fresh batch are stored
        assertTrue(Storage.getInt(app(), "hot_id") >= 1001);
        // The fresh batch is written to the recommend cache under native_data, which then holds
        // the first fresh id.
        waitUntil("native_data", () -> Storage.getString(app(), "native_data").contains(rows[0]));
        String ids = Storage.getString(app(), "tab_ids_str");
        int cursors = 0;
        for (String id : ids.split(",")) {
            // Counts the tab ids whose page cursor is set; an unset one reads as empty.
            cursors += Storage.getString(app(), "type_page_ids_" + id).isEmpty() ? 0 : 1;
        }
        assertEquals(5, cursors);
    }

    @Test
    public void aRefreshWithNothingNewSaysSo() {
        // A cursor of "99" for every type 1 to 7, with no cache, makes the first fetch bring
        // nothing new, which the banner reports.
        for (int id = 1; id <= 7; id++) {
            Storage.saveString(app(), "type_page_ids_" + id, "99");
        }
        MainActivity main = startMain();
        List2Fragment feed = waitFor(main, List2Fragment.class);
        TextView banner = (TextView) view(feed, R.id.refresh_message_text);
        waitUntil("banner", () -> banner.isShown() && banner.getText().toString().equals("暂无最新文章"));
    }

    @Test
    public void withNoAdsTheCacheIsStillRefreshedAndAnEmptyAnswerKeepsIt() {
        for (int id = 1; id <= 7; id++) {
            Storage.saveString(app(), "type_page_ids_" + id, "99");
        }
        saveCache("native_data");
        // The flag is static, so it is reset in finally to keep a failed wait from turning ads off
        // in later tests.
        NativeExpressAD.noFill = true;
        try {
            TextView banner = (TextView) view(waitFor(startMain(), List2Fragment.class), R.id.refresh_message_text);
            waitUntil("banner", () -> banner.isShown() && banner.getText().toString().equals("暂无最新文章"));
        } finally {
            NativeExpressAD.noFill = false;
        }
        AtomicBoolean saved = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in the order given, so once this task has run,
        // the list's earlier background tasks are done.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> saved.set(true)); // after the list's own tasks
        waitUntil("saved", saved::get);
        // The quotes match the id "907" exactly. Its presence shows the cached rows were kept, not
        // cleared by the empty answer.
        assertTrue(Storage.getString(app(), "native_data").contains("\"907\""));
    }

    @Test
    public void aFirstTabOtherThanRecommendKeepsToItsOwnCache() {
        Storage.saveString(app(), "tab_str", "热点,科技");
        Storage.saveString(app(), "tab_ids_str", "1,2");
        // Today's date key makes the two cached tabs be used, so the first page is type 1 rather
        // than recommend.
        Storage.savaLong(app(), "tab_str_date" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), System.currentTimeMillis());
        saveCache("native_data");
        MainActivity main = startMain();
        List2Fragment hot = waitFor(main, List2Fragment.class);
        ViewPager pager = main.findViewById(R.id.vp_content);
        pager.setCurrentItem(1);
        // Swiping away and back makes the page load again.
        pager.setCurrentItem(0);
        waitUntil("热点 rows", () -> list(hot).getAdapter().getItemCount() > 4);
        // No 900-series id may appear, so the recommend cache in native_data is not shown on
        // another first tab.
        assertFalse(rows(list(hot)).contains("900"));
    }

    @Test
    public void recommendTypesKeepIdsEndingInZero() {
        Storage.saveString(app(), "tab_ids_str", "0,10,20,3");
        // For tab ids "0,10,20,3", getType drops "0" but keeps "10" and "20", which also end in
        // zero. Sets compare the result without regard to order.
        List<String> types = Arrays.asList(new NewListPresenter(app(), null).getType(app()));
        assertEquals(new HashSet<>(Arrays.asList("10", "20", "3")), new HashSet<>(types));
    }

    @Test
    public void aRowWithoutAReadCountShowsNoneFromTheRowBefore() {
        NewsAdapter adapter = new NewsAdapter(app(), false);
        List<Object> items = new ArrayList<>();
        for (String count : new String[]{"7", "null"}) {
            NewsModel n = new NewsModel();
            // Both rows have the same images value, so one holder made for row 0's view type can
            // be bound to both.
            n.setImages("a,b,c");
            n.setLookNum(count);
            items.add(n);
        }
        adapter.update(items);
        RecyclerView parent = new RecyclerView(app());
        parent.setLayoutManager(new LinearLayoutManager(app()));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        // Rebinding the holder from the row with "7" to the row with "null" must clear the count,
        // not leave "7".
        adapter.onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.look_num)).getText().toString());
    }

    @Test
    public void scrollingLoadsMoreUntilTheEnd() {
        MainActivity main = startMain();
        RecyclerView list = waitForRows(main, List2Fragment.class, 10);
        // Up to eight pages are loaded, stopping early once the end footer is shown.
        for (int i = 0; i < 8 && !footer(list).equals("没有更多数据了!"); i++) {
            int before = list.getAdapter().getItemCount();
            scrollToEnd(list);
            waitUntil("more rows", () -> list.getAdapter().getItemCount() != before || footer(list).equals("没有更多数据了!"));
        }
        assertEquals("没有更多数据了!", footer(list));
        // the cursors move on: no article comes twice
        List<String> rows = Arrays.asList(rows(list).replace("AD,", "").split(","));
        // With ads removed, a duplicate id would make the set smaller than the list.
        assertEquals(rows.size(), new HashSet<>(rows).size());
    }

    @Test
    public void pullDownAndTheRefreshButtonRefreshTheFeed() {
        MainActivity main = startFromCache();
        List2Fragment feed = fragment(main.getSupportFragmentManager(), List2Fragment.class);
        RecyclerView list = list(feed);
        TextView banner = (TextView) view(feed, R.id.refresh_message_text);
        // The first batch's banner must be hidden first, or it would satisfy the wait below before
        // the pull.
        waitUntil("first banner gone", () -> !banner.isShown());
        int before = list.getAdapter().getItemCount();
        // Touches go to the list's parent, the pull layout: down at y=100 and up at y=700, a 600
        // px drag over 150 ms.
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 700, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 700, 0));
        waitUntil("pulled banner", () -> banner.isShown() && banner.getText().toString().startsWith("已为您推荐了"));
        assertTrue(list.getAdapter().getItemCount() > before);
        waitUntil("banner gone", () -> !banner.isShown());

        ImageView icon = main.findViewById(R.id.refresh_image);
        int more = list.getAdapter().getItemCount();
        main.findViewById(R.id.refresh_layout).performClick();
        // The refresh icon spins while the request is under way.
        assertNotNull(icon.getAnimation());
        waitUntil("refreshed", () -> banner.isShown() && list.getAdapter().getItemCount() > more);
        assertNull(icon.getAnimation()); // stopped by the list's RefreshImageAnimationEvent
    }

    @Test
    public void aCategoryTabLoadsItsTypeWhenShown() {
        MainActivity main = startMain();
        waitForRows(main, List2Fragment.class, 4);
        IndexFragment index = fragment(main.getSupportFragmentManager(), IndexFragment.class);
        ViewPager pager = main.findViewById(R.id.vp_content);
        pager.setCurrentItem(1);
        Fragment hot = shownPage(index);
        // A category page has no rows until it is shown; the load starts after the swipe.
        assertEquals("", rows(list(hot)));
        waitUntil("热点 rows", () -> list(hot).getAdapter().getItemCount() > 10);
        String[] rows = rows(list(hot)).split(",");
        // Category feeds place ads at 3 and 7, one row later than the recommend feed's 2 and 6.
        assertEquals("AD", rows[3]);
        assertEquals("AD", rows[7]);
        waitUntil("native_data1", () -> Storage.getString(app(), "native_data1").contains("\"" + rows[0] + "\""));
        // The regex rejects any type_id whose first character is not 1, so the category cache
        // holds only its own type.
        assertFalse(Storage.getString(app(), "native_data1").matches(".*\"type_id\":\"[^1].*"));
        assertFalse(Storage.getString(app(), "type_page_ids_1").isEmpty());
    }

    @Test
    public void aCategoryRefreshWithNothingNewAddsNoAds() {
        MainActivity main = startMain();
        waitForRows(main, List2Fragment.class, 4);
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(1);
        Fragment hot = fragment(main.getSupportFragmentManager(), List3Fragment.class); // 热点, the second tab
        waitUntil("热点 rows", () -> hot.getUserVisibleHint() && list(hot).getAdapter().getItemCount() > 10);
        TextView banner = (TextView) view(hot, R.id.refresh_message_text);
        waitUntil("the first batch's banner gone", () -> !banner.isShown()); // else its hiding can hide the next
        // Setting the cursor past the server's data makes the next refresh return nothing new.
        Storage.saveString(app(), "type_page_ids_1", "99");
        main.findViewById(R.id.refresh_layout).performClick();
        waitUntil("banner", () -> banner.isShown() && banner.getText().toString().equals("暂无最新文章"));
        // split with limit -1 keeps trailing empty strings, so an "AD" at the end still counts.
        // For example, "1,AD,2,AD" splits into 3 parts, meaning 2 ads: the first batch's ads and
        // no more. The match is case-sensitive, so "ad:" rows are not counted.
        assertEquals(2, rows(list(hot)).split("AD", -1).length - 1);
    }

    @Test
    public void aCachedCategoryShownAgainWhileItsCacheIsReadListsItOnce() {
        saveCache("native_data1");
        MainActivity main = startMain();
        waitForRows(main, List2Fragment.class, 4);
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(1);
        Fragment hot = fragment(main.getSupportFragmentManager(), List3Fragment.class); // 热点, the second tab
        hot.setUserVisibleHint(false); // swiped away and back before the cache is read
        hot.setUserVisibleHint(true);
        waitUntil("cached rows", () -> rows(list(hot)).contains("900"));
        // Advances the main looper's clock 2 seconds so a second, later cache read would have run
        // before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, Collections.frequency(Arrays.asList(rows(list(hot)).split(",")), "900"));
    }

    @Test
    public void anOpenedArticleStaysRead() {
        MainActivity main = startFromCache();
        RecyclerView list = list(fragment(main.getSupportFragmentManager(), List2Fragment.class));
        String id = rows(list).split(",")[0];
        holder(list, 0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("id"));
        // The article's url is built from its id.
        assertEquals("http://api.newsapp.example/article/" + id + ".html", open.getStringExtra("url"));
        assertEquals("false", open.getStringExtra("isNotify"));
        int read = main.getResources().getColor(R.color.item_clicked);
        // Only the opened row takes the read colour; row 1 keeps the normal title colour.
        waitUntil("read colour", () -> titleColour(list, 0) == read);
        assertEquals(main.getResources().getColor(R.color.item_title), titleColour(list, 1));
        assertEquals(id, Storage.getString(app(), "news_islook_ids"));

        // after a restart the row, now cached, is still read
        waitUntil("cached", () -> Storage.getString(app(), "native_data").contains("\"" + id + "\""));
        RecyclerView again = list(waitFor(startMain(), List2Fragment.class));
        waitUntil("still read", () -> {
            int row = Arrays.asList(rows(again).split(",")).indexOf(id);
            // The id may be below the visible rows, so the list scrolls to it until its holder
            // exists.
            again.scrollToPosition(row);
            return row >= 0 && again.findViewHolderForAdapterPosition(row) != null && titleColour(again, row) == read;
        });
    }

    @Test
    public void aServerAdRowOpensItsPageWithTheToken() throws Exception {
        Storage.saveString(app(), "user_token", "TOKEN1");
        MainActivity main = startMain();
        RecyclerView list = waitForRows(main, List2Fragment.class, 4);
        main.findViewById(R.id.refresh_layout).performClick();
        // the server's ad rows lead a fresh batch until the stand-in ads come: catch them there
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The looper is run one task at a time so the loop can stop in the short window where the
        // server's ad rows lead the list. It sleeps when idle so background replies can arrive,
        // and fails after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!rows(list).startsWith("ad:")) {
            assertTrue("ad rows", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // The looper was not run to idle, so the list is measured and laid out by hand at its
        // current size before row 0 can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        // The saved user token is appended to the ad page's url as a query parameter.
        assertEquals("http://api.newsapp.example/static/zhuanqian.html?token=TOKEN1", open.getStringExtra("url"));
    }

    @Test
    public void aFailedLoadShowsRetryWhichLoadsAgain() {
        MainActivity main = startMain();
        waitForRows(main, List2Fragment.class, 4);
        IndexFragment index = fragment(main.getSupportFragmentManager(), IndexFragment.class);
        // The server is taken down before the swipe, so the category page's first load fails.
        TestSupport.serverDown();
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(1);
        Fragment page = shownPage(index);
        waitUntil("fail layout", () -> view(page, R.id.laod_fail_layout).isShown());
        // It is back up before the retry click, so the click reloads rows and hides the failure
        // layout.
        TestSupport.serverUp();
        assertEquals("加载失败,请检查网络是否正常!", ShadowToast.getTextOfLatestToast());
        // The progress layout is hidden once the failure shows.
        assertFalse(view(page, R.id.pro_layout).isShown());
        view(page, R.id.laod_fail_layout).performClick();
        waitUntil("rows", () -> list(page).getAdapter().getItemCount() > 8);
        assertFalse(view(page, R.id.laod_fail_layout).isShown());
    }

    @Test
    public void aTabOrFeedReplyThatComesAfterTheMainScreenIsGoneIsDropped() throws Exception {
        TestSupport.server();
        // Only create() is called, and the looper is run by hand until the home fragment exists,
        // so the tab request is still pending when this activity is torn down.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).create();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (fragment(first.get().getSupportFragmentManager(), IndexFragment.class) == null) {
            assertTrue("home tab", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        first.start().stop().destroy(); // its tab list is on the way
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForRows(controller.get(), List2Fragment.class, 4);
        controller.get().findViewById(R.id.refresh_layout).performClick();
        // The second activity is destroyed right after a refresh, so the feed reply also comes
        // back to a screen that is gone.
        controller.pause().stop().destroy();
        long late = System.currentTimeMillis() + 2000;
        // Two seconds of wall time are let pass so both late replies arrive within this test. The
        // test passes if their handling throws nothing.
        waitUntil("the late reply", () -> System.currentTimeMillis() > late);
    }

    @Test
    public void theRefreshHeaderHasAFrameForEveryPullRatio() {
        ListHeaderLayout header = new ListHeaderLayout(app());
        ImageView image = header.findViewById(R.id.image);
        // A ratio of 0.51 shows the first frame and 0.925 shows frame 24.
        header.onPull(0.51f);
        assertEquals(R.mipmap.refresh_admin_image1, shadowOf(image.getDrawable()).getCreatedFromResId());
        header.onPull(0.925f);
        assertEquals(R.mipmap.refresh_admin_image24, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aReplyWithFewerCursorsThanTypesStillShowsItsArticles() {
        MainActivity main = startMain();
        RecyclerView list = waitForRows(main, List2Fragment.class, 4);
        List2Fragment feed = fragment(main.getSupportFragmentManager(), List2Fragment.class);
        // Calls onComplete directly with a reply that has one cursor in lastids, for fewer types
        // than the tabs list. Its article must still be put first.
        new NewListPresenter(app(), feed).onComplete(1, "{\"hot_id\":1040,\"lastids\":[\"9\"],\"adlist\":[],\"readcount\":[\"5\"],"
                + "\"datalist\":[{\"cnt_id\":\"1040\",\"cnt_type\":\"7\",\"cnt_thumb\":\"\",\"cnt_title\":\"t\",\"cnt_author\":\"a\",\"url\":\"u\"}]}");
        assertTrue(rows(list).startsWith("1040,"));
        // The cursor "9" from lastids is saved as a value in the "bdbk" preferences.
        assertTrue(app().getSharedPreferences("bdbk", 0).getAll().containsValue("9"));
    }

    /** Starts with 8 cached articles (ids 900-907) and waits for the one fresh batch that follows them. */
    private static MainActivity startFromCache() {
        // Eight cached articles are in native_data before the start, so the list first shows them.
        saveCache("native_data");
        MainActivity main = startMain();
        TextView banner = (TextView) view(waitFor(main, List2Fragment.class), R.id.refresh_message_text);
        // The banner reports the one fresh batch of 10, so by then the fresh rows are in front of
        // the cached ones.
        waitUntil("banner", () -> banner.isShown() && banner.getText().toString().equals("已为您推荐了10篇文章"));
        return main;
    }

    private static void saveCache(String key) {
        StringBuilder cache = new StringBuilder("[");
        for (int i = 0; i < 8; i++) {
            // Appends ids "900" to "907", for example i=3 gives "903". Each entry has type_id "1"
            // and the same article url, and the array is saved as JSON under the given key.
            cache.append(i > 0 ? "," : "").append("{\"id\":\"90").append(i).append("\",\"type_id\":\"1\",\"images\":\"\","
                    + "\"title\":\"cached\",\"author\":\"a\",\"lookNum\":\"1\",\"url\":\"http://api.newsapp.example/article/1001.html\"}");
        }
        Storage.saveString(app(), key, cache + "]");
    }

    private static int titleColour(RecyclerView list, int position) {
        // Waits for the row's holder, then reads its title's current colour.
        return ((TextView) holder(list, position).itemView.findViewById(R.id.title)).getCurrentTextColor();
    }

    private static Fragment shownPage(IndexFragment index) {
        // Returns the first child page whose user-visible hint is set, or null if none is.
        for (Fragment f : index.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }
}
