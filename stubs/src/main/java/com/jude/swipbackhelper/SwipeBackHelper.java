/*
 * Stand-in for the swipe-back library (com.jude.swipbackhelper.SwipeBackHelper): a small
 * replacement written from the app's callers, not from the library.
 *
 * getCurrentPage(activity) gives the activity's page, made on first use. The page puts a layout
 * between the window's decor view and its content (at once when the decor exists, else when the
 * activity starts). A drag that begins at the left edge moves the content with the finger; let go
 * past a third of the width, it finishes the activity, else the content slides back. Pages swipe
 * by default; setSwipeBackEnable(false) turns it off, and setDisallowInterceptTouchEvent(true)
 * stops the layout taking touches from the views inside it.
 */
package com.jude.swipbackhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public final class SwipeBackHelper {

    private static final Map<Activity, Page> PAGES = new HashMap<>();

    private SwipeBackHelper() {
    }

    public static Page getCurrentPage(Activity activity) {
        Page page = PAGES.get(activity);
        if (page == null) {
            page = new Page(activity);
            PAGES.put(activity, page);
        }
        return page;
    }

    public static final class Page implements Application.ActivityLifecycleCallbacks {

        private final Activity mActivity;
        private SwipeLayout mLayout;
        private boolean mSwipeBackEnable = true;
        private boolean mDisallowIntercept;

        private Page(Activity activity) {
            mActivity = activity;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            if (activity.getWindow().peekDecorView() != null) {
                attach();
            }
        }

        public Page setSwipeBackEnable(boolean enable) {
            mSwipeBackEnable = enable;
            return this;
        }

        public Page setDisallowInterceptTouchEvent(boolean disallow) {
            mDisallowIntercept = disallow;
            return this;
        }

        private void attach() {
            if (mLayout != null) {
                return;
            }
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            for (int i = 0; i < decor.getChildCount(); i++) {
                View content = decor.getChildAt(i);
                if (content.findViewById(android.R.id.content) != null) {
                    decor.removeViewAt(i);
                    mLayout = new SwipeLayout(mActivity, this);
                    mLayout.addView(content);
                    decor.addView(mLayout, i, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    return;
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == mActivity) {
                attach();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == mActivity) {
                PAGES.remove(activity);
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /** Holds the window content and moves it with a drag from the left edge. */
    private static final class SwipeLayout extends FrameLayout {

        private static final int EDGE_DP = 24;
        private static final float FINISH_FRACTION = 0.3f;

        private final Page mPage;
        private final int mEdgeSize;
        private final int mTouchSlop;
        private boolean mTracking;
        private boolean mDragging;
        private float mDownX;
        private float mDownY;

        SwipeLayout(Context context, Page page) {
            super(context);
            mPage = page;
            mEdgeSize = Math.round(EDGE_DP * getResources().getDisplayMetrics().density);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (!mPage.mSwipeBackEnable || mPage.mDisallowIntercept) {
                mTracking = false;
                mDragging = false;
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    down(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mDragging = mDragging || isSideways(event);
                    break;
                default:
                    mTracking = false;
                    mDragging = false;
                    break;
            }
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!mPage.mSwipeBackEnable) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    down(event);
                    return mTracking;
                case MotionEvent.ACTION_MOVE:
                    mDragging = mDragging || isSideways(event);
                    if (mDragging) {
                        getChildAt(0).setTranslationX(Math.max(0, event.getX() - mDownX));
                    }
                    return mTracking;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean handled = mTracking;
                    if (mDragging && event.getActionMasked() == MotionEvent.ACTION_UP
                            && event.getX() - mDownX > getWidth() * FINISH_FRACTION) {
                        mPage.mActivity.finish();
                    } else {
                        getChildAt(0).setTranslationX(0);
                    }
                    mTracking = false;
                    mDragging = false;
                    return handled;
                default:
                    return mTracking;
            }
        }

        private void down(MotionEvent event) {
            mDownX = event.getX();
            mDownY = event.getY();
            mTracking = mDownX <= mEdgeSize;
            mDragging = false;
        }

        private boolean isSideways(MotionEvent event) {
            float dx = event.getX() - mDownX;
            return mTracking && dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY);
        }
    }
}
