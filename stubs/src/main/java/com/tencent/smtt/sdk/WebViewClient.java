/*
 * Stand-in for the X5 web view's WebViewClient (com.tencent.smtt.sdk), a renderer: a plain
 * replacement written from the app's callers, not from the SDK. The stand-in WebView calls it
 * from android.webkit's client, passing itself as the view.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {

    /** Returns true when the app took the url itself; by default the web view loads it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
