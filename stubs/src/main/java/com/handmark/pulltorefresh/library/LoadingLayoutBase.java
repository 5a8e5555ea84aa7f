/*
 * Stand-in for the pull-to-refresh library's LoadingLayoutBase
 * (com.handmark.pulltorefresh.library): a small replacement written from the app's callers,
 * not from the library. It is the header that PullToRefreshBase shows above its refreshable
 * view; the app's view/ListHeaderLayout extends it and inflates its own layout into it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.FrameLayout;

public abstract class LoadingLayoutBase extends FrameLayout {

    /** Calls none of the abstract methods: the subclass sets up its views after this. */
    public LoadingLayoutBase(Context context) {
        super(context);
    }

    /** The pull distance, in pixels, past which a release starts a refresh. */
    public abstract int getContentSize();

    /** The pull is below the release threshold. */
    public abstract void pullToRefresh();

    /** Every move of a pull: the pulled distance divided by getContentSize(). */
    public abstract void onPull(float scaleOfLayout);

    /** A refresh has started, by a pull or by setRefreshing(). */
    public abstract void refreshing();

    /** The pull is past the release threshold. */
    public abstract void releaseToRefresh();

    /** The refresh is over or the pull was let go early. */
    public abstract void reset();

    public abstract void setLastUpdatedLabel(CharSequence label);

    public abstract void setPullLabel(CharSequence pullLabel);

    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    public abstract void setReleaseLabel(CharSequence releaseLabel);

    public abstract void setTextTypeface(Typeface tf);
}
