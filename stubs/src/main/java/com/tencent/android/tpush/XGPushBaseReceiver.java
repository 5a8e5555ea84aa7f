/*
 * Stand-in for the XG push service's XGPushBaseReceiver (com.tencent.android.tpush), a push
 * service: a plain replacement written from the app's callers, not from the SDK. There is no push
 * server; a BroadcastReceiver of this type turns the broadcasts below into its callbacks. The
 * app's manifest declares its subclass with an intent-filter for these actions. XGPushManager
 * sends REGISTER and UNREGISTER results itself; tests (or any sender) send the others.
 *
 * Actions, and the extras each one reads (numbers may be int, long or a decimal String; a missing
 * extra reads as 0 or null):
 *   ACTION_SHOWED        "com.tencent.android.tpush.action.SHOWED"
 *                        -> onNotifactionShowedResult(XGPushShowedResult)
 *                        extras: "msg_id" (long), "title", "content", "activity" (class name of the
 *                        page a tap opens), "action_type" (int, the notification action type)
 *   ACTION_CLICKED       "com.tencent.android.tpush.action.CLICKED"
 *                        -> onNotifactionClickedResult(XGPushClickedResult)
 *                        extras: "msg_id", "title", "content", "activity", "custom_content" (a JSON
 *                        string, e.g. {"type":"1","id":"12","url":"http://..."}), "action_type"
 *                        (long: 0 opened, 2 cleared)
 *   ACTION_REGISTER      "com.tencent.android.tpush.action.REGISTER"
 *                        -> onRegisterResult(error_code, XGPushRegisterResult)
 *                        extras: "error_code" (int, 0 success), "token"
 *   ACTION_UNREGISTER    "com.tencent.android.tpush.action.UNREGISTER"
 *                        -> onUnregisterResult(error_code)            extras: "error_code"
 *   ACTION_SET_TAG       "com.tencent.android.tpush.action.SET_TAG"
 *                        -> onSetTagResult(error_code, tag)            extras: "error_code", "tag"
 *   ACTION_DELETE_TAG    "com.tencent.android.tpush.action.DELETE_TAG"
 *                        -> onDeleteTagResult(error_code, tag)         extras: "error_code", "tag"
 *   ACTION_TEXT_MESSAGE  "com.tencent.android.tpush.action.TEXT_MESSAGE"
 *                        -> onTextMessage(XGPushTextMessage)
 *                        extras: "title", "content", "custom_content" (a JSON string)
 * A SHOWED broadcast reports a push the service has shown; the receiver itself posts nothing.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_SHOWED = "com.tencent.android.tpush.action.SHOWED";
    public static final String ACTION_CLICKED = "com.tencent.android.tpush.action.CLICKED";
    public static final String ACTION_REGISTER = "com.tencent.android.tpush.action.REGISTER";
    public static final String ACTION_UNREGISTER = "com.tencent.android.tpush.action.UNREGISTER";
    public static final String ACTION_SET_TAG = "com.tencent.android.tpush.action.SET_TAG";
    public static final String ACTION_DELETE_TAG = "com.tencent.android.tpush.action.DELETE_TAG";
    public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.TEXT_MESSAGE";

    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_ACTIVITY = "activity";
    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_ERROR_CODE = "error_code";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        int errorCode = (int) number(extras, EXTRA_ERROR_CODE);
        if (ACTION_SHOWED.equals(action)) {
            onNotifactionShowedResult(context, new XGPushShowedResult(number(extras, EXTRA_MSG_ID),
                    extras.getString(EXTRA_TITLE), extras.getString(EXTRA_CONTENT),
                    extras.getString(EXTRA_ACTIVITY), (int) number(extras, EXTRA_ACTION_TYPE)));
        } else if (ACTION_CLICKED.equals(action)) {
            onNotifactionClickedResult(context, XGPushClickedResult.from(extras));
        } else if (ACTION_REGISTER.equals(action)) {
            onRegisterResult(context, errorCode, new XGPushRegisterResult(extras.getString(EXTRA_TOKEN)));
        } else if (ACTION_UNREGISTER.equals(action)) {
            onUnregisterResult(context, errorCode);
        } else if (ACTION_SET_TAG.equals(action)) {
            onSetTagResult(context, errorCode, extras.getString(EXTRA_TAG));
        } else if (ACTION_DELETE_TAG.equals(action)) {
            onDeleteTagResult(context, errorCode, extras.getString(EXTRA_TAG));
        } else if (ACTION_TEXT_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(extras.getString(EXTRA_TITLE),
                    extras.getString(EXTRA_CONTENT), extras.getString(EXTRA_CUSTOM_CONTENT)));
        }
    }

    /** Reads a numeric extra given as any Number or as a decimal String; 0 when absent. */
    static long number(Bundle extras, String key) {
        Object value = extras.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
