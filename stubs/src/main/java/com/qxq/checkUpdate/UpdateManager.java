/*
 * Stand-in for the maker's update checker (com.qxq.checkUpdate.UpdateManager): a small
 * replacement written from the app's callers, not from the library.
 *
 * getVersion() fetches the update JSON {"version_name", "message", "apk_url"} at the update url
 * through QxqHttpUtil and compares version_name with the installed versionName, number by number.
 * A newer version is offered in a dialog on the given activity; confirming downloads apk_url on a
 * background thread to external storage + file path + file name, then opens it for install
 * (ACTION_VIEW, application/vnd.android.package-archive). Otherwise onLatest() is called, which
 * does nothing here; subclasses may tell the user.
 */
package com.qxq.checkUpdate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

    private static final String TAG = "UpdateManager";

    protected Context mContext;
    private String mUpdateUrl;
    private String mUpdateFilePath = "/";
    private String mUpdateFileName = "update.apk";

    protected UpdateManager() {
    }

    public static UpdateManager init() {
        return new UpdateManager();
    }

    public UpdateManager setContext(Context context) {
        mContext = context;
        return this;
    }

    public UpdateManager setUpdateUrl(String updateUrl) {
        mUpdateUrl = updateUrl;
        return this;
    }

    public UpdateManager setUpdateFilePath(String updateFilePath) {
        mUpdateFilePath = updateFilePath;
        return this;
    }

    public UpdateManager setUpdateFileName(String updateFileName) {
        mUpdateFileName = updateFileName;
        return this;
    }

    /** Starts the check; the result is shown to the user. */
    public void getVersion() {
        QxqHttpUtil.getInstance().get(mUpdateUrl, new OnHttpCallBackListener() {
            @Override
            public void onComplete(String result) {
                try {
                    JSONObject info = new JSONObject(result);
                    if (isNewer(info.getString("version_name"), installedVersion())) {
                        offer(info.getString("version_name"), info.optString("message"), info.getString("apk_url"));
                    } else {
                        onLatest();
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "bad update info: " + e);
                }
            }

            @Override
            public void onError(String error) {
                Log.i(TAG, error);
            }
        });
    }

    /** Called when the installed version is not older than the offered one. */
    protected void onLatest() {
    }

    private String installedVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Dotted numeric compare: "1.10.0" is newer than "1.9". */
    private static boolean isNewer(String offered, String installed) {
        String[] a = offered.split("\\.");
        String[] b = String.valueOf(installed).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private void offer(String versionName, String message, final String apkUrl) {
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + versionName)
                .setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(apkUrl);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void download(final String apkUrl) {
        final File file = new File(Environment.getExternalStorageDirectory() + mUpdateFilePath + mUpdateFileName);
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setMessage("正在下载...");
        progress.setCancelable(false);
        progress.show();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    save(apkUrl, file);
                } catch (IOException e) {
                    error = e.toString();
                }
                final String failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (failure != null) {
                            Log.i(TAG, failure);
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
            }
        }, TAG).start();
    }

    private static void save(String apkUrl, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + apkUrl);
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
