/*
 * Stand-in for the maker's utility library (com.qxq.utils.QxqToastUtil): written from the app's
 * callers, not from the library. Shows a long toast; a call from another thread (the web pages'
 * JavaScript bridge) is posted to the main looper.
 */
package com.qxq.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class QxqToastUtil {

    private final Context mContext;

    private QxqToastUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static QxqToastUtil getInstance(Context context) {
        return new QxqToastUtil(context);
    }

    public void showLongToast(final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
