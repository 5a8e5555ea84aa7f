package com.eldera.bdbk.android.article;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.utils.Storage;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The web page's side of the article tests: the page calls the app's buttonListner object on the
 * web view's bridge thread (a thread with its own looper, like Android's JavaBridge thread), and
 * the reader's account comes from the replacement server.
 */
final class Page {

    private static HandlerThread bridgeThread;

    private Page() {
    }

    /** The android.webkit.WebView inside the app's X5 web view. */
    static android.webkit.WebView web(View x5) {
        return (android.webkit.WebView) ((ViewGroup) x5).getChildAt(0);
    }

    /** The object the screen registered as window.buttonListner. */
    static Object bridge(View x5) {
        return shadowOf(web(x5)).getJavascriptInterface("buttonListner");
    }

    /** Calls a bridge method as the page does, on the bridge thread; returns its result. */
    static Object call(final Object js, String name, final Object... args) {
        for (final Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                final Object[] result = new Object[1];
                onBridge(() -> {
                    try {
                        result[0] = m.invoke(js, args);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e.getCause());
                    }
                });
                return result[0];
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** Runs an action on the bridge thread (windows it opened take their input there), then the main looper. */
    static void onBridge(final Runnable action) {
        if (bridgeThread == null || !bridgeThread.isAlive()) {
            bridgeThread = new HandlerThread("JavaBridge");
            bridgeThread.start();
        }
        final CountDownLatch done = new CountDownLatch(1);
        final RuntimeException[] failure = new RuntimeException[1];
        new Handler(bridgeThread.getLooper()).post(() -> {
            try {
                action.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            }
            done.countDown();
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("bridge call did not return");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new reader logged in on the server and stored as the login screen stores it; returns the user id. */
    static String login(boolean withPhone) throws Exception {
        String query;
        if (withPhone) {
            String phone = "139" + String.format("%08d", (UUID.randomUUID().hashCode() & 0x7fffffff) % 100000000);
            get("members/sms/send?phone=" + phone);
            query = "logintype=1&phone=" + phone + "&sm_code=" + TestSupport.server().lastSmsCode(phone);
        } else {
            query = "logintype=2&m_nickname=reader&m_openid=test-" + UUID.randomUUID();
        }
        JSONObject data = new JSONObject(get("members/login/loginreg?" + query)).getJSONObject("data");
        Context ctx = RuntimeEnvironment.getApplication();
        Storage.saveString(ctx, "user_id", data.getString("m_id"));
        Storage.saveString(ctx, "user_nickname", data.getString("m_nickname"));
        Storage.saveString(ctx, "user_logo_url", data.getString("m_icon"));
        Storage.saveString(ctx, "user_token", data.getString("m_token"));
        Storage.saveBoolean(ctx, "user_phone", withPhone);
        return data.getString("m_id");
    }

    /** The JSON an article page hands to get_info. */
    static String articleInfo(String cntId) throws Exception {
        String html = get("article/" + cntId + ".html");
        int start = html.indexOf("var info=") + "var info=".length();
        return html.substring(start, html.indexOf(";function click_share"));
    }

    /** A GET to the server, as another device of the same reader would send it. */
    static String get(String path) throws Exception {
        TestSupport.server();
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.newsapp.example/" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
