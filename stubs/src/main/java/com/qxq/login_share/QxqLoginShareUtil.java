/*
 * Stand-in for the maker's sign-in and share library (com.qxq.login_share.QxqLoginShareUtil):
 * a plain stand-in for the WeChat and QQ sign-in and share services, written from the app's
 * callers, not from the library. No platform is reached.
 *
 * A login completes with the profile of this device's local stand-in account for the platform:
 * openid, name, gender (QQ "男"/"女", WeChat "1"/"0") and profile_image_url, all derived from
 * Settings.Secure.ANDROID_ID and the platform, so they stay the same on every login. A share
 * completes as shared. Callbacks are posted to the main looper: onStart, then onComplete. No
 * platform screen is started, so onActivityResult and release have nothing to do.
 */
package com.qxq.login_share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class QxqLoginShareUtil {

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private QxqLoginShareUtil(Activity activity) {
        mActivity = activity;
    }

    public static QxqLoginShareUtil onBind(Activity activity) {
        return new QxqLoginShareUtil(activity);
    }

    public void loginToWeiXin(QxqLoginShareCallBack callBack) {
        login("weixin", callBack);
    }

    public void loginToQQ(QxqLoginShareCallBack callBack) {
        login("qq", callBack);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    public void shareToUrl(SHARE_TYPE type, String url, String title, String summary, String imageUrl,
                           QxqLoginShareCallBack callBack) {
        share(type, url, title, summary, imageUrl, callBack);
    }

    public void shareToUrl(SHARE_TYPE type, String url, String title, String summary, int imageResId,
                           QxqLoginShareCallBack callBack) {
        share(type, url, title, summary, "res:" + imageResId, callBack);
    }

    private void share(final SHARE_TYPE type, String url, String title, String summary, String image,
                       final QxqLoginShareCallBack callBack) {
        final JSONObject shared = new JSONObject();
        try {
            shared.put("platform", type.name());
            shared.put("url", url);
            shared.put("title", title);
            shared.put("summary", summary);
            shared.put("image", image);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart(type.name());
                callBack.onComplete(shared.toString());
            }
        });
    }

    private void login(final String platform, final QxqLoginShareCallBack callBack) {
        final String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart(platform);
                callBack.onComplete(profile(platform, androidId));
            }
        });
    }

    /** The local stand-in account of this device on the platform. */
    private static String profile(String platform, String androidId) {
        String openid = md5(androidId + ":" + platform);
        boolean male = Character.digit(openid.charAt(0), 16) % 2 == 0;
        try {
            JSONObject profile = new JSONObject();
            profile.put("openid", openid);
            profile.put("name", (platform.equals("qq") ? "QQ用户" : "微信用户") + openid.substring(0, 6));
            profile.put("gender", platform.equals("qq") ? (male ? "男" : "女") : (male ? "1" : "0"));
            profile.put("profile_image_url", "http://avatar.login.example/" + platform + "/" + openid + ".png");
            return profile.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
