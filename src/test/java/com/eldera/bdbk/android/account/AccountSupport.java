package com.eldera.bdbk.android.account;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.utils.Storage;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared by the account tests: users set up straight on the replacement server, started screens, posted events. */
public final class AccountSupport {

    private static final AtomicInteger PHONES = new AtomicInteger(new Random().nextInt(50000000));

    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private AccountSupport() {
    }

    /** Starts a screen that is destroyed after the test, so its fragments leave the EventBus. */
    static <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        SCREENS.add(controller);
        return controller.get();
    }

    static void closeScreens() {
        for (ActivityController<?> controller : SCREENS) {
            controller.pause().stop().destroy();
        }
        SCREENS.clear();
    }

    /** A GET straight to the replacement server (a test's set-up, not the app's path); the reply body. */
    static String call(String path) throws Exception {
        try (InputStream in = new URL("http://api.newsapp.example/" + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet());
    }

    static String newOpenid() {
        return "t" + UUID.randomUUID().toString().replace("-", "");
    }

    /** Logs a WeChat user in on the server and stores it as the app does; the reply's data. */
    static JSONObject logIn(String openid) throws Exception {
        JSONObject user = new JSONObject(call("members/login/loginreg?logintype=2&m_openid=" + openid)).getJSONObject("data");
        Context ctx = RuntimeEnvironment.getApplication();
        Storage.saveString(ctx, ctx.getString(R.string.user_id), user.getString("m_id"));
        Storage.saveString(ctx, ctx.getString(R.string.user_nickname), user.getString("m_nickname"));
        Storage.saveString(ctx, ctx.getString(R.string.user_logo_url), user.getString("m_icon"));
        Storage.saveString(ctx, ctx.getString(R.string.user_openid), user.getString("m_openid"));
        Storage.saveString(ctx, ctx.getString(R.string.user_token), user.getString("m_token"));
        return user;
    }

    /** Binds a new phone to the user on the server by SMS code. */
    static void bindPhone(JSONObject user) throws Exception {
        String phone = newPhone();
        call("members/sms/send?phone=" + phone + "&token=" + user.getString("m_token"));
        call("members/login/bind_phone?m_phone=" + phone + "&sm_code=" + TestSupport.server().lastSmsCode(phone)
                + "&m_openid=" + user.getString("m_openid"));
    }

    static String stored(int key) {
        Context ctx = RuntimeEnvironment.getApplication();
        return Storage.getString(ctx, ctx.getString(key));
    }

    /** Waits for the next screen the activity starts and takes it. */
    static Intent started(Activity activity) {
        waitUntil("a started screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Records every EventBus event posted while registered. */
    public static class Events {
        final List<Class<?>> posted = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            posted.add(event.getClass());
        }
    }
}
