/*
 * Stand-in for the maker's base library (com.qxq.base.QxqBaseFragment): a small replacement
 * written from the app's callers, not from the library.
 *
 * The base of the app's fragments: a support Fragment whose onCreateView inflates
 * setContentView(), then runs initData(), initLayout(view), initListener(view). It also gives
 * activity starts with String extras and the status-bar placeholder height.
 */
package com.qxq.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class QxqBaseFragment extends Fragment implements View.OnClickListener {

    protected Dialog dlg;

    public QxqBaseFragment() {
    }

    protected abstract int setContentView();

    protected abstract void initData();

    public abstract void initLayout(View view);

    public abstract void initListener(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setContentView(), container, false);
        initData();
        initLayout(view);
        initListener(view);
        return view;
    }

    /** Gives the status-bar placeholder the height of the status bar. */
    public void setTcView(View view) {
        QxqSwipeBackActivity.fitStatusBar(view);
    }

    /** Starts cls from this fragment's activity with each key/value pair as a String extra. */
    public void startAnimActivity(Class<?> cls, String[] keys, String[] values) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Intent intent = QxqSwipeBackActivity.buildIntent(activity, cls, keys, values);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }
}
