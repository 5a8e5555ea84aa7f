/*
 * Stand-in for the maker's utility library (com.qxq.utils.QxqDialogUtil): written from the app's
 * callers, not from the library. A fluent builder for an AlertDialog with a title, a message and up
 * to two buttons (Btn1 positive, Btn2 negative; a button without text is left out). A button runs
 * its listener and the dialog closes. showDialog from another thread is posted to the main looper.
 */
package com.qxq.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public final class QxqDialogUtil {

    private static final QxqDialogUtil INSTANCE = new QxqDialogUtil();

    private QxqDialogUtil() {
    }

    public static QxqDialogUtil getInstance() {
        return INSTANCE;
    }

    public Builder dialog() {
        return new Builder();
    }

    public static final class Builder {
        private String mTitle;
        private String mMessage;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private String mBtn1Text;
        private DialogInterface.OnClickListener mBtn1Listener;
        private String mBtn2Text;
        private DialogInterface.OnClickListener mBtn2Listener;

        private Builder() {
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setSetCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setSetCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setBtn1Text(String text) {
            mBtn1Text = text;
            return this;
        }

        public Builder setBtn1Listener(DialogInterface.OnClickListener listener) {
            mBtn1Listener = listener;
            return this;
        }

        public Builder setBtn2Text(String text) {
            mBtn2Text = text;
            return this;
        }

        public Builder setBtn2Listener(DialogInterface.OnClickListener listener) {
            mBtn2Listener = listener;
            return this;
        }

        public void showDialog(final Context context) {
            Runnable show = new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle(mTitle)
                            .setMessage(mMessage)
                            .setCancelable(mCancelable);
                    if (mBtn1Text != null) {
                        builder.setPositiveButton(mBtn1Text, mBtn1Listener);
                    }
                    if (mBtn2Text != null) {
                        builder.setNegativeButton(mBtn2Text, mBtn2Listener);
                    }
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
                    dialog.show();
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                show.run();
            } else {
                new Handler(Looper.getMainLooper()).post(show);
            }
        }
    }
}
