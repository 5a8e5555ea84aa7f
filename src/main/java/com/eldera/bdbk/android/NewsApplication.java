package com.eldera.bdbk.android;

import android.app.Application;

import com.qxq.http.QxqHttpUtil;

/**
 * Application of the app: relative request paths ("api/...", "members/...") resolve against
 * the API base url set here.
 */
public class NewsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QxqHttpUtil.getInstance().setBaseUrl(getString(R.string.api_base_url));
    }
}
