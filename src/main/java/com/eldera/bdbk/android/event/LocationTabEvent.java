/*
 * Event carrying the index of the home channel tab to select; the index is fixed when the event is
 * built.
 */
package com.eldera.bdbk.android.event;

/*
    频道管理 => 首页
    定位到第position个频道
*/
public class LocationTabEvent {

    private int position;

    public LocationTabEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
