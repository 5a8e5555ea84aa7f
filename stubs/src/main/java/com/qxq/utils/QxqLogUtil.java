/*
 * Stand-in for the maker's utility library (com.qxq.utils.QxqLogUtil): written from the app's
 * callers, not from the library. A plain android.util.Log.i wrapper.
 */
package com.qxq.utils;

import android.util.Log;

public final class QxqLogUtil {

    private static final QxqLogUtil INSTANCE = new QxqLogUtil();

    private QxqLogUtil() {
    }

    public static QxqLogUtil getInstance() {
        return INSTANCE;
    }

    public void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
