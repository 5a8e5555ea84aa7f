package com.eldera.bdbk.android.utils;

/**
 * Update check of the main screen: silent when the app is already the latest version.
 */
public class UpdateMainManager extends com.qxq.checkUpdate.UpdateManager {

    protected UpdateMainManager() {
    }

    public static UpdateMainManager init() {
        return new UpdateMainManager();
    }
}
