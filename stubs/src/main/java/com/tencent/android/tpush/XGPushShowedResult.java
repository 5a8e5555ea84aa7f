/*
 * Stand-in for the XG push service's XGPushShowedResult (com.tencent.android.tpush), a push
 * service: a plain replacement written from the app's callers, not from the SDK. It carries the
 * shown notification of a SHOWED broadcast (see XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final long msgId;
    private final String title;
    private final String content;
    private final String activity;
    private final int notificationActionType;

    XGPushShowedResult(long msgId, String title, String content, String activity, int notificationActionType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.activity = activity;
        this.notificationActionType = notificationActionType;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    /** The class name of the page the notification opens. */
    public String getActivity() {
        return activity;
    }
}
