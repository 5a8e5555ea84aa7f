/*
 * Event carrying the new ordered channel list for the home page. It keeps the list object it was
 * given, not a copy, so later changes to that list show through it.
 */
package com.eldera.bdbk.android.event;

import com.eldera.bdbk.android.bean.ChannelItem;

import java.util.List;

/*
    频道管理 => 首页
    重新设置频道
*/
public class SetTabEvent {

    private List<ChannelItem> list;

    public SetTabEvent(List<ChannelItem> list) {
        this.list = list;
    }

    public List<ChannelItem> getList() {
        return list;
    }
}
