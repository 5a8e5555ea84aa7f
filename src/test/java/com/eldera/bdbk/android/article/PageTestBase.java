package com.eldera.bdbk.android.article;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.eldera.bdbk.android.utils.AppManager;
import com.eldera.bdbk.android.utils.Storage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Shared by the article tests: screens on the replacement server (closed after each test, with no
 * main screen left from an earlier one), the reader's account, and the web page's side: the page
 * calls the buttonListner object on a bridge thread with its own looper, like Android's JavaBridge.
 */
abstract class PageTestBase {

    static final String PAGE = "http://api.newsapp.example/static/zhuanqian.html";

    private final HandlerThread bridgeThread = new HandlerThread("JavaBridge");
    final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        TestSupport.server();
        Activity main;
        while ((main = AppManager.getAppManager().findActivity(MainActivity.class)) != null) {
            main.finish();
        }
    }

    @After
    public void closeScreens() {
        TestSupport.closeScreens();
        bridgeThread.quit();
    }

    <T extends Activity> T open(Class<T> type, Intent in) {
        return TestSupport.closeAfter(Robolectric.buildActivity(type, in).setup()).get();
    }

    /** Opens a web page screen; its web view then loads the page as a browser would (progress, page finished). */
    WebViewActivity page() {
        ActivityController<WebViewActivity> c = TestSupport.closeAfter(Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", PAGE)).create());
        WebViewActivity a = c.get();
        shadowOf(web(a)).performSuccessfulPageLoadClientCallbacks();
        c.start().postCreate(null).resume().visible();
        TestSupport.waitUntil("the page", () -> !text(a, R.id.tv_title).isEmpty());
        return a;
    }

    static android.webkit.WebView web(WebViewActivity a) {
        return web(a.findViewById(R.id.webView1));
    }

    static Object js(WebViewActivity a) {
        return bridge(a.findViewById(R.id.webView1));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String nextScreen(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static android.webkit.WebView web(View x5) {
        return (android.webkit.WebView) ((ViewGroup) x5).getChildAt(0);
    }

    static Object bridge(View x5) {
        return shadowOf(web(x5)).getJavascriptInterface("buttonListner");
    }

    /** Calls a bridge method as the page does, on the bridge thread. */
    void call(Object js, String name, Object... args) {
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                onBridge(() -> m.invoke(js, args));
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** Runs an action on the bridge thread, then the main looper. */
    void onBridge(Callable<?> action) {
        if (!bridgeThread.isAlive()) {
            bridgeThread.start();
        }
        FutureTask<?> task = new FutureTask<>(action);
        new Handler(bridgeThread.getLooper()).post(task);
        try {
            task.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("the bridge call failed", e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new reader logged in on the server and stored as the login screen stores it, with or without a bound phone; returns the id. */
    String login(boolean withPhone) throws Exception {
        String id = TestSupport.logIn("test-" + UUID.randomUUID()).getString("m_id");
        Storage.saveBoolean(ctx, "user_phone", withPhone);
        return id;
    }

    String token() {
        return Storage.getString(ctx, "user_token");
    }
}
