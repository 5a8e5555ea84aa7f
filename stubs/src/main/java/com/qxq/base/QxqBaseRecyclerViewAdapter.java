/*
 * Stand-in for the maker's base library (com.qxq.base.QxqBaseRecyclerViewAdapter): a small
 * replacement written from the app's callers, not from the library.
 *
 * A RecyclerView adapter over a copy of the list given to update(list[, page]). Rows are the data
 * (position = index); after them comes one footer row of its own: "加载中..." while more pages
 * may come, or the load-over text in its colour once a page came back short
 * (list size < page * pageCount) and the no-data message is on. An empty list has no footer.
 * setLoadMore calls back once when the user scrolls down to the last row, and again only after
 * the next update, or after the footer was scrolled away and back (a failed load).
 */
package com.qxq.base;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class QxqBaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface RecyclerViewLoadMoreCallBack {
        void loadMore();
    }

    /** The footer's view type; the app's own types are small positive numbers. */
    private static final int TYPE_FOOTER = -1001;

    private final Context mContext;
    private final List<T> mList = new ArrayList<>();
    private boolean mIsLoadMore;
    private int mPageCount = 10;
    private boolean mIsShowNoDataMessage;
    private int mNoDataTextColor;
    private String mDataLoadOver = "";
    private boolean mIsLoadOver;
    private boolean mIsLoading;

    public QxqBaseRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract RecyclerView.ViewHolder getHolder(ViewGroup parent, int viewType);

    public abstract int getItemType(int position);

    public abstract void onMyBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    public void setIsLoadMore(boolean isLoadMore) {
        mIsLoadMore = isLoadMore;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    public void setIsShowNoDataMessage(boolean isShowNoDataMessage) {
        mIsShowNoDataMessage = isShowNoDataMessage;
    }

    /** The colour resource of the load-over text. */
    public void setNoDataTextColor(int colorResId) {
        mNoDataTextColor = colorResId;
    }

    public void setDataLoadOver(String dataLoadOver) {
        mDataLoadOver = dataLoadOver;
    }

    public void setLoadMore(RecyclerView recyclerView, final LinearLayoutManager layoutManager,
                            final RecyclerViewLoadMoreCallBack callBack) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                boolean atEnd = layoutManager.findLastVisibleItemPosition() >= getItemCount() - 1;
                if (dy < 0 && !atEnd) {
                    mIsLoading = false;
                } else if (dy > 0 && atEnd && mIsLoadMore && !mIsLoadOver && !mIsLoading && !mList.isEmpty()) {
                    mIsLoading = true;
                    callBack.loadMore();
                }
            }
        });
    }

    /** Shows the list as the first page. */
    public void update(List<T> list) {
        update(list, 1);
    }

    /** Shows the list, everything loaded up to this page. */
    public void update(List<T> list, int page) {
        mList.clear();
        mList.addAll(list);
        mIsLoadOver = list.size() < page * mPageCount;
        mIsLoading = false;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    private boolean hasFooter() {
        return !mList.isEmpty() && (mIsLoadOver ? mIsShowNoDataMessage : mIsLoadMore);
    }

    @Override
    public int getItemCount() {
        return mList.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == mList.size() ? TYPE_FOOTER : getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return getHolder(parent, viewType);
        }
        TextView text = new TextView(parent.getContext());
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FooterHolder(text);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!(holder instanceof FooterHolder)) {
            onMyBindViewHolder(holder, position, payloads);
            return;
        }
        TextView text = (TextView) holder.itemView;
        if (mIsLoadOver) {
            text.setText(mDataLoadOver);
            text.setTextColor(mNoDataTextColor != 0 ? ContextCompat.getColor(mContext, mNoDataTextColor) : Color.GRAY);
        } else {
            text.setText("加载中...");
            text.setTextColor(Color.GRAY);
        }
    }

    private static final class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(TextView itemView) {
            super(itemView);
        }
    }
}
