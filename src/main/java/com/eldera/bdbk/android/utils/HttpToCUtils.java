package com.eldera.bdbk.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signature helper. MainActivity asks for a sign at start but no request sends it and
 * nothing stores it, so the sign is only computed and handed back.
 */
public class HttpToCUtils {

    public HttpToCUtils() {
    }

    /**
     * MD5 (lower-case hex) of the current time in seconds.
     */
    public String getSign() {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(timestamp.getBytes());
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b & 0xff));
            }
            return sign.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
