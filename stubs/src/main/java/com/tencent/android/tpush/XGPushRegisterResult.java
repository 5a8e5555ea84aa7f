/*
 * Stand-in for the XG push service's XGPushRegisterResult (com.tencent.android.tpush), a push
 * service: a plain replacement written from the app's callers, not from the SDK. It carries the
 * device token of a REGISTER broadcast (see XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
