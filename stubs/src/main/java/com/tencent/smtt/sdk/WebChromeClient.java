/*
 * Stand-in for the X5 web view's WebChromeClient (com.tencent.smtt.sdk), a renderer: a plain
 * replacement written from the app's callers, not from the SDK. The stand-in WebView calls it
 * from android.webkit's chrome client, passing itself as the view.
 */
package com.tencent.smtt.sdk;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class WebChromeClient {

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
