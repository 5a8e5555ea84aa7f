/*
 * Event carrying the task-center countdown in seconds, fixed at construction; WebViewFragment
 * posts it from the page's script bridge.
 */
package com.eldera.bdbk.android.event;

/*
    任务中心倒计时(秒)
    0 显示原文字
*/
public class RefreshTaskCenterTextEvent {

    private int time;

    public RefreshTaskCenterTextEvent(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
