package com.eldera.bdbk.android.utils;

import android.widget.Toast;

/**
 * Update check started by hand ("检测更新" in SettingActivity): tells the user when the app is
 * already the latest version.
 */
public class UpdateManager extends com.qxq.checkUpdate.UpdateManager {

    protected UpdateManager() {
    }

    public static UpdateManager init() {
        return new UpdateManager();
    }

    @Override
    protected void onLatest() {
        Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
