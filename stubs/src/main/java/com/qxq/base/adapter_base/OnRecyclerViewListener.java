/*
 * Stand-in for the maker's base library (com.qxq.base.adapter_base.OnRecyclerViewListener):
 * written from the app's callers, not from the library. Clicks on a row, by adapter position.
 */
package com.qxq.base.adapter_base;

public interface OnRecyclerViewListener {

    void onItemClick(int position);

    boolean onItemLongClick(int position);
}
