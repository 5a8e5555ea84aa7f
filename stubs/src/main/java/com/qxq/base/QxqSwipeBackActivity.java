/*
 * Stand-in for the maker's base library (com.qxq.base.QxqSwipeBackActivity): a small replacement
 * written from the app's callers, not from the library.
 *
 * The base of every screen: an AppCompatActivity whose onCreate sets up the swipe-back page
 * (com.jude.swipbackhelper), then runs the template setContentView(setContentViewId()),
 * initData(), initLayout(), initListener(). It also gives the loading dialog (dlg), activity
 * starts with String extras, going back, the toolbar set-up and the translucent status bar.
 * Calls that come from the JavaScript bridge thread are run on the main thread.
 */
package com.qxq.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jude.swipbackhelper.SwipeBackHelper;

public abstract class QxqSwipeBackActivity extends AppCompatActivity implements View.OnClickListener {

    /** The dialog of the latest showLoadingDialog. */
    protected Dialog dlg;

    protected abstract int setContentViewId();

    protected abstract void initData();

    protected abstract void initLayout();

    protected abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.getCurrentPage(this);
        setContentView(setContentViewId());
        initData();
        initLayout();
        initListener();
    }

    /** Shows a modal progress dialog with the message, closable with back, and keeps it in dlg. */
    public void showLoadingDialog(final Context context, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dlg != null && dlg.isShowing()) {
                    dlg.dismiss();
                }
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(message);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dlg = dialog;
                dialog.show();
            }
        });
    }

    /** Starts cls with each key/value pair as a String extra (both arrays may be null). */
    public void startAnimActivity(Class<?> cls, String[] keys, String[] values) {
        final Intent intent = buildIntent(this, cls, keys, values);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /** Closes this screen with an exit transition. */
    public void backAnimActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /** Makes the toolbar the action bar, with the title text and a back arrow that closes the screen. */
    public void setToobar(TextView title, Toolbar toolbar, String text) {
        title.setText(text);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAnimActivity();
            }
        });
    }

    /** Gives the status-bar placeholder the height of the status bar. */
    public void setTcView(View view) {
        fitStatusBar(view);
    }

    /** Lets the content draw under a translucent status bar (window flags only). */
    public void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    static Intent buildIntent(Activity activity, Class<?> cls, String[] keys, String[] values) {
        Intent intent = new Intent(activity, cls);
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length; i++) {
                intent.putExtra(keys[i], values[i]);
            }
        }
        return intent;
    }

    static void fitStatusBar(View view) {
        if (view == null) {
            return;
        }
        int height = 0;
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            height = view.getResources().getDimensionPixelSize(id);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        view.setLayoutParams(params);
    }
}
