/*
 * Stand-in for the statistics service's StatService (com.tencent.stat), a plain replacement
 * written from the app's callers, not from the SDK. There is no statistics server: it logs each
 * page's resume and pause, with the time the page was shown.
 */
package com.tencent.stat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

public final class StatService {

    private static final String TAG = "StatService";
    private static final Map<Context, Long> RESUMED = new WeakHashMap<Context, Long>();

    private StatService() {
    }

    public static void onResume(Context context) {
        RESUMED.put(context, SystemClock.elapsedRealtime());
        Log.i(TAG, "page resume: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Long resumedAt = RESUMED.remove(context);
        long shown = resumedAt == null ? 0 : SystemClock.elapsedRealtime() - resumedAt;
        Log.i(TAG, "page pause: " + context.getClass().getName() + ", shown " + shown + " ms");
    }
}
