/*
 * Plain holder for one shown push notification. NotificationService.save copies each getter's
 * value into the column of the same name.
 */
package com.eldera.bdbk.android.push;

/**
 * A push notification that was shown, as NotificationService stores it.
 */
public class XGNotification {
    //消息id
    private long msg_id;
    //标题
    private String title;
    //内容
    private String content;
    //点击动作类型
    private int notificationActionType;
    //点击打开的activity
    private String activity;
    //展示时间 yyyy-MM-dd HH:mm:ss
    private String update_time;

    /**
     * String fields start null and are saved as SQL NULL if never set; the numeric fields start at
     * 0.
     */
    public XGNotification() {
    }

    /**
     * msg_id is a long, and the INTEGER column it goes into holds 64-bit values, so it is stored
     * without loss.
     */
    public long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public void setNotificationActionType(int notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * In this fixed-width form, comparing the strings orders the times correctly, e.g. "2020-01-09
     * 08:00:00" sorts before "2020-01-10 07:00:00".
     */
    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
