/*
 * Carries the ranking scope chosen in BangDanFragment to BangDanList2Fragment.refreshList over
 * EventBus, with cnt_type sent as the string "0" or "1".
 */
package com.eldera.bdbk.android.event;

/*
    via => bandan
    发送切换信息bangdan
*/
public class RefreshBangDanListEvent {

    //cnt_type   0=>全国 1=>同城
    private String cnt_type;

    public RefreshBangDanListEvent() {
    }

    public String getCnt_type() {
        return cnt_type;
    }

    public void setCnt_type(String cnt_type) {
        this.cnt_type = cnt_type;
    }

    public RefreshBangDanListEvent(String cnt_type) {
        this.cnt_type = cnt_type;
    }
}
