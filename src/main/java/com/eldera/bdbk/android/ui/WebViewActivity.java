/*
 * Hosts a web page inside an X5 WebView with a toolbar, a progress overlay and a retry panel for
 * when the network is off, and lets the page drive the app through a JavaScript bridge object
 * named "buttonListner". Bridge calls that touch views either hop to the UI thread with
 * runOnUiThread or post a message to mTestHandler, whose handleMessage runs the WebView setup,
 * reloads and toolbar changes. Page-requested shares go through the share library or direct
 * intents. Each share then reports back, either by running a "javascript:" URL in the page or by
 * an HTTP GET whose JSON reply picks the coin dialog (type 0) or the cash dialog (type 1). Both
 * reward dialogs are built once and reused, and they close themselves after three seconds.
 * onDestroy nulls mContext, and the asynchronous callbacks check that field to tell that the page
 * is gone.
 */
package com.eldera.bdbk.android.ui;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.event.RefreshTaskCenterTextEvent;
import com.eldera.bdbk.android.event.RefreshUserInfoEvent;
import com.eldera.bdbk.android.event.SkipMainTabEvent;
import com.eldera.bdbk.android.utils.AppManager;
import com.eldera.bdbk.android.utils.ArticleFirstShareCallback;
import com.eldera.bdbk.android.utils.Base64Encrypt;
import com.eldera.bdbk.android.utils.ShareCallBack;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.Utils;
import com.eldera.bdbk.android.view.GoldDialog;
import com.eldera.bdbk.android.view.MyDialog;
import com.eldera.bdbk.android.view.X5WebView;
import com.eldera.bdbk.android.view.YqmDialog;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.login_share.QxqLoginShareUtil;
import com.qxq.login_share.SHARE_TYPE;
import com.qxq.utils.QxqDialogUtil;
import com.qxq.utils.QxqToastUtil;
import com.qxq.utils.QxqUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends QxqSwipeBackActivity implements ArticleFirstShareCallback {

    private TextView close_btn;
    private X5WebView mWebView;
    private TextView tv_title;
    private ProgressBar pro = null;
    private LinearLayout pro_layout;
    /**
     * Start address taken from the "url" intent extra. It is used for the first load in init and
     * again by reLoad when the WebView never got a URL of its own.
     */
    private String url = "";
    /**
     * Written by the page through JsToJava.shareState.
     */
    private boolean shareState = false;
    private GoldDialog goldDialog = null;
    private MyDialog shareDialog;
    private TextView coin = null;
    private TextView gold_text = null;
    private TextView task_text = null;
    /**
     * Posts dismissGoldDialog for both reward dialogs. onDestroy removes the pending post.
     */
    private Handler goldDialogHandler = new Handler();
    private Context mContext;
    private ImageView refresh_btn;
    private LinearLayout laod_fail_layout;//加载失败提示菜单
    /**
     * Strip behind the translucent status bar. The SET_TOOLBAR_COLOR message recolors it together
     * with the toolbar, and HINT_TOOLBAR hides it.
     */
    private View tc_view;

    //销毁金币获得弹框
    Runnable dismissGoldDialog = new Runnable() {
        @Override
        public void run() {
            // One runnable serves both reward dialogs, so each timed post closes whichever one is
            // showing. The isShowing checks skip a dialog the user already closed.
            if (goldDialog != null && goldDialog.isShowing()){
                goldDialog.dismiss();
            }
            if (cashDialog != null && cashDialog.isShowing()){
                cashDialog.dismiss();
            }
        }
    };

    private GoldDialog cashDialog = null;
    private boolean gold_close_page = false;    //金币框关闭后是否关闭页面
    private boolean cash_close_page = false;    //提现框关闭后是否关闭页面
    private TextView gold_coin = null;
    private TextView gold_task_text = null;
    /**
     * Invite-code dialog and its views, built on first use by showYzmDialog and reused after that.
     */
    private YqmDialog yqmDialog = null;
    private EditText yqmEdit = null;
    private ImageView yqmchai = null;

    @Override
    protected int setContentViewId() {
        // Switches the status bar to translucent as a side effect of handing back the layout id.
        setTranslucentStatus();
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {
        // Registers with AppManager so finshPage can later check whether MainActivity is still in
        // the stack. mContext is the application context, and onDestroy clears it.
        AppManager.getAppManager().addActivity(this);
        mContext = getApplicationContext();
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initLayout() {
        // The view's background must be an AnimationDrawable, or the cast below throws
        // ClassCastException.
        ImageView load_image = (ImageView) findViewById(R.id.load_image);
        AnimationDrawable animationDrawable = (AnimationDrawable) load_image.getBackground();
        animationDrawable.start();

        tc_view = findViewById(R.id.tc_view);
        tc_view.setVisibility(View.VISIBLE);
        setTcView(tc_view);
        tv_title = (TextView) findViewById(R.id.tv_title);
        //初始化toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        divider_image = (ImageView) findViewById(R.id.divider_image);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation arrow steps back through the WebView history first. It closes the page
        // only when there is no history left.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()){
                    mWebView.goBack();
                }else{
                    finshPage();
                }
            }
        });

        mWebView = (X5WebView) findViewById(R.id.webView1);
        pro = (ProgressBar) findViewById(R.id.myProgressBar);
        pro_layout = (LinearLayout) findViewById(R.id.pro_layout);
        close_btn = (TextView) findViewById(R.id.close_btn);
        refresh_btn = (ImageView) findViewById(R.id.refresh_btn);
        laod_fail_layout = (LinearLayout) findViewById(R.id.laod_fail_layout);

        // Defers init() by 10 ms through mTestHandler (MSG_INIT_UI), so the WebView setup and the
        // first load run in a later looper pass, after initLayout has returned.
        mTestHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
    }

    @Override
    protected void initListener() {
        // The activity itself is the click listener. onClick below dispatches on the view id.
        close_btn.setOnClickListener(this);
        refresh_btn.setOnClickListener(this);
        laod_fail_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The refresh icon and a tap on the failure panel both lead to reLoad. The close button
        // leaves the page.
        switch (view.getId()){
            case R.id.close_btn:
                finshPage();
                break;
            case R.id.refresh_btn:    //重新加载
                reLoad();
                break;
            case R.id.laod_fail_layout:
                reLoad();
                break;
        }
    }

    /**
     * 重新加载
     */
    private void reLoad(){
        // Online, it swaps the failure panel back to the progress overlay and reloads. Offline, it
        // shows the panel and offers to open the Wi-Fi settings.
        if (QxqUtils.isNetworkAvailable(mContext)) {
            if (laod_fail_layout.getVisibility() == View.VISIBLE){
                laod_fail_layout.setVisibility(View.GONE);
                pro_layout.setVisibility(View.VISIBLE);
            }
            // getUrl is null or empty when no page was ever started, for example when init found
            // no network. In that case the original intent URL is loaded instead of a reload.
            if (mWebView.getUrl() != null && !mWebView.getUrl().isEmpty()){
                mWebView.reload();
            }else{
                mWebView.loadUrl(this.url);
            }
        } else {
            // Only switches panels when the failure panel is hidden, so repeated taps while
            // offline just reopen the dialog.
            if (laod_fail_layout.getVisibility() == View.GONE){
                laod_fail_layout.setVisibility(View.VISIBLE);
                pro_layout.setVisibility(View.GONE);
            }
            QxqDialogUtil.getInstance().dialog()
                    .setTitle("提示")
                    .setMessage("网络没打开，是否前往打开网络!")
                    .setBtn1Text("是")
                    .setBtn1Listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setBtn2Text("否")
                    .setBtn2Listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .showDialog(this);
        }

    }

    private ImageView divider_image;    //hint toolbar时.隐藏掉toolbar的下面线条
    private Toolbar toolbar;
    /**
     * Sets up the navigation and progress callbacks, the WebSettings and the JS bridge, then makes
     * the first load. It is called once, from mTestHandler on MSG_INIT_UI.
     */
    private void init() {
        /**
         * 配置WebView
         */
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true stops the default
                // handling. The close button appears once the user has moved past the first page,
                // so they can leave without stepping back through the whole history.
                if (close_btn.getVisibility() == View.GONE) {
                    close_btn.setVisibility(View.VISIBLE);
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The toolbar title follows the title of each finished page.
                tv_title.setText(view.getTitle());
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            /*
             * 显示网页视频的回调
             */
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            /**
             * 得到网页的title内容
             */
            @Override
            public void onReceivedTitle(WebView view, String html_title) {
                super.onReceivedTitle(view, html_title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar, the overlay and any loading dialog from showLoadingDialog are
                // cleared. Below that the bar is shown again if needed; for example newProgress 40
                // sets the bar to 40.
                if (newProgress == 100) {
                    pro.setVisibility(View.GONE);
                    pro_layout.setVisibility(View.GONE);
                    if (dlg != null){
                        dlg.dismiss();
                    }
                } else {
                    if (View.GONE == pro.getVisibility()) {
                        pro.setVisibility(View.VISIBLE);
                    }
                    pro.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        //忽略下载请求
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }
        });
        // 0 is a fully transparent color, so the layout behind the WebView shows through.
        mWebView.setBackgroundColor(0);    //设置背景
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);    //允许访问文件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);    //设置webview加载的页面的模式
        webSetting.setSupportZoom(true);    //支持缩放
        webSetting.setBuiltInZoomControls(true);    //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setBuiltInZoomControls(false);    //关闭内置的缩放控件
        webSetting.setUseWideViewPort(true);    //自适应屏幕
        webSetting.setSupportMultipleWindows(false);    //多窗口
        webSetting.setAppCacheEnabled(true);    //是否使用缓存
        webSetting.setDomStorageEnabled(true);    //DOM Storage
        webSetting.setJavaScriptEnabled(true);    // 设置js情况
        // Appends the "bdbk" marker straight onto the default user agent, with no separator.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + "bdbk");    //设置userAgent
        webSetting.setGeolocationEnabled(true);    //启用地理定位
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);    //缓存最大容量
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);    //插件按需加载

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        /**
         * 添加js交互
         */
        mWebView.addJavascriptInterface(new JsToJava(), "buttonListner");

        // Without a network the first load is skipped. The failure panel and the settings dialog
        // appear, and the retry path goes through reLoad.
        if (QxqUtils.isNetworkAvailable(mContext)) {
            mWebView.loadUrl(this.url);
        } else {
            laod_fail_layout.setVisibility(View.VISIBLE);
            pro_layout.setVisibility(View.GONE);
            QxqDialogUtil.getInstance().dialog()
                    .setTitle("提示")
                    .setMessage("网络没打开，是否前往打开网络!")
                    .setBtn1Text("是")
                    .setBtn1Listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setBtn2Text("否")
                    .setBtn2Listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .showDialog(this);
        }
    }

    /**
     * Shows the coin-reward dialog with gold_num in both number fields and message as the task
     * text. bool decides whether closing the dialog also closes the page. The dialog and its views
     * are created on the first call only and reused after that. The coin sound plays after 500 ms,
     * and the dialog closes itself after 3000 ms.
     */
    private void showGoldDialog(String gold_num, String message, boolean bool) {
        if (goldDialog == null){
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_gold, null);
            goldDialog = new GoldDialog(this,view, R.style.MyDialog);
            //去掉dialog的点击事件
            goldDialog.setCanceledOnTouchOutside(false);    //点击外围不关闭
            goldDialog.setCancelable(true);    //设置点击返回按钮关闭
            goldDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);    //设置屏幕点击的事件可以穿透
            goldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The flag is read when the dialog is dismissed, so the value from the most
                    // recent show applies.
                    if (!gold_close_page) return;

                    // The 500 ms delay lets the dismissal finish before finshPage runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finshPage();
                        }
                    }, 500);
                }
            });

            coin = (TextView) view.findViewById(R.id.coin);
            gold_text = (TextView) view.findViewById(R.id.gold_text);
            task_text = (TextView) view.findViewById(R.id.task_text);
        }

        // Set before show so the dismiss listener sees this call's choice.
        gold_close_page = bool;
        coin.setText(gold_num);
        gold_text.setText(gold_num);
        task_text.setText(message);
        if (goldDialog != null){
            goldDialog.show();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //播放金币声音
                Utils.playSound(mContext, R.raw.snd_pushs_coins1);
            }
        }, 500);

        // Auto-closes the dialog 3 seconds after it is shown, through the runnable it shares with
        // the cash dialog.
        goldDialogHandler.postDelayed(dismissGoldDialog, 3000);
    }

    /**
     * 提现领取的框
     */
    private void show_cash_dialog(String gold_num, String message, boolean bool) {
        if (cashDialog == null){
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cash, null);

            cashDialog = new GoldDialog(this,view, R.style.MyDialog);
            cashDialog.setCanceledOnTouchOutside(false);
            cashDialog.setCancelable(true);
            cashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            cashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A false flag leaves the page open. A true flag closes it 500 ms after the
                    // dialog goes away.
                    if (!cash_close_page) return;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finshPage();
                        }
                    }, 500);
                }
            });
            gold_coin = (TextView) view.findViewById(R.id.coin);
            gold_task_text = (TextView) view.findViewById(R.id.task_text);
        }

        cash_close_page = bool;
        gold_coin.setText(gold_num + "元");
        gold_task_text.setText(message);
        if (cashDialog != null){
            cashDialog.show();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //播放金币声音
                Utils.playSound(mContext, R.raw.exchange);
            }
        }, 500);

        goldDialogHandler.postDelayed(dismissGoldDialog, 3000);
    }

    /**
     * 分享到微信
     *
     * @param title         标题
     * @param message       内容
     * @param image_url     图片
     * @param share_url     分享地址
     * @param share_ok_url  分享成功后回调地址
     * @param bool          是否需要token
     */
    private void shareToWx2(String title, String message, String image_url, String share_url, final String share_ok_url, final boolean bool) {
        // Sends a plain-text share straight to the com.tencent.mm ShareImgUI activity through a
        // chooser. The text is title and share_url joined with no space between them.
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName comp = new  ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/*"); //此处可发送多种文件
        intent.putExtra(Intent.EXTRA_TEXT, title + share_url);
        startActivity(Intent.createChooser(intent, "来自不得不看"));
        // The reward report runs right after the share activity starts, without waiting for a
        // result. A share_ok_url containing "javascript:" is run in the page. Any other value is
        // fetched over HTTP with the token suffix that Utils.getToken builds from bool.
        if (share_ok_url.indexOf("javascript:") != -1){
            mWebView.loadUrl(share_ok_url);
        }else{
            QxqHttpUtil.getInstance().get(share_ok_url + Utils.getToken(mContext, share_ok_url, bool), new OnHttpCallBackListener() {
                @Override
                public void onComplete(String json) {
                    // onDestroy sets mContext to null, so a reply that arrives after the page
                    // closed is dropped.
                    if (mContext == null) return;    //页面已关闭
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Only code "200" counts. data.type 0 opens the coin dialog and 1 opens
                        // the cash dialog, and any other type does nothing. The dialog's
                        // close-page flag comes from data.bool.
                        if (jsonObject.getString("code").equals("200")){
                            JSONObject obj = jsonObject.getJSONObject("data");
                            int type = obj.getInt("type");
                            if (type == 0){
                                showGoldDialog(obj.getString("num"), obj.getString("message"), obj.getBoolean("bool"));
                            }else if (type == 1){
                                show_cash_dialog(obj.getString("num"), obj.getString("message"), obj.getBoolean("bool"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * 分享到微信
     *
     * @param title         标题
     * @param message       内容
     * @param image_url     图片
     * @param share_url     分享地址
     * @param share_ok_url  分享成功后回调地址
     * @param bool          是否需要token
     */
    private void shareToWx(String title, String message, String image_url, String share_url, final String share_ok_url, final boolean bool) {
        // An empty image_url falls back to the launcher icon. ShareCallBack receives share_ok_url,
        // bool and this activity as its ArticleFirstShareCallback.
        if (!image_url.isEmpty()){
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.WEIXIN, share_url, title, message, image_url, new ShareCallBack(mContext, share_ok_url, bool, this));
        }else{
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.WEIXIN, share_url, title, message, R.mipmap.ic_launcher, new ShareCallBack(mContext, share_ok_url, bool, this));
        }
    }

    /**
     * 分享到微信朋友圈
     *
     * @param title         标题
     * @param message       内容
     * @param image_url     图片
     * @param share_url     分享地址
     * @param share_ok_url  分享成功后回调地址
     * @param bool          是否需要token
     */
    private void shareToWxpyq(String title, String message, String image_url, String share_url, final String share_ok_url, final boolean bool) {
        String[] images = image_url.split("-");
        final List<String> image_path_list = new ArrayList<>();
        String share_image_name = "";
        boolean is_download_ok = true;
        for (int i = 0; i < images.length; i++) {
            String[] strs = images[i].split("/");
            share_image_name = strs[strs.length - 1];
            String path = QxqUtils.getSDPath() + "/bdbk/images/" + share_image_name;
            File file = new File(path);
            // A missing file starts its own download thread and marks the batch as not ready.
            // Files already on disk are reused without downloading them again.
            if (!file.exists()){
                new Thread(new ImageDownloadRunnable(images[i], share_image_name)).start();
                is_download_ok = false;
            }
            image_path_list.add(path);
        }
        if (is_download_ok){
            /**
             * 执行分享
             */
            shareToPYQ("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信", image_path_list, title, share_url);
        }else{
            // When something was missing, the share waits a fixed 2000 ms behind a loading dialog
            // and then goes ahead with the same path list, whether or not the downloads have
            // finished.
            showLoadingDialog(this, "正在跳转...");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page may have closed during the 2-second wait.
                    if (mContext == null) return;    //页面已关闭
                    if (dlg != null){
                        dlg.dismiss();
                    }
                    /**
                     * 执行分享
                     */
                    shareToPYQ("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信", image_path_list, title, share_url);
                }
            }, 2000);
        }

        // The reward report runs right away, in parallel with the share, and follows the same
        // "javascript:" or HTTP rules and type 0/1 handling as shareToWx2.
        if (share_ok_url.indexOf("javascript:") != -1){
            mWebView.loadUrl(share_ok_url);
        }else{
            QxqHttpUtil.getInstance().get(share_ok_url + Utils.getToken(mContext, share_ok_url, bool), new OnHttpCallBackListener() {
                @Override
                public void onComplete(String json) {
                    if (mContext == null) return;    //页面已关闭
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getString("code").equals("200")){
                            JSONObject obj = jsonObject.getJSONObject("data");
                            int type = obj.getInt("type");
                            if (type == 0){
                                showGoldDialog(obj.getString("num"), obj.getString("message"), obj.getBoolean("bool"));
                            }else if (type == 1){
                                show_cash_dialog(obj.getString("num"), obj.getString("message"), obj.getBoolean("bool"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * 分享到qq
     *
     * @param title         标题
     * @param message       内容
     * @param image_url     图片
     * @param share_url     分享地址
     * @param share_ok_url  分享成功后回调地址
     * @param bool          是否需要token
     */
    private void shareToQQ(String title, String message, String image_url, String share_url, final String share_ok_url, final boolean bool) {
        // Same as shareToWx, but with the QQ share type.
        if (!image_url.isEmpty()){
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.QQ, share_url, title, message, image_url, new ShareCallBack(mContext, share_ok_url, bool, this));
        }else{
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.QQ, share_url, title, message, R.mipmap.ic_launcher, new ShareCallBack(mContext, share_ok_url, bool, this));
        }
    }

    /**
     * 分享到qq空间
     *
     * @param title         标题
     * @param message       内容
     * @param image_url     图片
     * @param share_url     分享地址
     * @param share_ok_url  分享成功后回调地址
     * @param bool          是否需要token
     */
    private void shareToQzone(String title, String message, String image_url, String share_url, final String share_ok_url, final boolean bool) {
        // Same as shareToWx, but with the QZONE share type.
        if (!image_url.isEmpty()){
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.QZONE, share_url, title, message, image_url, new ShareCallBack(mContext, share_ok_url, bool, this));
        }else{
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.QZONE, share_url, title, message, R.mipmap.ic_launcher, new ShareCallBack(mContext, share_ok_url, bool, this));
        }
    }

    @Override
    public void shareComplete(int type, String num, String message, boolean bool) {
        // Results passed back through the ArticleFirstShareCallback interface: type 0 opens the
        // coin dialog, type 1 the cash dialog, and any other value is ignored.
        if (type == 0){
            showGoldDialog(num, message, bool);
        }else if (type == 1){
            show_cash_dialog(num, message, bool);
        }
    }

    /**
     * 调用指定应用分享多张图片
     */
    private void shareToPYQ(String packageName, String activityName, String appname, List<String> image_path_list, String title, String share_url) {
        //判断是否安装了所要分享的应用
        if (!packageName.isEmpty() && !isAvilible(mContext, packageName)) {
            // An empty packageName skips the install check and goes straight to building the
            // intent.
            Toast.makeText(mContext, "请先安装" + appname, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(packageName, activityName);
            intent.setComponent(comp);


            // An empty list sends no stream and no MIME type; the intent then carries only the
            // action and the description extra.
            if (image_path_list.size() > 0) {
                ArrayList<Uri> imageUris = new ArrayList<>();
                for (int i = 0; i < image_path_list.size(); i++) {
                    Uri fileUri = Uri.fromFile(new File(image_path_list.get(i)));
                    if (Build.VERSION.SDK_INT < 24){
                        imageUris.add(fileUri);
                    }else{
                        File file = new File(image_path_list.get(i));
                        Uri imageContentUri = getImageContentUri(file);
                        imageUris.add(imageContentUri);
                    }
                }
                intent.setType("image/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // The caption travels in the "Kdescription" extra as title and share_url joined with
            // no separator.
            intent.putExtra("Kdescription", title + share_url);
            startActivity(intent);
        }

    }

    /**
     * 判断是否安装了所要分享的应用
     */
    public boolean isAvilible(Context context, String packageName) {
        // Scans every installed package and compares names without regard to case. It returns true
        // on the first match.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    // 根据文件获取在mediastore中绝对路径(content://......)
    public Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        }else {
            if (cursor != null) cursor.close();
            // With no matching row, an existing file is inserted as a new image row, always typed
            // image/jpeg, and its bytes are copied into it. A file that does not exist returns
            // null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = this.getContentResolver().openOutputStream(uri)) {
                    Files.copy(imageFile.toPath(), out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return uri;
            } else {
                return null;
            }
        }
    }

    /**
     * Message codes handled by mTestHandler. MSG_OPEN_TEST_URL reaches a case that does nothing.
     */
    public static final int MSG_OPEN_TEST_URL = 0;
    public static final int MSG_INIT_UI = 1;
    public static final int REFRESH_WEBVIEW = 2;
    public static final int SET_TOOLBAR_COLOR = 3;
    public static final int HINT_TOOLBAR = 4;    //toolbar的影藏
    /**
     * 接收html传值回来
     *
     */
    class JsToJava {

        @JavascriptInterface
        public void shareState(boolean bool) {
            shareState = bool;
        }

        @JavascriptInterface
        public void share(final boolean show_dialog, final String type, final String title, final String message, final String image_url, final String share_url, final String share_ok_url, final boolean token_flag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because the share paths open dialogs and start
                    // activities.
                    String user_id = Storage.getString(mContext, getString(R.string.user_id));

                    // Appends a fixed suffix to the stored user id, Base64-encodes the result, and
                    // puts it in place of every "{0}" in share_url. A share_url with no "{0}"
                    // passes through unchanged.
                    String decode_user_id_str = user_id + "SHARE_SALT_PLACEHOLDER";
                    String temp_url = Base64Encrypt.base64Encode(decode_user_id_str.getBytes());
                    String s = share_url.replace("{0}", temp_url);

                    // show_dialog true lets the user choose a target in the share dialog.
                    // Otherwise type picks one of "wx", "wx_pyq", "qq" or "qzone", and any other
                    // value does nothing.
                    if (show_dialog){
                        showShareDialog(title, message, image_url, s, share_ok_url, token_flag);
                    }else{
                        switch (type){
                            case "wx":
                                shareToWx(title, message, image_url, s, share_ok_url, token_flag);
                                break;
                            case "wx_pyq":
                                shareToWxpyq(title, message, image_url, s, share_ok_url, token_flag);
                                break;
                            case "qq":
                                shareToQQ(title, message, image_url, s, share_ok_url, token_flag);
                                break;
                            case "qzone":
                                shareToQzone(title, message, image_url, s, share_ok_url, token_flag);
                                break;
                        }
                    }

                }
            });
        }

        /**
         * Trims leading and trailing whitespace before putting the text on the clipboard, then
         * confirms with a long toast.
         */
        @JavascriptInterface
        public void copy(String text) {
            //获取剪贴板管理器：
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cmb.setText(text.trim());
            QxqToastUtil.getInstance(mContext).showLongToast("内容已复制到粘贴板");
        }

        @JavascriptInterface
        public void back() {
            finshPage();
        }

        /**
         * Hands the URL to mTestHandler so the load runs on the main thread, where a token suffix
         * is appended.
         */
        @JavascriptInterface
        public void refresh_webview(String url) {
            Message message = new Message();
            message.what = REFRESH_WEBVIEW;
            message.obj = url;
            mTestHandler.sendMessage(message);
        }

        /**
         * "{0}" in the URL becomes the stored user token only when Utils.isOwnSite accepts the
         * URL; otherwise it becomes an empty string. The result opens in a new WebViewActivity.
         */
        @JavascriptInterface
        public void skip(String title, String url) {
            String user_token = Storage.getString(mContext, getResources().getString(R.string.user_token));
            String s = url.replace("{0}", Utils.isOwnSite(url) ? user_token : "");
            startAnimActivity(WebViewActivity.class, new String[]{"title", "url"}, new String[]{title, s});
        }

        @JavascriptInterface
        public void bind_phone() {
            startAnimActivity(BindPhoneActivity.class, new String[]{"is_bind_phone"}, new String[]{"true"});
        }

        /**
         * Posts SkipMainTabEvent(0) on the default EventBus, for whichever subscriber switches the
         * main tab.
         */
        @JavascriptInterface
        public void skipMain() {
            EventBus.getDefault().post(new SkipMainTabEvent(0));
        }

        @JavascriptInterface
        public void toast(String message) {
            QxqToastUtil.getInstance(mContext).showLongToast(message);
        }

        @JavascriptInterface
        public void bind_wx() {
            startAnimActivity(BindWxActivity.class, null, null);
        }

        /**
         * 打开登录
         */
        @JavascriptInterface
        public void login() {
            startAnimActivity(LoginActivity.class, null, null);
        }

        /**
         * 提现
         */
        @JavascriptInterface
        public void withdrawals(String cash_num_string) {
            startAnimActivity(ConversionActivity.class, new String[]{"cash_num_string"}, new String[]{cash_num_string});
        }

        /**
         * 关闭加载圈圈
         */
        @JavascriptInterface
        public void closePro() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pro != null && pro.getVisibility() != View.GONE){
                        pro.setVisibility(View.GONE);
                    }
                    if (pro_layout != null && pro_layout.getVisibility() != View.GONE){
                        pro_layout.setVisibility(View.GONE);
                    }
                    if (dlg != null){
                        dlg.dismiss();
                    }
                }
            });
        }

        /**
         * 显示加载圈圈
         */
        @JavascriptInterface
        public void showLoading() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog(WebViewActivity.this, "正在加载...");
                }
            });
        }

        /**
         * UI-thread wrapper so the page can open the coin dialog itself; bool again decides
         * whether the page closes with the dialog.
         */
        @JavascriptInterface
        public void showCoinDialog(final String gold_num, final String message, final boolean bool) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGoldDialog(gold_num, message, bool);
                }
            });
        }

        @JavascriptInterface
        public void showCashDialog(final String gold_num, final String message, final boolean bool) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show_cash_dialog(gold_num, message, bool);
                }
            });
        }

        @JavascriptInterface
        public void showDialog(final String title, final String message, final String btnText) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QxqDialogUtil.getInstance().dialog()
                            .setTitle(title)
                            .setMessage(message)
                            .setSetCancelable(true)
                            .setSetCanceledOnTouchOutside(false)
                            .setBtn1Text(btnText)
                            .setBtn1Listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .showDialog(WebViewActivity.this);
                }
            });
        }

        @JavascriptInterface
        public void playSound() {
            Utils.playSound(mContext, R.raw.snd_pushs_coins1);
        }

        @JavascriptInterface
        public void setToolBarColor(String toolbar_color, String toolbar_title_color, String bool) {
            Message message = new Message();
            message.what = SET_TOOLBAR_COLOR;
            message.obj = toolbar_color + "-" + toolbar_title_color + "-" + bool;
            mTestHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void hintToolbar() {
            Message message = new Message();
            message.what = HINT_TOOLBAR;
            mTestHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void bindYqm() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYzmDialog();
                }
            });
        }

        //刷新用户信息
        @JavascriptInterface
        public void refresh_user_info() {
            // Posts RefreshUserInfoEvent on the default EventBus for other screens to refresh the
            // user data.
            EventBus.getDefault().post(new RefreshUserInfoEvent());
        }

        /**
         * 设置当前任务列表剩余时间
         * @param time  剩余时间
         */
        @JavascriptInterface
        public void set_task_center_time(int time){
            // Forwards the remaining time to subscribers of RefreshTaskCenterTextEvent.
            EventBus.getDefault().post(new RefreshTaskCenterTextEvent(time));
        }
    }

    /**
     * Built with the no-argument Handler constructor on the thread that creates the activity, so
     * every message, including those posted from bridge threads, is handled on that thread's
     * looper.
     */
    private Handler mTestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN_TEST_URL:
                    break;
                case MSG_INIT_UI:
                    init();
                    break;
                case REFRESH_WEBVIEW:
                    // Reveals the close button, as a page navigation does, then loads the URL with
                    // a token suffix built with the flag false.
                    if (close_btn.getVisibility() == View.GONE) {
                        close_btn.setVisibility(View.VISIBLE);
                    }
                    mWebView.loadUrl(msg.obj + Utils.getToken(mContext, (String) msg.obj, false));
                    break;
                case SET_TOOLBAR_COLOR:
                    String[] arr = ((String)msg.obj).split("-");
                    //隐藏分割线
                    divider_image.setVisibility(View.GONE);
                    //设置背景颜色
                    tc_view.setBackgroundColor(Color.parseColor(arr[0]));
                    toolbar.setBackgroundColor(Color.parseColor(arr[0]));
                    //设置标题颜色
                    tv_title.setTextColor(Color.parseColor(arr[1]));
                    //设置返回图标和刷新图标
                    if (arr[2].equals("true")){
                        toolbar.setNavigationIcon(R.mipmap.back_white_image);
                        refresh_btn.setImageResource(R.mipmap.main_tab_refresh_white_image);
                    }
                    break;
                case HINT_TOOLBAR:
                    tc_view.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                    divider_image.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);

        }
    };

    /**
     * Loads the given string in the WebView, so a "javascript:" value runs in the current page.
     */
    @Override
    public void shareComplete(String type) {
        mWebView.loadUrl(type);
    }

    /**
     * 分享图片下载类
     */
    class ImageDownloadRunnable implements Runnable{
        private String m_share_image = "";
        private String m_share_image_name = "";

        public ImageDownloadRunnable(String share_image, String share_image_name) {
            this.m_share_image = share_image;
            this.m_share_image_name = share_image_name;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(m_share_image);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setReadTimeout(5 * 1000);
                con.setDoInput(true);
                /**
                 * 通过输入流获取图片数据
                 */
                File parent = new File(QxqUtils.getSDPath() + "/bdbk/images/");
                if(!parent.exists()) {
                    parent.mkdirs();
                }

                File file = new File(parent, m_share_image_name);
                    InputStream in = con.getInputStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] ch = new byte[2048];
                    if (fos != null){
                        int len = -1;
                        try {
                            while ((len = in.read(ch)) != -1){
                                fos.write(ch,
                                        0, len);
                            }
                        } finally {    //读取失败也关闭流
                            // The finally block closes both streams even when a read or write
                            // fails partway through.
                            in.close();
                            fos.close();
                        }
                    }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O failure the partial file is deleted, so the exists() check in
                // shareToWxpyq will not treat it as downloaded next time.
                new File(QxqUtils.getSDPath() + "/bdbk/images/", m_share_image_name).delete();    //下载不完整的图片不留
            }
        }
    }

    /**
     * 显示分享的dialog框
     * @param title         标题
     * @param message       内容
     * @param image_url     图片，如果有多张图片用:"-"决定，分享朋友圈有效
     * @param share_url     分享地址
     * @param share_ok_url  分享成功后回调地址
     * @param bool          是否需要token
     */
    private void showShareDialog(final String title, final String message, final String image_url, final String share_url, final String share_ok_url, final boolean bool) {
        // The dialog is inflated once. The four click listeners are replaced on every call so they
        // capture this call's arguments, and each one shares and then dismisses the dialog.
        if (shareDialog == null){
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
            shareDialog = new MyDialog(this, view, R.style.MyDialog);

            shareDialog.setCanceledOnTouchOutside(true);      //点击外围关闭
            shareDialog.setCancelable(true);      //设置点击返回按钮关闭
        }
        //每次弹出都重新设置分享内容
        shareDialog.findViewById(R.id.wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWx(title, message, image_url, share_url, share_ok_url, bool);
                shareDialog.dismiss();
            }
        });
        shareDialog.findViewById(R.id.wx_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWxpyq(title, message, image_url, share_url, share_ok_url, bool);
                shareDialog.dismiss();
            }
        });
        shareDialog.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQQ(title, message, image_url, share_url, share_ok_url, bool);
                shareDialog.dismiss();
            }
        });
        shareDialog.findViewById(R.id.qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQzone(title, message, image_url, share_url, share_ok_url, bool);
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    private void showYzmDialog() {
        // The dialog and its views are built on the first call only. The chai button sends the
        // typed code to set_yqm, or asks for a code when the field is empty.
        if (yqmDialog == null){
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_yzm, null);
            //实例化Dialog
            yqmDialog = new YqmDialog(this,view, R.style.MyDialog);
            yqmDialog.setCanceledOnTouchOutside(true);      //点击外围关闭
            yqmDialog.setCancelable(true);      //设置点击返回按钮关闭
            //设置点击完成按钮
            yqmEdit = (EditText) view.findViewById(R.id.yzm_edit);
            yqmchai = (ImageView) view.findViewById(R.id.chai_btn);
            yqmchai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //请求接口，关闭dialog，提示成功，刷新webview
                    String code = yqmEdit.getText().toString();
                    if (!code.isEmpty()){   //不为空

                        set_yqm(code);

                    }else{
                        QxqToastUtil.getInstance(mContext).showLongToast("请输入邀请码");
                    }
                }
            });
            view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yqmDialog.dismiss();
                }
            });
        }

        // On every show, the button bobs 80 px down and back in 600 ms per direction, forever,
        // because of INFINITE repeats with REVERSE mode.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 80);//X轴保持不动，Y轴向下移动80像素
        translateAnimation.setDuration(600);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        yqmchai.setAnimation(translateAnimation);
        translateAnimation.start();

        yqmDialog.show();
    }

    private void set_yqm(String code) {
        String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
        // A code equal to the user's own id is refused with a toast. An empty stored user id sends
        // nothing and shows nothing.
        if (user_id.equals(code)){
            QxqToastUtil.getInstance(mContext).showLongToast("不能输入自己的邀请码");
        }else{
            if (!user_id.isEmpty()){
                showLoadingDialog(this, "发送中...");
                // The code is appended to the query string as typed, followed by the token suffix
                // Utils.getToken builds with the flag true.
                QxqHttpUtil.getInstance().get("/members/tasks/task3/set_invitcode?code=" + code + Utils.getToken(mContext, true), new OnHttpCallBackListener() {
                    @Override
                    public void onComplete(String json) {
                        if (mContext == null) return;    //页面已关闭
                        try {
                            if (dlg != null){
                                try {
                                    dlg.dismiss();
                                } catch (Exception e) {

                                }
                            }
                            // The input is cleared before the reply is parsed, so it is empty
                            // again whatever the outcome.
                            try {
                                yqmEdit.setText("");
                            } catch (Exception e) {

                            }
                            JSONObject jsonObject = new JSONObject(json);
                            String code = jsonObject.getString("code");
                            // "200" closes the dialog, stores is_bind_yqm, reloads the page and
                            // shows the coin dialog with data.coin without closing the page. "202"
                            // closes the dialog, stores the flag and shows the server message. Any
                            // other code leaves the dialog open.
                            if (code.equals("200")) {
                                // 关闭dialog，提示成功，积分加，刷新webview
                                yqmDialog.dismiss();
                                QxqToastUtil.getInstance(mContext).showLongToast("邀请码绑定成功");
                                Storage.saveBoolean(mContext, "is_bind_yqm", true);
                                mWebView.reload();
                                //弹出coin dialog
                                showGoldDialog(jsonObject.getJSONObject("data").getString("coin"), "绑定邀请码", false);
                            } else if (code.equals("202")) {
                                yqmDialog.dismiss();
                                Storage.saveBoolean(mContext, "is_bind_yqm", true);
                                QxqToastUtil.getInstance(mContext).showLongToast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (mContext == null) return;    //页面已关闭
                        if (dlg != null){
                            dlg.dismiss();
                        }
                        QxqToastUtil.getInstance(mContext).showLongToast("邀请码绑定失败!");
                    }
                });
            }
        }
    }

    /**
     * Forwards resume to the stats service and to the WebView. The null check covers a call before
     * the WebView has been looked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-dismiss post and every queued mTestHandler message, so no init,
        // reload or toolbar change runs against the destroyed WebView.
        goldDialogHandler.removeCallbacks(dismissGoldDialog);
        mTestHandler.removeCallbacksAndMessages(null);    //页面发来的消息不再处理
        if (mWebView != null) {
            mWebView.destroy();
        }
        goldDialog = null;
        cashDialog = null;
        pro_layout = null;
        // The HTTP and delayed callbacks in this class check mContext for null to detect that the
        // page has closed.
        mContext = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent. The page that is already showing is not reloaded.
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool = false;
        // Back steps through the WebView history first and closes the page only when there is no
        // history left. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }else {
                finshPage();
                bool = true;
            }
        }

        return bool;
    }

    /**
     * 关闭页面
     */
    private void finshPage() {
        if (AppManager.getAppManager().findActivity(MainActivity.class) == null){
            startAnimActivity(LoadingActivity.class, null, null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppManager.getAppManager().finishActivity(WebViewActivity.this);
                }
            }, 200);
        }else{
            backAnimActivity();
            EventBus.getDefault().post(new RefreshUserInfoEvent());
        }
    }
}
