/*
 * Stand-in for the X5 web view's DownloadListener (com.tencent.smtt.sdk), a renderer: a plain
 * replacement written from the app's callers, not from the SDK. The stand-in WebView hands
 * android.webkit's download requests on to it.
 */
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
