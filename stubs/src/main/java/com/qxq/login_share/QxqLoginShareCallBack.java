/*
 * Stand-in for the maker's sign-in and share library (com.qxq.login_share.QxqLoginShareCallBack):
 * written from the app's callers, not from the library. onStart first, then exactly one of
 * onCancel, onError and onComplete, all on the main thread.
 */
package com.qxq.login_share;

public interface QxqLoginShareCallBack {

    void onStart(String info);

    void onCancel(String info);

    void onError(String error);

    /** A login gives the profile JSON (openid, name, gender, profile_image_url). */
    void onComplete(String json);
}
