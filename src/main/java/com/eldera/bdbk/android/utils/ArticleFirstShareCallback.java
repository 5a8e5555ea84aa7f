package com.eldera.bdbk.android.utils;

/**
 * Told by ShareCallBack when a share has completed.
 */
public interface ArticleFirstShareCallback {
    /**
     * The server granted a share reward.
     * @param type    0 gold, 1 cash
     * @param num     amount
     * @param message text of the reward dialog
     * @param bool    close the page after the dialog
     */
    void shareComplete(int type, String num, String message, boolean bool);

    /**
     * The share completed with nothing to ask the server: the share type, or a javascript: url to load.
     */
    void shareComplete(String type);
}
