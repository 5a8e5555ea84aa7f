/*
 * Shows one news article in an X5 web view and turns page events into reward tasks and share
 * actions. The page script calls back through JsToJava. get_info fills the article fields and
 * posts message 1 to handler, which fills the header views, the remaining-reads badge and the
 * corner promo. scroll_complete starts read_article_task once the page has been open at least five
 * seconds and the article is not in today's read list. Shares start from showShareDialog or the
 * script's share call, and a finished share runs first_share_article_task and, at most once a day
 * on success, article_share. Daily counters live in Storage under keys ending in the yyyy-MM-dd
 * date, and the read, tip and dialog code all share them.
 */
package com.eldera.bdbk.android.ui;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.adapter.CommendNewsAdapter;
import com.eldera.bdbk.android.event.FontSettingEvent;
import com.eldera.bdbk.android.utils.AppManager;
import com.eldera.bdbk.android.utils.ArticleFirstShareCallback;
import com.eldera.bdbk.android.utils.ShareCallBack;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.Utils;
import com.eldera.bdbk.android.view.GoldDialog;
import com.eldera.bdbk.android.view.MyDialog;
import com.eldera.bdbk.android.view.X5WebView;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.glide.utils.QxqGlideLoaderUtil;
import com.qxq.glide.utils.QxqGlideType;
import com.qxq.glide.utils.QxqILoader;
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
import com.tencent.smtt.sdk.WebSettings.TextSize;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情页
 *
 */
public class NewsInfoActivity extends QxqSwipeBackActivity implements ArticleFirstShareCallback {
    /**
     * Article id from the intent's "id" extra. It goes into every task request, names the cached
     * share image file and is appended to today's read-ids list.
     */
    private String cnt_id = "";
    private String type_id = "";
    private String author ="";
    private String title="";
    private String readCount="";
    private String url="";
    private String share_url = "";
    private String news_images = "";
    private String news_message = "";
    /**
     * Compared with "true". A pushed article is read-rewarded even past the daily cap, is sent as
     * type 2, and its gold dialog omits the running count.
     */
    private String isNotify = "";
    private String isBangdan = "";//是否是榜单新闻
    /**
     * The promo fields are filled only by get_info and then used by setRightBottomActive. The w_p
     * and h_p values scale a quarter of the screen width.
     */
    private boolean is_show_right_bottom_active = false;
    private String right_bottom_active_image = "";
    private double right_bottom_w_p = 1.0;
    private double right_bottom_h_p = 1.0;
    private String right_bottom_active_url = "";
    /**
     * Set at the end of setWebView, right after loading starts. scroll_complete needs at least
     * 5000 ms since this time before a read reward.
     */
    private long start_look_times = 0;

