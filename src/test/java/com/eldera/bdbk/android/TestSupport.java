package com.eldera.bdbk.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldera.bdbk.android.utils.Storage;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared by the tests: the replacement server (started once, reached through the JVM's
 * http proxy settings), users logged in on it, screens closed after a test, waiting for the app's
 * asynchronous work, and looking at what is on screen.
 */
public final class TestSupport {

    private static StubServer server;

    private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();

    private TestSupport() {
    }

    /** Starts the replacement server once for the whole run; every *.example host goes to it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start();
        }
        return server;
    }

    /** A GET straight to the server (a test's set-up, not the app's path), by absolute or API-relative url: the reply body. */
    public static String get(String url) {
        server();
        try (InputStream in = new URL(url.startsWith("http:") ? url : "http://api.newsapp.example/" + url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a WeChat user in on the server and stores it as the login screen does; the reply's data. */
    public static JSONObject logIn(String openid) throws Exception {
        JSONObject user = new JSONObject(get("members/login/loginreg?logintype=2&m_openid=" + openid)).getJSONObject("data");
        Context ctx = RuntimeEnvironment.getApplication();
        Storage.saveString(ctx, ctx.getString(R.string.user_id), user.getString("m_id"));
        Storage.saveString(ctx, ctx.getString(R.string.user_nickname), user.getString("m_nickname"));
        Storage.saveString(ctx, ctx.getString(R.string.user_logo_url), user.getString("m_icon"));
        Storage.saveString(ctx, ctx.getString(R.string.user_openid), user.getString("m_openid"));
        Storage.saveString(ctx, ctx.getString(R.string.user_token), user.getString("m_token"));
        return user;
    }

    /** Keeps a screen to close after the test, so that its fragments leave the EventBus. */
    public static <C extends ActivityController<? extends Activity>> C closeAfter(C controller) {
        SCREENS.add(controller);
        return controller;
    }

    /** Makes the app's requests fail, as with no network, until serverUp() or the screens are closed. */
    public static void serverDown() {
        server();
        System.setProperty("http.proxyPort", "1");
    }

    public static void serverUp() {
        System.setProperty("http.proxyPort", String.valueOf(server().port()));
    }

    public static void closeScreens() {
        serverUp();
        for (ActivityController<? extends Activity> controller : SCREENS) {
            controller.pause().stop().destroy();
        }
        SCREENS.clear();
    }

    /** Runs the main looper (and its clock, 100 ms a step) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All views of a type under root, depth first. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    /** The texts of the visible TextViews under root, in screen order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView t : findAll(root, TextView.class)) {
            if (t.isShown() && t.getText().length() > 0) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /** Draws the view into a PNG under target/screenshots. */
    public static File screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
