/*
 * Stand-in for the XG push service's XGIOperateCallback (com.tencent.android.tpush), a push
 * service: a plain replacement written from the app's callers, not from the SDK.
 * XGPushManager.registerPush answers it with onSuccess(token, 0).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
