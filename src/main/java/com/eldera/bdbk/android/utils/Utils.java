package com.eldera.bdbk.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.eldera.bdbk.android.R;

public class Utils {

    /**
     * True for an address on the app's own servers (a relative path, or a host ending in
     * ".newsapp.example"): only these are sent the user's token.
     */
    public static boolean isOwnSite(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() == null || (uri.getHost() != null && uri.getHost().endsWith(".newsapp.example"));
    }

    /**
     * The token as a query parameter for the stored user.
     * @param hasQuery true when the url already has a query ("&token=..."), false on a bare path ("?token=...")
     */
    public static String getToken(Context ctx, boolean hasQuery) {
        String token = Storage.getString(ctx, ctx.getString(R.string.user_token));
        return (hasQuery ? "&" : "?") + "token=" + token;
    }

    /**
     * The token query for a url on the app's own site (see isOwnSite); "" for any other address.
     */
    public static String getToken(Context ctx, String url, boolean hasQuery) {
        return isOwnSite(url) ? getToken(ctx, hasQuery) : "";
    }

    /**
     * Absolute url of a server page with the token query, so callers can append "&key=value".
     * Empty when no token is stored.
     */
    public static String getWebUrl(Context ctx, String relativePath) {
        String token = Storage.getString(ctx, ctx.getString(R.string.user_token));
        if (token.isEmpty()) {
            return "";
        }
        return ctx.getString(R.string.api_base_url) + relativePath + getToken(ctx, false);
    }

    /**
     * 审核状态: true hides the reward parts of the app (stored by MainActivity from huawei_state).
     */
    public static boolean getAppState(Context ctx) {
        return Storage.getBoolean(ctx, "app_state");
    }

    /**
     * List title size for the stored font key (xiao 15, zhong 18, da 20, chaoda 22 sp, as FontSettingActivity
     * previews them). An empty or unknown key gets the zhong size.
     */
    public static void setTextFont(String fontSize, TextView view) {
        if ("xiao".equals(fontSize)) {
            view.setTextSize(15);
        } else if ("da".equals(fontSize)) {
            view.setTextSize(20);
        } else if ("chaoda".equals(fontSize)) {
            view.setTextSize(22);
        } else {
            view.setTextSize(18);
        }
    }

    /**
     * Plays a raw sound at once on the main thread; may be called from any thread.
     */
    public static void playSound(final Context ctx, final int rawResId) {
        if (ctx == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MediaPlayer mediaPlayer = MediaPlayer.create(ctx, rawResId);
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }
        });
    }

    /**
     * versionName of the installed app, "" when it cannot be read.
     */
    public static String getLocalVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
