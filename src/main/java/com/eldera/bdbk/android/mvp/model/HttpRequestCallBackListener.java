/*
 * Receives a reply body tagged by request kind, or an error string.
 */
package com.eldera.bdbk.android.mvp.model;

public interface HttpRequestCallBackListener {
    void onComplete(int type, String o);
    void onFail(String o);
}
