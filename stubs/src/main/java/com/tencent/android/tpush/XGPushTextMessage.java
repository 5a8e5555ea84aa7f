/*
 * Stand-in for the XG push service's XGPushTextMessage (com.tencent.android.tpush), a push
 * service: a plain replacement written from the app's callers, not from the SDK. It carries a
 * TEXT_MESSAGE broadcast's message (see XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    /** The message's custom key-value pairs as a JSON string. */
    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
