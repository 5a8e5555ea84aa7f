/*
 * Stand-in for the XG push service's XGLocalMessage (com.tencent.android.tpush), a push service:
 * a plain replacement written from the app's callers, not from the SDK. It is the notification
 * that XGPushManager.addLocalNotification posts.
 */
package com.tencent.android.tpush;

import java.util.HashMap;

public class XGLocalMessage {

    long msgId;
    String title;
    String content;
    String activity;
    HashMap<String, Object> customContent = new HashMap<String, Object>();

    public XGLocalMessage() {
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The class name of the page a tap on the notification opens; the launcher page when empty. */
    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setCustomContent(HashMap<String, Object> customContent) {
        this.customContent = customContent;
    }
}
