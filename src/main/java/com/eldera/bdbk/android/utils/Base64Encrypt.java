package com.eldera.bdbk.android.utils;

import android.util.Base64;

public class Base64Encrypt {

    /**
     * Base64 text on one line (no line breaks), so it can stand inside a url.
     */
    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
