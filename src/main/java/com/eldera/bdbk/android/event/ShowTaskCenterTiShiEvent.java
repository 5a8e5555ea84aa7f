/*
 * Event carrying the hint text that the task page's script asks to show; the text is set once.
 */
package com.eldera.bdbk.android.event;

/*
    任务中心提示
    在任务按钮上方显示message
*/
public class ShowTaskCenterTiShiEvent {

    private String message;

    public ShowTaskCenterTiShiEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
