/*
 * Stand-in for the X5 web view's IX5WebChromeClient (com.tencent.smtt.export.external.interfaces),
 * a renderer: a plain replacement written from the app's callers, not from the SDK. Only its
 * CustomViewCallback is used; the stand-in WebView hands the framework's callback on through it.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
