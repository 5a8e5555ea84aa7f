/*
 * Calls a single registered listener whenever the scroll position changes while the view is at the
 * end of its content, so the listener can fire many times in a row while the view stays at the
 * bottom.
 */
package com.eldera.bdbk.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener each time it is scrolled to the bottom of its content.
 */
public class ScrollBottomScrollView extends ScrollView {

    private OnScrollBottomListener onScrollBottomListener;

    public ScrollBottomScrollView(Context context) {
        super(context);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerOnScrollViewScrollToBottom(OnScrollBottomListener listener) {
        onScrollBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        // The view counts as at the bottom when the scroll offset plus its own height reaches the
        // first child's measured height. For example, a child of 2000, a height of 800 and t of
        // 1200 give 2000 >= 2000.
        if (onScrollBottomListener != null && child != null && t + getHeight() >= child.getMeasuredHeight()) {
            onScrollBottomListener.srollToBottom();
        }
    }

    public interface OnScrollBottomListener {
        void srollToBottom();
    }
}
