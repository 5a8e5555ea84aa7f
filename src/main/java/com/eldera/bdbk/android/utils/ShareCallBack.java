/*
 * Turns the outcome of a share into toasts, logs or an ArticleFirstShareCallback call. Cancel and
 * error end with a toast. On completion, the constructor that was used decides the path: a null
 * share_ok_url reports the type as text, and a javascript url is handed back unchanged. Any other
 * url is requested with a token, and the reward fields are reported only when the reply's code is
 * "200".
 */
package com.eldera.bdbk.android.utils;

import android.content.Context;

import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.login_share.QxqLoginShareCallBack;
import com.qxq.utils.QxqLogUtil;
import com.qxq.utils.QxqToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a share through QxqLoginShareUtil.
 * With a share_ok_url (pages in WebViewActivity) a completed share asks that url for the reward,
 * or hands a javascript: url back to be loaded. With a type (the article page) it only tells the
 * callback.
 */
public class ShareCallBack implements QxqLoginShareCallBack {
    private static final String TAG = "ShareCallBack";

    private Context mContext;
    /**
     * Used only by the constructor without a url. That constructor leaves share_ok_url null, which
     * is how onComplete tells the two forms apart.
     */
    private int type;
    private String share_ok_url;
    //是否需要token (true: share_ok_url already has a query)
    private boolean bool;
    private ArticleFirstShareCallback callback;

    public ShareCallBack(Context ctx, int type, boolean bool, ArticleFirstShareCallback callback) {
        this.mContext = ctx;
        this.type = type;
        this.bool = bool;
        this.callback = callback;
    }

    public ShareCallBack(Context ctx, String share_ok_url, boolean bool, ArticleFirstShareCallback callback) {
        this.mContext = ctx;
        this.share_ok_url = share_ok_url;
        this.bool = bool;
        this.callback = callback;
    }

    @Override
    public void onStart(String info) {
        QxqLogUtil.getInstance().i(TAG, "share start " + info);
    }

    @Override
    public void onCancel(String info) {
        QxqToastUtil.getInstance(mContext).showLongToast("取消分享!");
    }

    @Override
    public void onError(String error) {
        QxqToastUtil.getInstance(mContext).showLongToast("分享失败!");
        QxqLogUtil.getInstance().i(TAG, error);
    }

    @Override
    public void onComplete(String json) {
        if (share_ok_url == null) {
            // For example, type 2 is reported as "2". No request is made on this path.
            callback.shareComplete(String.valueOf(type));
        } else if (share_ok_url.indexOf("javascript:") != -1) {
            callback.shareComplete(share_ok_url);
        } else {
            // The token part from Utils.getToken is appended directly to share_ok_url, and bool is
            // passed through to it.
            QxqHttpUtil.getInstance().get(share_ok_url + Utils.getToken(mContext, share_ok_url, bool), new OnHttpCallBackListener() {
                @Override
                public void onComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any code other than "200" gives no callback. A missing key throws
                        // JSONException, which is only printed.
                        if (jsonObject.getString("code").equals("200")) {
                            JSONObject obj = jsonObject.getJSONObject("data");
                            callback.shareComplete(obj.getInt("type"), obj.getString("num"), obj.getString("message"), obj.getBoolean("bool"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // A failed reward request is only logged; the user sees no message and the
                    // callback is not called.
                    QxqLogUtil.getInstance().i(TAG, error);
                }
            });
        }
    }
}
