/*
 * Stand-in for the maker's http library (com.qxq.http.OnHttpCallBackListener): written from the
 * app's callers, not from the library. The result of one QxqHttpUtil request; exactly one of the
 * two methods is called, on the main thread.
 */
package com.qxq.http;

public interface OnHttpCallBackListener {

    /** The response body of a 2xx reply. */
    void onComplete(String result);

    /** A message telling why the request failed (IO error or non-2xx status). */
    void onError(String error);
}
