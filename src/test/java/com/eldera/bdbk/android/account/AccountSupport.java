package com.eldera.bdbk.android.account;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.utils.Storage;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared by the account tests: users set up straight on the replacement server, started screens, posted events. */
public final class AccountSupport {

    private static final AtomicInteger PHONES = new AtomicInteger(new Random().nextInt(50000000));

    private AccountSupport() {
    }

    /** Starts a screen that is closed after the test. */
    static <T extends Activity> T start(Class<T> type) {
        return TestSupport.closeAfter(Robolectric.buildActivity(type).setup()).get();
    }

    static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet());
    }

    static String newOpenid() {
        return "t" + UUID.randomUUID().toString().replace("-", "");
    }

    /** Binds a new phone to the user on the server by SMS code. */
    static void bindPhone(JSONObject user) throws Exception {
        String phone = newPhone();
        TestSupport.get("members/sms/send?phone=" + phone + "&token=" + user.getString("m_token"));
        TestSupport.get("members/login/bind_phone?m_phone=" + phone + "&sm_code=" + TestSupport.server().lastSmsCode(phone)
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
