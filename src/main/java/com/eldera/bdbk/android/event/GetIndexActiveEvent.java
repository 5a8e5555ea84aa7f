/*
 * Event asking for the home activity popup to be fetched again; type gives the reason code.
 */
package com.eldera.bdbk.android.event;

/*
    重新获取首页活动弹窗
    type: 1 登录成功
*/
public class GetIndexActiveEvent {

    private int type;

    public GetIndexActiveEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
