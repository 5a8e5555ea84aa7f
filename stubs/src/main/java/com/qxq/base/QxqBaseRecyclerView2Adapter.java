/*
 * Stand-in for the maker's base library (com.qxq.base.QxqBaseRecyclerView2Adapter): written from
 * the app's callers, not from the library. The callers use it exactly as
 * QxqBaseRecyclerViewAdapter (paging, footer, load more), whose behaviour and nested
 * RecyclerViewLoadMoreCallBack it inherits.
 */
package com.qxq.base;

import android.content.Context;

public abstract class QxqBaseRecyclerView2Adapter<T> extends QxqBaseRecyclerViewAdapter<T> {

    public QxqBaseRecyclerView2Adapter(Context context) {
        super(context);
    }
}
