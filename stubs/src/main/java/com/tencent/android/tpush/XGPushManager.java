/*
 * Stand-in for the XG push service's XGPushManager (com.tencent.android.tpush), a push service:
 * a plain replacement written from the app's callers, not from the SDK. There is no push server.
 * - registerPush answers the callback with onSuccess(token, 0) on the main thread and then
 *   broadcasts ACTION_REGISTER (error_code 0, token) to the app's receiver. The token is computed
 *   from the app's package and the device's ANDROID_ID, so it is stable on a device.
 * - unregisterPush broadcasts ACTION_UNREGISTER (error_code 0).
 * - addLocalNotification posts an Android notification. Tapping it opens the message's activity
 *   (the launcher page when none is set) with the message in its extras (see XGPushBaseReceiver
 *   for the extra names) and a mark that it came from a notification.
 * - onActivityStarted returns the click result of such a page once, and null for any other.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;

public final class XGPushManager {

    private static final String EXTRA_FROM_NOTIFICATION = "com.tencent.android.tpush.from_notification";
    private static final String CHANNEL_ID = "xg_push";

    private XGPushManager() {
    }

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String token = UUID.nameUUIDFromBytes((app.getPackageName() + ":" + androidId)
                .getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
                app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_REGISTER)
                        .setPackage(app.getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0)
                        .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
            }
        });
    }

    public static void unregisterPush(Context context) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_UNREGISTER)
                        .setPackage(app.getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0));
            }
        });
    }

    /** The click that opened this page from a notification, reported once; otherwise null. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
            return null;
        }
        intent.removeExtra(EXTRA_FROM_NOTIFICATION);
        return XGPushClickedResult.from(intent.getExtras());
    }

    /** The service reports the page's stop; the stand-in has nothing to report to. */
    public static void onActivityStoped(Activity activity) {
    }

    public static void addLocalNotification(Context context, XGLocalMessage message) {
        Context app = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = message.activity == null || message.activity.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, message.activity);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_FROM_NOTIFICATION, true)
                .putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, message.msgId)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, message.title)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message.content)
                .putExtra(XGPushBaseReceiver.EXTRA_ACTIVITY, message.activity)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, new JSONObject(message.customContent).toString())
                .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L);
        int id = (int) message.msgId;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        manager.notify(id, new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setContentIntent(PendingIntent.getActivity(app, id, open, flags))
                .setAutoCancel(true)
                .build());
    }
}
