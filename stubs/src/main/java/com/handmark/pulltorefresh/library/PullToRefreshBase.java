/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase
 * (com.handmark.pulltorefresh.library): a small replacement written from the app's callers, not
 * from the library.
 *
 * A vertical LinearLayout holding the header (a LoadingLayoutBase, hidden above the top edge by a
 * negative margin) and the refreshable view below it. Pulling down while the refreshable view is
 * at its top scrolls this layout to reveal the header; letting go past the header's content size
 * starts a refresh. setRefreshing() starts one too. A refresh calls the OnRefreshListener2 and
 * lasts until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START,
        PULL_FROM_END
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** With friction the header moves half as far as the finger. */
    private static final float FRICTION = 2.0f;
    /** Release threshold used while the header has no size yet. */
    private static final int DEFAULT_THRESHOLD_DP = 60;

    private static final int STATE_NONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;

    private final T mRefreshableView;
    private final int mTouchSlop;
    private LoadingLayoutBase mHeaderLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mHasPullDownFriction = true;
    private boolean mScrollingWhileRefreshingEnabled = true;

    private boolean mRefreshing;
    private boolean mPulling;
    private int mPullState = STATE_NONE;
    private float mDownX;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Creates the view that this layout makes refreshable. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view is scrolled to its top, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setHeaderLayout(LoadingLayoutBase header) {
        if (mHeaderLayout != null) {
            removeView(mHeaderLayout);
        }
        mHeaderLayout = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHasPullDownFriction(boolean friction) {
        mHasPullDownFriction = friction;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshingEnabled = enabled;
    }

    /** Shows the header in its refreshing state and calls the listener; ignored while refreshing. */
    public void setRefreshing() {
        if (!mRefreshing) {
            startRefresh();
        }
    }

    /** Ends a refresh or a pull and hides the header; harmless when neither is going on. */
    public void onRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        mPullState = STATE_NONE;
        if (mHeaderLayout != null) {
            mHeaderLayout.reset();
        }
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHeaderLayout != null) {
            // A negative top margin as tall as the header puts it just above the top edge.
            mHeaderLayout.measure(getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight(), LayoutParams.MATCH_PARENT),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            ((LayoutParams) mHeaderLayout.getLayoutParams()).topMargin = -mHeaderLayout.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mRefreshing && mHeaderLayout != null) {
            // A refresh started before the first layout shows its header once it has a size.
            scrollTo(0, -mHeaderLayout.getHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            // Taking every touch keeps the refreshable view still.
            return !mScrollingWhileRefreshingEnabled;
        }
        if (mMode != Mode.PULL_FROM_START) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mPulling = mPulling || isPullDown(event);
                break;
            default:
                mPulling = false;
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return !mScrollingWhileRefreshingEnabled;
        }
        if (mMode != Mode.PULL_FROM_START) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch.
                mDownX = event.getX();
                mDownY = event.getY();
                mPulling = false;
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                mPulling = mPulling || isPullDown(event);
                if (mPulling) {
                    pullTo(event.getY() - mDownY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mPulling) {
                    return false;
                }
                mPulling = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mPullState == STATE_RELEASE) {
                    startRefresh();
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return mPulling;
        }
    }

    private boolean isPullDown(MotionEvent event) {
        float dy = event.getY() - mDownY;
        float dx = event.getX() - mDownX;
        return dy > mTouchSlop && dy > Math.abs(dx) && isReadyForPullStart();
    }

    private void pullTo(float fingerDistance) {
        int distance = Math.max(0, Math.round(mHasPullDownFriction ? fingerDistance / FRICTION : fingerDistance));
        scrollTo(0, -distance);
        int threshold = getThreshold();
        if (mHeaderLayout != null) {
            mHeaderLayout.onPull(distance / (float) threshold);
        }
        int state = distance >= threshold ? STATE_RELEASE : STATE_PULL;
        if (state != mPullState) {
            mPullState = state;
            if (mHeaderLayout != null) {
                if (state == STATE_RELEASE) {
                    mHeaderLayout.releaseToRefresh();
                } else {
                    mHeaderLayout.pullToRefresh();
                }
            }
        }
    }

    private int getThreshold() {
        int size = mHeaderLayout == null ? 0 : mHeaderLayout.getContentSize();
        if (size <= 0 && mHeaderLayout != null) {
            size = mHeaderLayout.getMeasuredHeight();
        }
        if (size <= 0) {
            size = Math.round(DEFAULT_THRESHOLD_DP * getResources().getDisplayMetrics().density);
        }
        return size;
    }

    private void startRefresh() {
        mRefreshing = true;
        mPulling = false;
        mPullState = STATE_NONE;
        if (mHeaderLayout != null) {
            scrollTo(0, -mHeaderLayout.getMeasuredHeight());
            mHeaderLayout.refreshing();
        }
        if (mOnRefreshListener != null) {
            if (mMode == Mode.PULL_FROM_END) {
                mOnRefreshListener.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener.onPullDownToRefresh(this);
            }
        }
    }
}
