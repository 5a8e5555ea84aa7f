/*
 * Stand-in for the XG push service's XGPushClickedResult (com.tencent.android.tpush), a push
 * service: a plain replacement written from the app's callers, not from the SDK. It is read from
 * the extras of a CLICKED broadcast (see XGPushBaseReceiver), or of the page a notification
 * posted by XGPushManager.addLocalNotification opened.
 */
package com.tencent.android.tpush;

import android.os.Bundle;

public class XGPushClickedResult {

    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final String activity;
    private final long actionType;

    private XGPushClickedResult(long msgId, String title, String content, String customContent,
                                String activity, long actionType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.activity = activity;
        this.actionType = actionType;
    }

    static XGPushClickedResult from(Bundle extras) {
        return new XGPushClickedResult(XGPushBaseReceiver.number(extras, XGPushBaseReceiver.EXTRA_MSG_ID),
                extras.getString(XGPushBaseReceiver.EXTRA_TITLE),
                extras.getString(XGPushBaseReceiver.EXTRA_CONTENT),
                extras.getString(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT),
                extras.getString(XGPushBaseReceiver.EXTRA_ACTIVITY),
                XGPushBaseReceiver.number(extras, XGPushBaseReceiver.EXTRA_ACTION_TYPE));
    }

    /** The notification's custom key-value pairs as a JSON string. */
    public String getCustomContent() {
        return customContent;
    }

    /** 0 when the notification was opened, 2 when it was cleared. */
    public long getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", activity=" + activity
                + ", actionType=" + actionType + "]";
    }
}
