package com.eldera.bdbk.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage of the app. Every caller shares one preferences file, whatever context it
 * passes, so a value written through an Activity is read back through the application context.
 * Absent keys read as "", false, 0 and 0L.
 */
public class Storage {
    private static final String NAME = "bdbk";

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key) {
        return getPreferences(ctx).getString(key, "");
    }

    public static void saveString(Context ctx, String key, String value) {
        getPreferences(ctx).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key) {
        return getPreferences(ctx).getBoolean(key, false);
    }

    public static void saveBoolean(Context ctx, String key, boolean value) {
        getPreferences(ctx).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context ctx, String key) {
        return getPreferences(ctx).getInt(key, 0);
    }

    public static void saveInt(Context ctx, String key, int value) {
        getPreferences(ctx).edit().putInt(key, value).apply();
    }

    public static long getLong(Context ctx, String key) {
        return getPreferences(ctx).getLong(key, 0L);
    }

    public static void savaLong(Context ctx, String key, long value) {
        getPreferences(ctx).edit().putLong(key, value).apply();
    }
}
