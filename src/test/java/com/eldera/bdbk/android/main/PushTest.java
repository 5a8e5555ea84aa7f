/*
 * Sends the push library's receiver actions as broadcasts limited to the app's package and checks
 * what the app's MessageReceiver does with them. A shown message is written to the notification
 * table in notification.db and reposted as a local notification whose tap opens MainActivity. A
 * clicked message opens an article or a web page depending on the type in its custom_content JSON.
 * Other types, and a clear action, only log. send() idles the main looper after each broadcast so
 * the receiver has run before the assertions.
 */
package com.eldera.bdbk.android.main;

import static com.eldera.bdbk.android.main.MainScreenTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.NewsInfoActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Push messages sent as the push stand-in's broadcasts reach the app's MessageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application sends the broadcasts, and its shadow records any activity the receiver
     * starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shownPushIsStoredRepostedAndOpensMainScreen() {
        // msg_id 77 is the key the row is looked up by below; the other extras should come back
        // unchanged from the stored row.
        send(new Intent(XGPushBaseReceiver.ACTION_SHOWED).putExtra("msg_id", 77L).putExtra("title", "早间新闻")
                .putExtra("content", "今日要闻速览").putExtra("activity", MainActivity.class.getName()).putExtra("action_type", 1));
        // The database is opened read-only by path to check the stored row directly.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("notification.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // try-with-resources closes the cursor, and finally closes the database even if an assert
        // fails.
        try (Cursor row = db.rawQuery("SELECT title, content, activity, notificationActionType FROM notification WHERE msg_id = ?",
                new String[]{"77"})) {
            assertTrue(row.moveToFirst());
            assertEquals("早间新闻", row.getString(0));
            assertEquals("今日要闻速览", row.getString(1));
            assertEquals(MainActivity.class.getName(), row.getString(2));
            assertEquals(1, row.getInt(3));
        } finally {
            db.close();
        }
        // The local notification is posted with id 1 and carries the message title.
        Notification local = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("早间新闻", shadowOf(local).getContentTitle().toString());

        // The server must be running before MainActivity is started from the notification's saved
        // content intent.
        TestSupport.server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(local.contentIntent).getSavedIntent()).setup();
        // The toast text is passed as the failure message, so a mismatch shows what was actually
        // shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("通知被点击:"));
        main.pause().stop().destroy();
    }

    @Test
    public void clickedPushOpensArticleOrPage() {
        // action_type 0 with type 1 opens NewsInfoActivity with the id and url from the JSON, and
        // isNotify is the string "true".
        click("{\"type\":\"1\",\"id\":\"1001\",\"url\":\"http://api.newsapp.example/article/1001.html\"}", 0L);
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1001", article.getStringExtra("id"));
        assertEquals("http://api.newsapp.example/article/1001.html", article.getStringExtra("url"));
        assertEquals("true", article.getStringExtra("isNotify"));

        // Type 2 opens WebViewActivity using the JSON's title and url.
        click("{\"type\":\"2\",\"title\":\"活动\",\"url\":\"http://api.newsapp.example/static/zhuanqian.html\"}", 0L);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("活动", page.getStringExtra("title"));
        assertEquals("http://api.newsapp.example/static/zhuanqian.html", page.getStringExtra("url"));
    }

    @Test
    public void otherTypesAndClearedPushesOnlyLog() {
        // Type 3 starts nothing and only logs that the notification was opened.
        click("{\"type\":\"3\",\"url\":\"http://api.newsapp.example/x\"}", 0L);
        assertTrue(logged("MessageReceiver", "通知被打开"));
        // action_type 2 is logged as cleared even with an article payload; the final check
        // confirms neither call started an activity.
        click("{\"type\":\"1\",\"id\":\"1001\",\"url\":\"http://api.newsapp.example/article/1001.html\"}", 2L);
        assertTrue(logged("MessageReceiver", "通知被清除"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void click(String customContent, long actionType) {
        send(new Intent(XGPushBaseReceiver.ACTION_CLICKED).putExtra("custom_content", customContent).putExtra("action_type", actionType));
    }

    private void send(Intent intent) {
        // setPackage limits delivery to receivers in this app.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