    private RelativeLayout right_bottom_active_layout;
    private ImageView right_bottom_active_image_view;
    private ProgressBar pro = null;
    private LinearLayout pro_layout;
    private LinearLayout laod_fail_layout;
    private X5WebView webView;
    private TextView share_message_text;
    private TextView title_text;
    private TextView look_num;
    private TextView tv_author;
    private PopupWindow mPop;
    private TextView mPop_num_text;
    private int author_height = 100; //作者信息布局的高度
    private int scroll_h = 500;
    /**
     * Used for the tip popup: its width is two thirds of this value and its x offset is this value
     * minus a third of it.
     */
    private int device_w = 1080;//手机宽度
    private ImageView look_article_image;
    private TextView look_article_num;
    private MyDialog shareDialog;
    private LinearLayout author_layout;
    private Context mContext;
    private CommendNewsAdapter commendNewsAdapter;
    private Toolbar toolbar;
    private TextView tv_title;
    private FrameLayout more_btn;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * These keep their defaults until get_info or a read response replaces them. They drive the
     * share text, the daily read cap and the coin count in the tip popup.
     */
    private String master_read_coin = "10";
    private int look_article_total = 20;
    private String read_article_coin = "5";
    private RelativeLayout bottom_layout;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_news_info;
    }

    @Override
    protected void initData() {
        AppManager.getAppManager().addActivity(this);
        // The application context is kept so the HTTP callbacks can test mContext == null.
        // onDestroy clears it, which tells them the page has closed.
        mContext = getApplicationContext();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Intent in=getIntent();
        cnt_id = in.getStringExtra("id");
        url = in.getStringExtra("url");
        isNotify = in.getStringExtra("isNotify");
        // Defaults to "" so the equals("true") test in setRightBottomActive never meets null.
        isBangdan = in.getStringExtra("isBangDan") == null ? "" : in.getStringExtra("isBangDan");
        // Half the screen height in pixels.
        scroll_h = QxqUtils.getHeight(mContext)/2;
        device_w = QxqUtils.getWidth(mContext);
    }

    @Override
    protected void initLayout() {
        // Registers for FontSettingEvent, which is handled by refreshFont. onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        ImageView load_image = (ImageView) findViewById(R.id.load_image);
        // The loading image's background must be an AnimationDrawable or this cast throws. The
        // animation runs until pro_layout is hidden.
        AnimationDrawable animationDrawable=(AnimationDrawable) load_image.getBackground();
        animationDrawable.start();

        tv_title = (TextView)findViewById(R.id.tv_title);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        more_btn = (FrameLayout)findViewById(R.id.more_btn);
        look_article_num = (TextView)findViewById(R.id.look_article_num);
        look_article_image =(ImageView)findViewById(R.id.look_article_image);
        right_bottom_active_layout = (RelativeLayout)findViewById(R.id.active_layout);
        right_bottom_active_image_view = (ImageView)findViewById(R.id.active_image);

        tv_title.setText("");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //显示返回按钮
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//添加默认的返回图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finshPage();
            }
        });

        pro = (ProgressBar)findViewById(R.id.myProgressBar);
        webView = (X5WebView) findViewById(R.id.webview);
        pro_layout = (LinearLayout)findViewById(R.id.pro_layout);
        title_text = (TextView)findViewById(R.id.title);
        look_num = (TextView)findViewById(R.id.look_num);
        tv_author = (TextView)findViewById(R.id.author);
        share_message_text = (TextView)findViewById(R.id.share_message);
        author_layout = (LinearLayout)findViewById(R.id.author_layout);
        laod_fail_layout = (LinearLayout)findViewById(R.id.laod_fail_layout);
        // Measuring with UNSPECIFIED specs gives the layout's natural height before the first
        // layout pass has run.
        int w = View.MeasureSpec.makeMeasureSpec(0,

                View.MeasureSpec.UNSPECIFIED);

        int h = View.MeasureSpec.makeMeasureSpec(0,

                View.MeasureSpec.UNSPECIFIED);
        author_layout.measure(w, h);
        author_height = author_layout.getMeasuredHeight();
        // setWebView touches webView, pro_layout and laod_fail_layout, so it must run after all
        // the findViewById calls above.
        setWebView();
        // When Utils.getAppState is true, the bottom bar and the more button are hidden.
        // scroll_complete checks the same flag and then grants no read reward.
        if(Utils.getAppState(mContext)) {
            bottom_layout= (RelativeLayout)findViewById(R.id.bottom_layout);
            bottom_layout.setVisibility(View.GONE);
            more_btn.setVisibility(View.GONE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void initListener() {
        // Each view uses the activity as its listener, and onClick sorts the events by view id.
        more_btn.setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.active_close_btn).setOnClickListener(this);
        share_message_text.setOnClickListener(this);
        findViewById(R.id.commend_btn).setOnClickListener(this);
        laod_fail_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_btn:
                showLookArticleTipPop();
                break;
            case R.id.share_message:
                // Opens a fixed info page in WebViewActivity.
                startAnimActivity(WebViewActivity.class, new String[] { "url" }, new String[] { "http://api.newsapp.example/static/share_info.html" });
                break;
            case R.id.share_btn:
                showShareDialog();
                break;
            case R.id.commend_btn:
                startAnimActivity(CommendsActivity.class, new String[] { "cnt_id" }, new String[] { cnt_id });
                break;

            case R.id.active_close_btn:
                right_bottom_active_layout.setVisibility(View.GONE);
                break;
            // Retry on tapping the failure panel. With a network, it swaps the panel for the
            // progress layout and reloads the current URL, or loads the intent URL if nothing has
            // loaded yet. Without a network, it shows the panel and offers the Wi-Fi settings
            // screen.
            case R.id.laod_fail_layout:
                if(QxqUtils.isNetworkAvailable(mContext)) {
                    if(laod_fail_layout.getVisibility()==View.VISIBLE) {
                        laod_fail_layout.setVisibility(View.GONE);
                        pro_layout.setVisibility(View.VISIBLE);
                    }
                    if (webView.getUrl() != null && !webView.getUrl().isEmpty()) {
                        webView.reload();
                    } else {
                        webView.loadUrl(NewsInfoActivity.this.url);
                    }
                }else{
                    if(laod_fail_layout.getVisibility()==View.GONE) {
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
                break;


        }
    }

    private void setWebView(){
        // The stored values "xiao", "zhong", "da" and "chaoda" map to SMALLER, NORMAL, LARGER and
        // LARGEST. Any other value keeps NORMAL. refreshFont repeats this mapping.
        String font_size = Storage.getString(getApplicationContext(), getResources().getString(R.string.font_size));
        TextSize web_text_size = TextSize.NORMAL;
        switch (font_size) {
            case "xiao":
                web_text_size = TextSize.SMALLER;
                break;
            case "zhong":
                web_text_size = TextSize.NORMAL;
                break;
            case "da":
                web_text_size = TextSize.LARGER;
                break;
            case "chaoda":
                web_text_size = TextSize.LARGEST;
                break;
        }


        webView.setBackgroundColor(0);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links for which Utils.isOwnSite is false open in a separate WebViewActivity, and
                // own-site links load in place. Returning true means the view never follows a link
                // by itself.
                if (!Utils.isOwnSite(url)) {
                    startAnimActivity(WebViewActivity.class, new String[]{"url"}, new String[]{url});
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading layout is hidden when the page finishes. onProgressChanged can also
                // hide it earlier, when progress reaches 100.
                pro_layout.setVisibility(View.GONE);
                if(dlg != null) dlg.dismiss();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view,
                                         IX5WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String html_title) {
                super.onReceivedTitle(view, html_title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the loader at 100% only for URLs containing ".newsapp.". Other pages rely
                // on onPageFinished.
                if (newProgress == 100 && view.getUrl().indexOf(".newsapp.") != -1) {
                    //网页加载完成
                    pro_layout.setVisibility(View.GONE);
                    pro.setVisibility(View.INVISIBLE);

                }
                super.onProgressChanged(view, newProgress);
            }

        });
        // 忽略下载请求
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
            }
        });

        // webview的相关设置
        WebSettings webSetting = webView.getSettings();
        // The text size chosen from the stored font setting is applied here. refreshFont changes
        // it later without a reload.
        webSetting.setTextSize(web_text_size);
        webSetting.setAllowFileAccess(true);
        webSetting
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);

        // 不支持多窗口
        webSetting.setSupportMultipleWindows(false);

        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        // Appends "bdbk" straight onto the default user agent string, with no separator.
        webSetting.setUserAgentString(webSetting.getUserAgentString()+"bdbk");
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The page script reaches JsToJava under the name "buttonListner". The name must match the
        // script exactly, or get_info, share, set_h and scroll_complete are never called.
        webView.addJavascriptInterface(new JsToJava(), "buttonListner");

        // When offline, nothing is loaded. The failure panel stays up until the retry handler in
        // onClick loads the page.
        if(QxqUtils.isNetworkAvailable(mContext)) {
            webView.loadUrl(url);
        }else{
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
        // The reading timer starts even when the load was skipped for lack of a network.
        start_look_times = System.currentTimeMillis();

    }

    @Override
    public void shareComplete(int type, String num, String message, boolean isShared) {

    }

    /**
     * Called through ShareCallBack, which receives this activity in the shareToWx, shareToQQ and
     * shareToQzone calls. The first-share task runs every time, but article_share is skipped once
     * today's "today_share_state_" key has been set to true.
     */
    @Override
    public void shareComplete(String type) {
        //首次分享积分
        first_share_article_task();
        Date date = new Date(System.currentTimeMillis());
        boolean today_share_state = Storage.getBoolean(mContext,"today_share_state_"+mSimpleDateFormat.format(date));
        //每次分享其他人阅读积分
        if(!today_share_state) {
            //分享一次
            article_share();
        }
    }

    private void setRightBottomActive() {
        // Shown only when get_info enabled the promo and the intent marked the article with
        // isBangDan "true".
        if(is_show_right_bottom_active&&isBangdan.equals("true")) {
            right_bottom_active_layout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = right_bottom_active_image_view.getLayoutParams();
            // Integer division runs first. For a width of 1080 and w_p 1.2, 1080/4 = 270 and
            // 270*1.2 = 324 px.
            params.width= (int)(QxqUtils.getWidth(mContext)/4*right_bottom_w_p);
            params.height= (int)((QxqUtils.getWidth(mContext)/4*right_bottom_h_p));
            right_bottom_active_image_view.setLayoutParams(params);

            QxqILoader.Options options = new QxqILoader.Options(R.color.transparent,R.color.transparent,QxqGlideType.NORMAL);
            QxqGlideLoaderUtil.getLoader().loadNet(right_bottom_active_image_view,right_bottom_active_image,options);

            right_bottom_active_image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAnimActivity(WebViewActivity.class, new String[]{"url"}, new String[]{right_bottom_active_url});
                }
            });
        }
    }

    /**
     * Appends "/" and the stored user id. For example, "…/abc" with user id 42 becomes "…/abc/42".
     */
    private String getShareUrl(String url) {
        String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
        return url + "/"+user_id;
    }

    /**
     * 读文章任务
     */
    private void read_article_task() {
        // Runs only when a user id is stored. A user without an id sends no request and gets no
        // reward.
        String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
        if(!user_id.isEmpty()) {
            boolean is_first_read_article =Storage.getBoolean(mContext, getResources().getString(R.string.is_first_read_article));
            String url = "";
            // Before the first successful read, the task7 finish endpoint is called. After that,
            // task9 is used with type 1, or 2 for pushed articles, as the inline note says.
            if(!is_first_read_article) {
                url = "members/tasks/task7/finish?cnt_id="+cnt_id+"&token="+ Storage.getString(mContext, getString(R.string.user_token));
            }else {
                String type = "1"; //type说明：1阅读文章，2阅读主编推送
                if(isNotify.equals("true"))type = "2";
                url = "members/tasks/task9/read_article_task?m_id="+user_id+"&cnt_id="+cnt_id+"&type="+type+"&token="+ Storage.getString(mContext, getString(R.string.user_token));
            }
            QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
                @Override
                public void onComplete(String json) {
                    // onDestroy nulls mContext, so a response that arrives after the page closed
                    // is dropped.
                    if(mContext == null) return; //页面已关闭
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String code = jsonObject.getString("code");
                        // On code 200, the server's read_num becomes today's count and cnt_id is
                        // appended to today's comma-separated id list. The list stops
                        // scroll_complete from rewarding this article again today.
                        if(code.equals("200")) {
                            //如果是首次读文章，成功后将状态修改成true
                            if(!is_first_read_article) {
                                Storage.saveBoolean(mContext, getResources().getString(R.string.is_first_read_article), true);
                            }
                            //记录查看文章数目
                            Date date = new Date(System.currentTimeMillis());
                            if(jsonObject.getJSONObject("data").getString("read_num")!=null&&!jsonObject.getJSONObject("data").getString("read_num").equals("")) {
                                Storage.saveInt(mContext, "look_news_num_"+mSimpleDateFormat.format(date), Integer.parseInt(jsonObject.getJSONObject("data").getString("read_num")));
                            }
                            String look_news_ids = Storage.getString(mContext, "look_news_ids_"+mSimpleDateFormat.format(date));
                            if(look_news_ids.isEmpty()) {
                                Storage.saveString(mContext, "look_news_ids_"+mSimpleDateFormat.format(date), cnt_id);
                            }else{
                                Storage.saveString(mContext, "look_news_ids_"+mSimpleDateFormat.format(date), look_news_ids+","+cnt_id);
                            }
                            // The coin value from the response replaces the default and is later
                            // shown in the tip popup text.
                            read_article_coin = jsonObject.getJSONObject("data").getString("coin");
                            //加积分动画
                            if(isNotify.equals("true")) {
                                showGoldDialog(read_article_coin, "阅读推送文章","");
                            }else{
                                showGoldDialog(read_article_coin, "阅读文章","/ "+look_article_total);
                            }
                        }else if(code.equals("202")){
                            Date date = new Date(System.currentTimeMillis());
                            if(jsonObject.getJSONObject("data").getString("read_num")!=null&&!jsonObject.getJSONObject("data").getString("read_num").equals("")) {
                                int num = Integer.parseInt(jsonObject.getJSONObject("data").getString("read_num"));
                                if(num > look_article_total) {
                                    num = look_article_total;
                                }
                                Storage.saveInt(mContext, "look_news_num_"+mSimpleDateFormat.format(date), num);
                            }
                            setLookArticleTip();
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
     * 首次分享
     */
    private void first_share_article_task() {
        // Runs until the is_first_share flag is set. Both code 200 and code 202 set the flag, so
        // no later call sends the request, and only 200 shows the coin dialog.
        String user_id = Storage.getString(mContext, mContext.getResources().getString(R.string.user_id));
        boolean is_first_share = Storage.getBoolean(mContext, mContext.getResources().getString(R.string.is_first_share));
        if(!user_id.isEmpty()&&!is_first_share) {
            String url = "members/tasks/task8/finish?cnt_id="+cnt_id+ "&token="+Storage.getString(mContext, getString(R.string.user_token));
            QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
                @Override
                public void onComplete(String json) {
                    if(mContext == null) return; //页面已关闭
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String code = jsonObject.getString("code");
                        if(code.equals("200")) {
                            Storage.saveBoolean(mContext,
                                    mContext.getResources().getString(R.string.is_first_share), true);
                            showGoldDialog(jsonObject.getJSONObject("data").getString("coin"), "第一次分享文章 ","");
                        }else if(code.equals("202")){
                            Storage.saveBoolean(mContext,
                                    mContext.getResources().getString(R.string.is_first_share), true);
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

    private void showShareDialog(){
        // Tells the page script about the share first, passing the stored user id as the argument
        // of click_share.
        webView.loadUrl("javascript:click_share("+ Storage.getString(mContext, getString(R.string.user_id)) +")");
        // The dialog is built once and reused. Every button's handler dismisses it after acting.
        if(shareDialog==null) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_newsinfo_share, null);
            shareDialog = new MyDialog(this, view, R.style.MyDialog);
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.setCancelable(true);
            view.findViewById(R.id.xtshare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //更多分享
                    Intent textIntent = new Intent(Intent.ACTION_SEND);
                    textIntent.setType("text/plain");
                    textIntent.putExtra(Intent.EXTRA_TEXT, title+share_url);
                    startActivity(Intent.createChooser(textIntent, "分享"));
                    shareDialog.dismiss();

                }
            });
            view.findViewById(R.id.wx_pyq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToWxpyq();
                    shareDialog.dismiss();
                }
            });
            view.findViewById(R.id.wx).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToWx();
                    shareDialog.dismiss();
                }
            });
            view.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToQQ();
                    shareDialog.dismiss();
                }
            });
            view.findViewById(R.id.qzone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToQzone();
                    shareDialog.dismiss();
                }
            });
            view.findViewById(R.id.font_size).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAnimActivity(FontSettingActivity.class, null, null);
                    shareDialog.dismiss();
                }
            });
            view.findViewById(R.id.copyurl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The trimmed share URL is what lands on the clipboard.
                    cmb.setText(share_url.trim());
                    QxqToastUtil.getInstance(mContext).showLongToast("内容已复制到粘贴板");
                    shareDialog.dismiss();
                }
            });

        }
        shareDialog.show();
    }

    private void shareToWx() {
        // With no thumbnail URL from get_info, the launcher icon resource is passed as the image.
        if(!news_images.isEmpty()) {
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.WEIXIN,share_url,title,news_message,news_images,new ShareCallBack(mContext,1,false,this));
        }else{
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.WEIXIN,share_url,title,news_message,R.mipmap.ic_launcher,new ShareCallBack(mContext,1,false,this));
        }
    }
    /**
     * This path sends an explicit component intent and not a QxqLoginShareUtil call, so no
     * ShareCallBack fires. It therefore runs the first-share and daily share tasks itself, right
     * after starting the intent, whatever the user then does.
     */
    private void shareToWxpyq() {
        String image_path = "";
        if(!news_images.isEmpty()) {
            // Returns "" while the thumbnail is still downloading, so that share goes out without
            // an image.
            image_path = getShareImagePath();
        }
        shareToPYQ("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信",image_path);
        //首次分享积分
        first_share_article_task();
        Date date = new Date(System.currentTimeMillis());
        boolean today_share_state = Storage.getBoolean(mContext,"today_share_state_"+mSimpleDateFormat.format(date));
        //每次分享其他人阅读积分
        if(!today_share_state) {
            //分享一次
            article_share();
        }
    }
    private void shareToQQ() {
        if(!news_images.isEmpty()) {
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.QQ,share_url,title,news_message,news_images,new ShareCallBack(mContext,1,false,this));
        }else{
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.QQ,share_url,title,news_message,R.mipmap.ic_launcher,new ShareCallBack(mContext,1,false,this));
        }
    }
    private void shareToQzone() {
        if(!news_images.isEmpty()) {
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.QZONE,share_url,title,news_message,news_images,new ShareCallBack(mContext,1,false,this));
        }else{
            QxqLoginShareUtil.onBind(this).shareToUrl(SHARE_TYPE.QZONE,share_url,title,news_message,R.mipmap.ic_launcher,new ShareCallBack(mContext,1,false,this));
        }
    }

    private String getShareImagePath() {
        // The cache file is the SD path plus /bdbk/images/<cnt_id>.jpg. If it is missing, a
        // download starts and "" is returned, so a later share can find the file.
        String path = QxqUtils.getSDPath() + "/bdbk/images/" +cnt_id+".jpg";
        File file = new File(path);
        if(!file.exists()){
            new Thread(imageDownload).start();
            path="";
        }
        return path;
    }


    /**
     * Created by the no-argument constructor during field setup, so it is bound to the main
     * looper. get_info posts message 1 here, so the view updates run on that thread. Each message
     * 1 also starts a new thumbnail download.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case 1: //开启图片下载线程
                    new Thread(imageDownload).start();
                    title_text.setText(title);
                    tv_author.setText(author);
                    look_num.setText("阅读数:"+readCount);
                    share_message_text.setText("文章分享，好友阅读："+master_read_coin+"金币/次");
                    setLookArticleTip();
                    setRightBottomActive();
                    break;
            }
        }
    };

    private void shareToPYQ(String packageName, String activityName,String appname,String image_path){
        // An empty package name skips the install check. Otherwise a missing app produces a toast
        // and no intent.
        if(!packageName .isEmpty() && !isAvilible(mContext, packageName))
        {
            Toast.makeText(mContext, "请先安装" + appname, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        ComponentName comp = new ComponentName(packageName,activityName);
        intent.setComponent(comp);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        Uri fileUri = Uri.fromFile(new File(image_path));
        if(Build.VERSION.SDK_INT<24) {
            if(!image_path.isEmpty()) imageUris.add(fileUri);
        }else{
            File file = new File(image_path);
            Uri imageContentUri = getImageContentUri(file);
            if(imageContentUri != null) imageUris.add(imageContentUri);
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // The stream list may be empty, and the send still starts, with text only.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.putExtra("Kdescription", title+share_url);
        startActivity(intent);
    }
    public boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package and compares names case-insensitively. It returns false
        // when none match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        boolean found = false;
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // First looks for an existing MediaStore row whose DATA column equals the file's absolute
        // path, and builds the content URI from its _ID.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            // With no matching row, a new image row is inserted and the file's bytes are copied
            // into it. A missing file, such as the empty path used while downloading, yields null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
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
     * Downloads news_images into <cnt_id>.jpg under the cache folder, creating the folder first.
     * The read timeout is 5 seconds, and on an IOException the partial file is deleted so
     * getShareImagePath won't treat it as ready.
     */
    Runnable imageDownload = new Runnable() {
        @Override
        public void run() {
            try {
                //新建一个URL对象
                URL url = new URL(news_images);
                //打开一个HttpURLConnection连接
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                //设置请求方式和读取超时时间
                con.setRequestMethod("GET");
                con.setReadTimeout(5 * 1000);
                //允许输入
                con.setDoInput(true);
                File parent = new File(QxqUtils.getSDPath()+"/bdbk/images/");
                if(!parent.exists()) {
                    parent.mkdirs();
                }
                File file = new File(parent, cnt_id+".jpg");
                InputStream in = con.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] ch = new byte[2048];
                int len = 0;
                if(fos!=null) {
                    try {
                        while ((len = in.read(ch)) != -1) {
                            fos.write(ch, 0, len);
                        }
                    } finally {    //读取失败也关闭流
                        in.close();
                        fos.close();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                new File(QxqUtils.getSDPath() + "/bdbk/images/", cnt_id + ".jpg").delete();    //下载不完整的图片不留
            }
        }
    };

    /**
     * 文章分享任务
     */
    private void article_share() {
        // The token part of the query comes from Utils.getToken. Only code 200 sets today's flag,
        // so a failed or rejected call lets the next share today try again.
        QxqHttpUtil.getInstance().get("members/tasks/task14?cnt_id="+cnt_id+Utils.getToken(mContext, true), new OnHttpCallBackListener() {
            @Override
            public void onComplete(String json) {
                if(mContext == null) return; //页面已关闭
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    if(code.equals("200")) {
                        Date date = new Date(System.currentTimeMillis());
                        Storage.saveBoolean(mContext, "today_share_state_"+mSimpleDateFormat.format(date), true);
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * The gold dialog and its three text views are created lazily on the first showGoldDialog call
     * and reused afterwards.
     */
    private GoldDialog goldDialog = null;
    private TextView coin = null;
    private TextView gold_text = null;
    private TextView task_text = null;
    private Handler goldDialogHandler = new Handler();

    private void showGoldDialog(String gold_num,String message, String num) {
        if(goldDialog==null) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_gold, null);
            goldDialog = new GoldDialog(this, view, R.style.MyDialog2);
            goldDialog.setCanceledOnTouchOutside(false);
            goldDialog.setCancelable(true);
            // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus, so key events go
            // to the window behind it.
            goldDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            coin = (TextView)view.findViewById(R.id.coin);
            gold_text = (TextView)view.findViewById(R.id.gold_text);
            task_text = (TextView)view.findViewById(R.id.task_text);
        }
        Date date = new Date(System.currentTimeMillis());
        // today's count reads the key that read_article_task has just updated. For example,
        // message "阅读文章", count 7 and num "/ 20" give "阅读文章7 / 20".
        int task_num = Storage.getInt(mContext, "look_news_num_"+mSimpleDateFormat.format(date));
        setLookArticleTip();
        coin.setText(gold_num);
        gold_text.setText(gold_num+"金币已入账");
        if(isNotify.equals("true")){
            task_text.setText(message);
        }else {
            if(!num.isEmpty()) {
                task_text.setText(message + task_num + " " + num);
            }else{
                task_text.setText(message);
            }
        }
        if(goldDialog!=null)goldDialog.show();
        // The coin sound plays after 500 ms and the dialog closes after 3000 ms. onDestroy removes
        // both runnables if they have not run yet.
        goldDialogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.playSound(mContext, R.raw.snd_pushs_coins1);
            }
        },500);

        goldDialogHandler.postDelayed(dismissGoldDialog, 3000);
    }

    Runnable dismissGoldDialog = new Runnable() {
        @Override
        public void run() {
            if(goldDialog!=null)goldDialog.dismiss();
        }
    };

    /**
     * 显示阅读文章福利提示框
     */
    private void showLookArticleTipPop() {
        // The popup is built once. Its BitmapDrawable background lets the outside-touch setting
        // dismiss it on older platform versions.
        if(mPop==null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pop_look_article, null);

            mPop = new PopupWindow(view, device_w*2/3, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setBackgroundDrawable(new BitmapDrawable());

            mPop_num_text = (TextView)view.findViewById(R.id.num_text);
            view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                    startAnimActivity(WebViewActivity.class, new String[] { "url" }, new String[] { "http://api.newsapp.example/static/zhuanqian.html" });
                }
            });
            view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });
        }
        //每次弹出都重新设置值
        if(mPop_num_text!=null) {
            Date date = new Date(System.currentTimeMillis());
            int task_num = Storage.getInt(mContext, "look_news_num_" + mSimpleDateFormat.format(date));
            // Remaining rewards are the total minus today's count, floored at 0. For example, a
            // total of 20 and a count of 23 show 0.
            int num = look_article_total - task_num;
            if(num < 0)num=0;
            //还剩奖励 num
            mPop_num_text.setText("不得不看文章福利，任意文章完整阅读全文即可获得"+read_article_coin+"金币奖励" + "，本日剩余奖励" + num + "次");
        }
            // The x offset is relative to the toolbar's left edge. For a width of 1080, 1080 - 360
            // = 720.
            int xPos = device_w - device_w/3;
            mPop.showAsDropDown(toolbar,xPos , 0);
    }

    /**
     * For example, a total of 20 and a count of 14 show " 6 ". Single digits are padded with
     * spaces, and 10 or more are shown unpadded. At zero the icon switches to the read-award
     * image.
     */
    private void setLookArticleTip() {
        Date date = new Date(System.currentTimeMillis());
        int task_num = Storage.getInt(mContext, "look_news_num_"+mSimpleDateFormat.format(date));
        int num = look_article_total-task_num;
        if(num < 0)num=0;
        if(look_article_num.getVisibility()==View.GONE)look_article_num.setVisibility(View.VISIBLE);
        if(num < 10) {
            if(num==0) {
                look_article_image.setImageResource(R.mipmap.read_award_icon_normal);
                look_article_num.setText(" "+num+" ");
            }else{
                look_article_num.setText(" "+num+" ");
            }
        }else{
            look_article_num.setText(""+num);
        }
    }

    /**
     * 刷新字体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在主线程消费消息
    public void refreshFont(FontSettingEvent event) {
        // Runs on the main thread whenever a FontSettingEvent is posted. It reuses setWebView's
        // mapping and changes the live view's text size without reloading.
        String font_size = Storage.getString(mContext, getResources().getString(R.string.font_size));
        TextSize web_text_size = TextSize.NORMAL;
        switch (font_size) {
            case "xiao":
                web_text_size = TextSize.SMALLER;
                break;
            case "zhong":
                web_text_size = TextSize.NORMAL;
                break;
            case "da":
                web_text_size = TextSize.LARGER;
                break;
            case "chaoda":
                web_text_size = TextSize.LARGEST;
                break;
        }
        webView.getSettings().setTextSize(web_text_size);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending sound and dismiss runnables so they never act on a destroyed page.
        // Clearing mContext is what the HTTP callbacks test for.
        goldDialogHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        goldDialog = null;
        pro_layout = null;
        pro = null;
        mContext = null;
        webView.destroy();
        System.gc();

    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Forwards the lifecycle to the stats service and to the web view, which pauses and
        // resumes its own work.
        if(webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        if(webView != null) {
            webView.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through finshPage. All other keys return false.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finshPage();
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent that getIntent returns afterwards.
        setIntent(intent);
    }

    /**
     * 关闭页面，主页不存在时先打开启动页
     */
    private void finshPage() {
        // If MainActivity is not in AppManager's list, LoadingActivity starts first and this page
        // is finished 200 ms later.
        if(AppManager.getAppManager().findActivity(MainActivity.class) == null) {
            startAnimActivity(LoadingActivity.class, null, null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppManager.getAppManager().finishActivity(NewsInfoActivity.this);
                }
            }, 200);
        }else{
            backAnimActivity();
        }
    }


    /**
     * Methods called by the page script through the "buttonListner" interface.
     */
    class JsToJava{
        @JavascriptInterface
        public void get_info(String json) {
            // Every key is required. JSONObject throws JSONException on a missing or mistyped key,
            // so the fields set before that key keep their new values, the rest stay as before,
            // and message 1 is never sent.
            try {
                JSONObject jsonObject = new JSONObject(json);
                type_id = jsonObject.getString("cnt_type");
                title = jsonObject.getString("cnt_title");
                author = jsonObject.getString("cnt_author");
                news_message = jsonObject.getString("cnt_comment");
                news_images = jsonObject.getString("cnt_thumb");
                readCount = jsonObject.getString("read_count");
                look_article_total = jsonObject.getInt("read_total");
                master_read_coin = jsonObject.getString("master_read_coin");
                // The server's share URL gets the user id appended here, and share_url is what
                // every share path sends.
                share_url = getShareUrl(jsonObject.getString("share_url"));
                is_show_right_bottom_active = jsonObject.getBoolean("show_active_state");
                right_bottom_active_image = jsonObject.getString("active_image");
                right_bottom_w_p = jsonObject.getDouble("w_p");
                right_bottom_h_p = jsonObject.getDouble("h_p");
                right_bottom_active_url = jsonObject.getString("active_url");
                handler.sendEmptyMessage(1);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void share(final boolean isShare, final String type){
            // The dialog and share calls touch views and the web view, so they are posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When isShare is true, the share dialog opens. Otherwise the script is
                    // notified and the type picks one target directly, and an unknown type shares
                    // nothing.
                    if(isShare) {
                        showShareDialog();
                    }else{
                        webView.loadUrl("javascript:click_share("+ Storage.getString(mContext, getString(R.string.user_id)) +")");
                        switch (type) {
                            case "wx":
                                shareToWx();
                                break;
                            case "wx_pyq":
                                shareToWxpyq();
                                break;
                            case "qq":
                                shareToQQ();
                                break;
                            case "qzone":
                                shareToQzone();
                                break;
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public int set_h() {
            // Returns the screen height in pixels from QxqUtils.
            return QxqUtils.getHeight(mContext);
        }

        @JavascriptInterface
        public void scroll_complete(boolean isComplete) {
            // A reward needs all of these: the app-state flag is false, the script reports
            // completion, a user id is stored, at least 5000 ms have passed since loading, and
            // cnt_id is not in today's list. For example, completion at 3 s gives nothing, while
            // at 6 s with the list "12,34" and cnt_id 56 the count is checked.
            if(!Utils.getAppState(mContext)) {
                if (isComplete) {
                    final String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
                    if(!user_id.isEmpty()) {
                        long now_times = System.currentTimeMillis();
                        Date date = new Date(now_times);
                        String look_news_ids = Storage.getString(mContext, "look_news_ids_"+mSimpleDateFormat.format(date));
                        String[] look_news_ids_list = look_news_ids.split(",");
                        boolean found = false;
                        for(int i = 0; i<look_news_ids_list.length; i++) {
                            if(look_news_ids_list[i].equals(cnt_id)) {
                                found = true;
                                break;
                            }
                        }
                        //根据时间判断是否真的阅读了文章
                        if(now_times-start_look_times >= 5000&&!found) {
                            // A pushed article always calls read_article_task. Other articles call
                            // it only while today's count is below look_article_total, for example
                            // 19 < 20.
                            int task_num = Storage.getInt(mContext, "look_news_num_"+mSimpleDateFormat.format(date));
                            if(isNotify.equals("true")) {
                                //主编推荐一直阅读
                                read_article_task();
                            }else {
                                if (task_num < look_article_total) {
                                    read_article_task();
                                }
                            }
                        }
                    }
                }
            }
        }

    }

}
