/*
 * Stand-in for the maker's base library (com.qxq.base.adapter_base.QxqBaseViewHolder): a small
 * replacement written from the app's callers, not from the library.
 *
 * Inflates the row layout (not attached to the parent), binds the subclass's ButterKnife fields to
 * it, and passes clicks and long clicks on the row to the listener with the adapter position.
 */
package com.qxq.base.adapter_base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class QxqBaseViewHolder<T> extends RecyclerView.ViewHolder {

    public QxqBaseViewHolder(Context context, ViewGroup parent, int layoutResId, final OnRecyclerViewListener listener) {
        super(LayoutInflater.from(context).inflate(layoutResId, parent, false));
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(getAdapterPosition());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onItemLongClick(getAdapterPosition());
            }
        });
    }

    public abstract void bindData(T data);

    /** Bind with the app's extra state; holders that need it override this. */
    public void bindData(T data, boolean flag, String fontSize) {
    }
}
