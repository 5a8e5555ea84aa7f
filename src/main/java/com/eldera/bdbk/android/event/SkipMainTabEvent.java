/*
 * Event carrying the index of the main-page tab to switch to; the index is set once.
 */
package com.eldera.bdbk.android.event;

/*
    跳转到主页第index个tab
*/
public class SkipMainTabEvent {

    private int index;

    public SkipMainTabEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
