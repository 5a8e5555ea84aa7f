/*
 * Stand-in for the maker's http library (com.qxq.http.QxqHttpUtil): a small replacement written
 * from the app's callers, not from the library.
 *
 * get(url, listener) sends an HTTP GET with java.net.HttpURLConnection on a background thread
 * (so the JVM's http.proxyHost/http.proxyPort settings apply). Relative paths, with or without a
 * leading "/", resolve against the base url set with setBaseUrl; absolute urls are used as they
 * are. Characters that may not stand in a url (spaces, non-ASCII text, a stray "%") are
 * percent-encoded as UTF-8; existing %XX escapes are kept. Exactly one of onComplete(body) and
 * onError(message) is posted to the main looper per request; a non-2xx status is an error.
 */
package com.qxq.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class QxqHttpUtil {

    private static final int TIMEOUT_MS = 15000;
    private static final String URL_CHARS = "-._~:/?#[]@!$&'()*+,;=";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private static QxqHttpUtil sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "QxqHttpUtil");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile String mBaseUrl;

    private QxqHttpUtil() {
    }

    public static synchronized QxqHttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new QxqHttpUtil();
        }
        return sInstance;
    }

    /** The url that relative request paths resolve against. */
    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void get(final String url, final OnHttpCallBackListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    body = request(encode(resolve(url)));
                } catch (Exception e) {
                    error = e.toString();
                }
                final String result = body;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            listener.onComplete(result);
                        } else {
                            listener.onError(message);
                        }
                    }
                });
            }
        });
    }

    private String resolve(String url) throws IOException {
        if (url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8)) {
            return url;
        }
        String base = mBaseUrl;
        if (base == null) {
            throw new IOException("no base url for " + url);
        }
        int start = 0;
        while (start < url.length() && url.charAt(start) == '/') {
            start++;
        }
        return (base.endsWith("/") ? base : base + "/") + url.substring(start);
    }

    /** Percent-encodes what may not stand in a url, keeping %XX escapes; a "#" in the query is text. */
    static String encode(String url) {
        StringBuilder out = new StringBuilder();
        boolean inQuery = false;
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            char c = (char) b;
            boolean keep;
            if (c == '%') {
                keep = i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]);
            } else if (c == '#') {
                keep = !inQuery;
            } else {
                keep = b < 0x80 && (Character.isLetterOrDigit(c) || URL_CHARS.indexOf(c) >= 0);
            }
            if (keep) {
                out.append(c);
            } else {
                out.append('%').append(HEX[b >> 4]).append(HEX[b & 0x0F]);
            }
            inQuery = inQuery || c == '?';
        }
        return out.toString();
    }

    private static boolean isHex(byte b) {
        return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
    }

    private static String request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return new String(body.toByteArray(), charset(connection.getContentType()));
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String param = part.trim();
                if (param.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(param.substring(8).replace("\"", "").trim());
                    } catch (Exception ignored) {
                        // an unknown charset falls back to UTF-8
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}
