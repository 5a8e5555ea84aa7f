/*
 * Hosts the app's main screen: a bottom tab bar that swaps four fragments in one container, a
 * refresh button for the news tab, an optional fifth promotional tab that opens a web page, and
 * several popups and dialogs. Startup stores defaults and sets up push registration, binds views,
 * then fetches a remote state config. Only that response creates the fragments and, in one branch,
 * sizes the bottom bar and fetches the tab labels and icons. EventBus events on the main thread
 * drive tab switches, stopping the refresh spin, a task tip, the invite-code dialog and a
 * once-per-second countdown shown on the third tab's label.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.event.BindYqmEvent;
import com.eldera.bdbk.android.event.RefreshImageAnimationEvent;
import com.eldera.bdbk.android.event.RefreshNewsListEvent;
import com.eldera.bdbk.android.event.RefreshTaskCenterTextEvent;
import com.eldera.bdbk.android.event.RefreshUserInfoEvent;
import com.eldera.bdbk.android.event.ShowTaskCenterTiShiEvent;
import com.eldera.bdbk.android.event.SkipMainTabEvent;
import com.eldera.bdbk.android.fragment.BangDanFragment;
import com.eldera.bdbk.android.fragment.IndexFragment;
import com.eldera.bdbk.android.fragment.MeFragment;
import com.eldera.bdbk.android.fragment.WebViewFragment;
import com.eldera.bdbk.android.utils.AppManager;
import com.eldera.bdbk.android.utils.HttpToCUtils;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.UpdateMainManager;
import com.eldera.bdbk.android.utils.Utils;
import com.eldera.bdbk.android.view.GoldDialog;
import com.eldera.bdbk.android.view.YqmDialog;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.glide.utils.QxqGlideLoaderUtil;
import com.qxq.glide.utils.QxqGlideType;
import com.qxq.glide.utils.QxqILoader;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.utils.QxqToastUtil;
import com.qxq.utils.QxqUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends QxqSwipeBackActivity {

    /**
     * Container shown on every tab except the first, where the refresh button replaces it;
     * onTabSelect and skipMainTab1Event toggle the two in opposite directions.
     */
    @Bind(R.id.index_layout) RelativeLayout index_layout;

    /**
     * The four tab containers carry the selected state; showFragment keeps exactly one of them
     * selected, matching the fragment it shows.
     */
    @Bind(R.id.tab_layout_btn1) LinearLayout button1;
    @Bind(R.id.tab_layout_btn2) LinearLayout button2;
    @Bind(R.id.tab_layout_btn3) LinearLayout button3;
    @Bind(R.id.tab_layout_btn4) LinearLayout button4;

    //布局栏部分
    @Bind(R.id.main_bottom)  LinearLayout main_bottom_layout;
    /**
     * Second bottom bar, hidden when the remote state flag is true and made visible with a height
     * of screenHeight/6 otherwise.
     */
    @Bind(R.id.main2_bottom)  LinearLayout main2_bottom_layout;
    @Bind(R.id.refresh_layout)  RelativeLayout refresh_layout;
    @Bind(R.id.refresh_image)  ImageView refresh_image;

    @Bind(R.id.tab1_text)  TextView tab1_text;
    @Bind(R.id.tab2_text)  TextView tab2_text;
    @Bind(R.id.tab3_text)  TextView tab3_text;
    @Bind(R.id.tab4_text)  TextView tab4_text;

    @Bind(R.id.tab1_image) ImageView tab1_image;
    @Bind(R.id.tab2_image) ImageView tab2_image;
    @Bind(R.id.tab3_image) ImageView tab3_image;
    @Bind(R.id.tab4_image) ImageView tab4_image;
    @Bind(R.id.tab5_image)  ImageView tab5_image;

    @Bind(R.id.btn1)  Button btn1;
    @Bind(R.id.btn2)  Button btn2;
    @Bind(R.id.btn3)  Button btn3;
    @Bind(R.id.btn4)  Button btn4;
    @Bind(R.id.btn5)  Button btn5;

    @Bind(R.id.active_layout) RelativeLayout active_layout;

    private Context mContext;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
     * the next press against it.
     */
    private long  firstTime             = 0;

    //启动默认显示第1个界面
    private int   index                 = 0;
    /**
     * Screen height in pixels, read once in initData and used to size the bottom bar, so it must
     * be set before the state response arrives.
     */
    private int   screenHeight          = 0;
    /**
     * Third tab's label from the remote config, kept so myHandler can restore it when the
     * countdown ends; it stays empty if the config never loaded.
     */
    private String tab3_text_string     = "";

    /**
     * URL and title of the fifth tab's page, filled from the tab config; while the URL is empty,
     * btn5 does nothing.
     */
    private String tab5_url_string = "";
    private String tab5_url_title_string = "";

    //各文本对象
    private TextView lookArticleTipPopText;
    private PopupWindow popupWindow;
    private View lookArticleTipPopView;

    //各Fragment对象
    private Fragment fragment1, fragment2, fragment3, fragment4;
    /**
     * Stays null until the state response arrives; showFragment returns early in that window, so
     * tab taps before then are ignored.
     */
    private Fragment[] fragments;

    //各dialog对象
    private YqmDialog yqmDialog = null;
    private EditText yqmEdit = null;
    private ImageView yqmchai = null;

    private GoldDialog cashDialog = null;
    private TextView cash_coin = null;
    private TextView cash_task_text = null;

    private GoldDialog goldDialog = null;
    private TextView coin         = null;
    private TextView gold_text    = null;
    private TextView task_text    = null;

    /**
     * Posts dismissGoldDialog 3000 ms after the gold dialog is shown; the runnable closes
     * whichever of the gold and cash dialogs is still showing.
     */
    private Handler goldDialogHandler = new Handler();


    Runnable dismissGoldDialog = new Runnable() {
        @Override
        public void run() {
            if (goldDialog != null && goldDialog.isShowing()) {
                goldDialog.dismiss();
            }
            if (cashDialog != null && cashDialog.isShowing()) {
                cashDialog.dismiss();
            }
        }
    };

    //定时器对象
    private int     task_center_time         = 0;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected int setContentViewId() {
        // Applied here because the base class asks for the layout id before inflating it, so the
        // status-bar style is set before the content is shown.
        setTranslucentStatus();
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        // Registers this activity with the app-wide manager, which onKeyDown later asks to close
        // all activities on exit.
        AppManager.getAppManager().addActivity(this);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);  //不可滑动
        SwipeBackHelper.getCurrentPage(this).setDisallowInterceptTouchEvent(true);

        // mContext must be assigned before initSetting and setPush, both of which store or read
        // preferences through it.
        mContext = getApplicationContext();
        screenHeight = QxqUtils.getHeight(mContext);
        initSetting(); //检测文字大小是否存在,不存在则创建(一般只创建一次)
        setPush();
    }

    @Override
    protected void initLayout() {
        // Views are bound before getState starts, because its callback touches bound fields such
        // as the bottom layouts and button1.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        getState();
        HttpToCUtils httpToCUtils = new HttpToCUtils();
        // Started after getState without waiting for it; the two requests run independently.
        httpToCUtils.getSign();
    }

    @Override
    protected void initListener() {
        refresh_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.refresh_layout:
                // Starts the spinning icon and asks the news list to reload; the spin continues
                // until a RefreshImageAnimationEvent arrives.
                startRefreshList();
                break;
            default:
        }
    }

    //获取状态
    private void getState(){
        // Fetches the app state config; both the success and the error paths end in the same
        // setup, so the fragments are created whether or not the request works.
        QxqHttpUtil.getInstance().get("http://config.example/app_config/app_state_config.json", new OnHttpCallBackListener() {
            @Override
            public void onComplete(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optBoolean yields false for a missing key, so an empty object "{}" (used on
                    // error and on parse failure) takes the else branch and loads the tab config.
                    boolean state = jsonObject.optBoolean("huawei_state");
                    if(state){
                        main2_bottom_layout.setVisibility(View.GONE);
                        // The stored app_state flag records which branch was taken for other code
                        // to read.
                        Storage.saveBoolean(mContext, "app_state", true);
                    }else {
                        Storage.saveBoolean(mContext, "app_state", false);
                        main_bottom_layout.setVisibility(View.VISIBLE);
                        main2_bottom_layout.setVisibility(View.VISIBLE);
                        setBottomLayoutView();
                        // Only this branch customises the tab bar; with the flag true the bar
                        // keeps its layout defaults and no tab config is requested.
                        getMainTabConfig(); //排除华为状态,再去获取导航栏配置
                    }
                    fragment1 = new IndexFragment(); //首页
                    fragment2 = new BangDanFragment(); //榜单
                    fragment3 = WebViewFragment.newInstance();  //任务
                    fragment4 = new MeFragment(); //我的
                    // The array order fixes the meaning of index 0 to 3 used by showFragment,
                    // onTabSelect and SkipMainTabEvent.
                    fragments = new Fragment[]{fragment1, fragment2, fragment3, fragment4};
                    button1.setSelected(true);
                    // Only the first and third fragments are added at start, with the third
                    // hidden; the second and fourth are added by showFragment on their first
                    // selection.
                    if (!fragments[0].isAdded()){
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.main_activity_fragment_layout, fragment1)
                                .add(R.id.main_activity_fragment_layout, fragment3)
                                .show(fragment1)
                                .hide(fragment3)
                                .commit();
                    }
                    //检查更新
                    UpdateMainManager.init().setContext(MainActivity.this)
                            .setUpdateUrl("http://config.example/app_config/app_update.json")
                            .setUpdateFilePath("/bdbk/download/")
                            .setUpdateFileName("bdbk" + Utils.getLocalVersion(mContext) + ".apk")
                            .getVersion();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is retried as "{}", which parses, so this fallback cannot
                    // recurse more than once.
                    onComplete("{}");
                }
            }
            @Override
            public void onError(String error) {
                //状态未知时按默认状态显示页面
                onComplete("{}");
            }
        });
    }

    //设置底部导航栏控件大小
    private void setBottomLayoutView(){
        // Heights are fractions of the screen height: on a 1920 px screen the main bar gets
        // 1920/14 = 137 px and the second bar 1920/6 = 320 px.
        ViewGroup.LayoutParams mainBottomParams = main_bottom_layout.getLayoutParams();
        mainBottomParams.height = screenHeight / 14;
        ViewGroup.LayoutParams main2BottomParams = main2_bottom_layout.getLayoutParams();
        main2BottomParams.height = screenHeight / 6;
        RelativeLayout btn2_layout = (RelativeLayout)findViewById(R.id.btn2_layout);
        ViewGroup.LayoutParams btn2LayoutParams = btn2_layout.getLayoutParams();
        // One LayoutParams object is shared by all four btnN_layout containers, so each gets the
        // same 1/14-screen height.
        btn2LayoutParams.height = screenHeight / 14;
        (findViewById(R.id.btn1_layout)).setLayoutParams(btn2LayoutParams);
        btn2_layout.setLayoutParams(btn2LayoutParams);
        (findViewById(R.id.btn3_layout)).setLayoutParams(btn2LayoutParams);
        (findViewById(R.id.btn4_layout)).setLayoutParams(btn2LayoutParams);
        ViewGroup.LayoutParams refreshParams = refresh_layout.getLayoutParams();
        refreshParams.height = screenHeight / 14;
        refresh_layout.setLayoutParams(refreshParams);
        ViewGroup.LayoutParams refreshParams2 = refresh_layout.getLayoutParams();
        refreshParams2.height = screenHeight / 14;
        refresh_layout.setLayoutParams(refreshParams2);
        main_bottom_layout.setLayoutParams(mainBottomParams);
        main2_bottom_layout.setLayoutParams(main2BottomParams);
    }

    public void startRefreshList() {
        // Loads the rotation animation resource and spins refresh_image; stopRefreshImageAnimation
        // clears it.
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        if (rotateAnim != null) {
            refresh_image.startAnimation(rotateAnim);
        } else {
            refresh_image.setAnimation(rotateAnim);
            refresh_image.startAnimation(rotateAnim);
        }
        // Subscribers to RefreshNewsListEvent reload the list; this activity only posts it.
        EventBus.getDefault().post(new RefreshNewsListEvent());
    }

    //初始化设置
    private void initSetting(){
        //文字大小设置
        String font_size = Storage.getString(getApplicationContext(), getResources().getString(R.string.font_size));
        // Storage.getString is expected to return an empty string, not null, for an unset key;
        // only then is the default written, so a user's choice is never overwritten.
        if (font_size.isEmpty()){
            Storage.saveString(mContext,getResources().getString(R.string.font_size),"zhong"); //文字大小默认为：中
        }
    }

    //底部tab按钮单击事件
    public void onTabSelect(View v) {
        switch (v.getId()) {
            case R.id.btn1: //热点 延迟显示refresh_layout，隐藏index_layout
                // The first tab switches its fragment at once but swaps the refresh button in only
                // after 200 ms, while the other tabs swap immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh_layout.setVisibility(View.VISIBLE);
                        index_layout.setVisibility(View.GONE);
                    }
                }, 200);
                index = 0;
                showFragment(index);
                break;
            case R.id.btn2: //排行榜 refresh_layout隐藏，index_layout显示
                refresh_layout.setVisibility(View.GONE);
                index_layout.setVisibility(View.VISIBLE);
                index = 1;
                showFragment(index);
                break;
            case R.id.btn5: //活动
                // The fifth tab opens a separate activity instead of a fragment and leaves index
                // unchanged; without a configured URL the tap has no effect.
                if (!tab5_url_string.isEmpty()){
                    startAnimActivity(WebViewActivity.class, new String[]{"title", "url"}, new String[]{tab5_url_title_string, tab5_url_string});
                }
                break;
            case R.id.btn3: //任务中心 关闭提示弹窗，refresh_layout隐藏，index_layout显示
                // Closes the task tip anchored above this tab, since the tip points the user at
                // it.
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                refresh_layout.setVisibility(View.GONE);
                index_layout.setVisibility(View.VISIBLE);
                index = 2;
                showFragment(index);
                break;
            case R.id.btn4: //我的 refresh_layout隐藏，index_layout显示
                // Asks the profile fragment to reload user data before it is shown.
                EventBus.getDefault().post(new RefreshUserInfoEvent());
                refresh_layout.setVisibility(View.GONE);
                index_layout.setVisibility(View.VISIBLE);
                index = 3;
                showFragment(index);
                break;
        }
    }

    /**
     * Hides the other three fragments, adds the chosen one to the container on its first use,
     * shows it and commits, all in one transaction; it also sets the matching tab container as
     * selected. Values outside 0 to 3 do nothing, though the transaction is still begun.
     */
    public void showFragment(int index) {
        if (fragments == null){ //状态配置返回前还没有页面
            return;
        }
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (index == 0) {
            button2.setSelected(false);
            button3.setSelected(false);
            button4.setSelected(false);
            button1.setSelected(true);
            trx.hide(fragments[1]).hide(fragments[2]).hide(fragments[3]);
            if (!fragments[0].isAdded()){
                trx.add(R.id.main_activity_fragment_layout, fragments[0]);
            }
            trx.show(fragments[0]).commit();
        } else if (index == 1) {
            button1.setSelected(false);
            button3.setSelected(false);
            button4.setSelected(false);
            button2.setSelected(true);
            trx.hide(fragments[0]).hide(fragments[2]).hide(fragments[3]);
            if (!fragments[1].isAdded()){
                trx.add(R.id.main_activity_fragment_layout, fragments[1]);
            }
            trx.show(fragments[1]).commit();
        } else if (index == 2) {
            button1.setSelected(false);
            button2.setSelected(false);
            button4.setSelected(false);
            button3.setSelected(true);
            trx.hide(fragments[0]).hide(fragments[1]).hide(fragments[3]);
            if (!fragments[2].isAdded()){
                trx.add(R.id.main_activity_fragment_layout, fragments[2]);
            }
            trx.show(fragments[2]).commit();
        } else if (index == 3) {
            button1.setSelected(false);
            button2.setSelected(false);
            button3.setSelected(false);
            button4.setSelected(true);
            trx.hide(fragments[0]).hide(fragments[1]).hide(fragments[2]);
            if (!fragments[3].isAdded()){
                trx.add(R.id.main_activity_fragment_layout, fragments[3]);
            }
            trx.show(fragments[3]).commit();
        }
    }

    /**
     * Loads labels, icons, icon sizes and the fifth tab's link for the bottom bar. Each tab is
     * applied in order, so a JSONException from a missing key stops parsing partway and leaves
     * earlier tabs already changed.
     */
    private void getMainTabConfig(){
        QxqHttpUtil.getInstance().get("http://config.example/app_config/app_main_tab_config.json", new OnHttpCallBackListener() {
            @Override
            public void onComplete(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getBoolean throws when "state" is absent, which lands in the catch; a false
                    // value leaves the whole bar at its layout defaults.
                    boolean isSuccess = jsonObject.getBoolean("state");
                    if(isSuccess){
                        //解析tab1
                        String tab1_text_string = jsonObject.getJSONObject("tab1").getString("text");
                        String tab1_image_string = jsonObject.getJSONObject("tab1").getString("image");
                        String tab1_image_proportion_string = jsonObject.getJSONObject("tab1").getString("image_proportion");
                        String tab1_refresh_image_string = jsonObject.getJSONObject("tab1").getString("refresh_image");
                        // An empty text or image keeps the layout's own label or icon for that
                        // tab.
                        if (!tab1_text_string.isEmpty()){
                            tab1_text.setText(tab1_text_string);
                        }
                        if (!tab1_image_string.isEmpty()){
                            // Any ratio other than the exact string "0.6" makes the button
                            // background transparent; "0.60" counts as different.
                            if (!tab1_image_proportion_string.equals("0.6")){
                                btn1.setBackgroundResource(R.color.transparent);
                            }
                            ViewGroup.LayoutParams params = tab1_image.getLayoutParams();
                            // Icon height is one eighth of the screen width times the ratio: a
                            // 1080 px wide screen and ratio 0.6 give 135 * 0.6 = 81 px.
                            params.height = (int)((QxqUtils.getWidth(mContext) / 8) * Float.parseFloat(tab1_image_proportion_string));
                            tab1_image.setLayoutParams(params);
                            // The bundled tab icon serves as both placeholder and error image
                            // while the remote icon loads.
                            QxqILoader.Options options = new QxqILoader.Options(R.mipmap.main_tab1_image, R.mipmap.main_tab1_image, QxqGlideType.NORMAL);
                            QxqGlideLoaderUtil.getLoader().loadNet(tab1_image, tab1_image_string, options);
                        }
                        if (!tab1_refresh_image_string.isEmpty()){
                            QxqILoader.Options options = new QxqILoader.Options(R.mipmap.main_tab_refresh_image, R.mipmap.main_tab_refresh_image, QxqGlideType.NORMAL);
                            QxqGlideLoaderUtil.getLoader().loadNet(refresh_image, tab1_refresh_image_string, options);
                        }
                        //解析tab2
                        String tab2_text_string = jsonObject.getJSONObject("tab2").getString("text");
                        String tab2_image_string = jsonObject.getJSONObject("tab2").getString("image");
                        String tab2_image_proportion_string = jsonObject.getJSONObject("tab2").getString("image_proportion");
                        if (!tab2_text_string.isEmpty()){
                            tab2_text.setText(tab2_text_string);
                        }
                        if (!tab2_image_string.isEmpty()){
                            if (!tab2_image_proportion_string.equals("0.6")){
                                btn2.setBackgroundResource(R.color.transparent);
                            }
                            ViewGroup.LayoutParams params = tab2_image.getLayoutParams();
                            params.height = (int)((QxqUtils.getWidth(mContext) / 8) * Float.parseFloat(tab2_image_proportion_string));
                            tab2_image.setLayoutParams(params);
                            QxqILoader.Options options = new QxqILoader.Options(R.mipmap.main_tab2_image, R.mipmap.main_tab2_image, QxqGlideType.NORMAL);
                            QxqGlideLoaderUtil.getLoader().loadNet(tab2_image, tab2_image_string, options);
                        }
                        //解析tab3
                        tab3_text_string = jsonObject.getJSONObject("tab3").getString("text");
                        String tab3_image_string = jsonObject.getJSONObject("tab3").getString("image");
                        String tab3_image_proportion_string = jsonObject.getJSONObject("tab3").getString("image_proportion");
                        if (!tab3_text_string.isEmpty()){
                            tab3_text.setText(tab3_text_string);
                        }
                        if (!tab3_image_string.isEmpty()){
                            if (!tab3_image_proportion_string.equals("0.6")){
                                btn3.setBackgroundResource(R.color.transparent);
                            }
                            ViewGroup.LayoutParams params = tab3_image.getLayoutParams();
                            params.height = (int)((QxqUtils.getWidth(mContext) / 8) * Float.parseFloat(tab3_image_proportion_string));
                            tab3_image.setLayoutParams(params);
                            QxqILoader.Options options = new QxqILoader.Options(R.mipmap.main_tab3_image, R.mipmap.main_tab3_image, QxqGlideType.NORMAL);
                            QxqGlideLoaderUtil.getLoader().loadNet(tab3_image, tab3_image_string, options);
                        }
                        //解析tab4
                        String tab4_text_string = jsonObject.getJSONObject("tab4").getString("text");
                        String tab4_image_string = jsonObject.getJSONObject("tab4").getString("image");
                        String tab4_image_proportion_string = jsonObject.getJSONObject("tab4").getString("image_proportion");
                        if (!tab4_text_string.isEmpty()){
                            tab4_text.setText(tab4_text_string);
                        }
                        if (!tab4_image_string.isEmpty()){
                            if (!tab4_image_proportion_string.equals("0.6")){
                                btn4.setBackgroundResource(R.color.transparent);
                            }
                            ViewGroup.LayoutParams params = tab4_image.getLayoutParams();
                            params.height = (int)((QxqUtils.getWidth(mContext) / 8) * Float.parseFloat(tab4_image_proportion_string));
                            tab4_image.setLayoutParams(params);
                            QxqILoader.Options options = new QxqILoader.Options(R.mipmap.main_tab4_image, R.mipmap.main_tab4_image, QxqGlideType.NORMAL);
                            QxqGlideLoaderUtil.getLoader().loadNet(tab4_image, tab4_image_string, options);
                        }
                        //解析tab5
                        String tab5_image_string = jsonObject.getJSONObject("tab5").getString("image");
                        String tab5_image_proportion_string = jsonObject.getJSONObject("tab5").getString("image_proportion");
                        // URL and title are stored even when the image is empty, so btn5 can still
                        // open the page while active_layout stays hidden.
                        tab5_url_string = jsonObject.getJSONObject("tab5").getString("url");
                        tab5_url_title_string = jsonObject.getJSONObject("tab5").getString("title");
                        if (!tab5_image_string.isEmpty()){
                            // The fifth tab's area appears only when an image is configured; its
                            // placeholder is transparent, so nothing shows until the image loads.
                            active_layout.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams params = tab5_image.getLayoutParams();
                            params.height = (int)((QxqUtils.getWidth(mContext) / 8) * Float.parseFloat(tab5_image_proportion_string));
                            tab5_image.setLayoutParams(params);
                            QxqILoader.Options options = new QxqILoader.Options(R.color.transparent, R.color.transparent, QxqGlideType.NORMAL);
                            QxqGlideLoaderUtil.getLoader().loadNet(tab5_image, tab5_image_string, options);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(dlg != null){
                        dlg.dismiss();
                    }
                }
            }
            @Override
            public void onError(String error) {
                if(dlg != null){
                    dlg.dismiss();
                }
                QxqToastUtil.getInstance(mContext).showLongToast("获取分类失败!");
            }
        });
    }

    //后台推送开启或关闭
    private void setPush() {
        // Only the stored string "false" turns push off; an unset or any other value registers, so
        // push is on by default.
        String notify_state = Storage.getString(mContext, "notify_state");
        if (notify_state.equals("false")) {
            XGPushManager.unregisterPush(this); //注销推送
        } else {
            XGPushManager.registerPush(this, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    // Registration results are only logged; failure does not change any state.
                    Log.d("TPush", "注册成功，设备token为：" + data);
                }
                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
        }
    }

    /**
     * 弹出指点查看文章任务提示
     */
    private void showLookArticleTipPop(String message) {
        // The popup and its views are created once and reused; later calls only change the text
        // and position.
        if(popupWindow == null){
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            lookArticleTipPopView = layoutInflater.inflate(R.layout.pop_first_hongbao, null);
            popupWindow = new PopupWindow(lookArticleTipPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(false);
            lookArticleTipPopText = (TextView)lookArticleTipPopView.findViewById(R.id.message);
        }
        //赋值
        lookArticleTipPopText.setText(message);

        // 计算弹出窗口在所依附的父控件的位置
        lookArticleTipPopView.measure(0, 0);
        int popupWidth = lookArticleTipPopView.getMeasuredWidth();
        int popupHeight = lookArticleTipPopView.getMeasuredHeight();
        int[] location = new int[2];
        button3.getLocationOnScreen(location); //显示在任务按钮正上方居中
        // Centres the popup horizontally over button3 and sets its bottom edge on the button's
        // top: a button at x 540, width 270 and y 1800, with a 200 by 100 popup, gives x 575 and y
        // 1700.
        popupWindow.showAtLocation(button3, Gravity.NO_GRAVITY,
                (location[0] + button3.getWidth() / 2) - popupWidth / 2,
                location[1] - popupHeight);
    }
    /**
     * 绑定邀请码
     */
    private void showYzmDialog(){
        // The dialog and its listeners are built once; each later call only restarts the bounce
        // animation and shows it again.
        if(yqmDialog == null){
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_yzm,null);
            yqmDialog = new YqmDialog(this, view, R.style.MyDialog);
            yqmDialog.setCanceledOnTouchOutside(true);
            yqmDialog.setCancelable(true);
            yqmEdit = (EditText)view.findViewById(R.id.yzm_edit);
            yqmchai = (ImageView)view.findViewById(R.id.chai_btn);
            yqmchai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = yqmEdit.getText().toString();
                    // An empty code shows a prompt instead of sending a request.
                    if (!code.isEmpty()){
                        set_yqm(code);
                    }else {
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
        // Moves the open button from 0 to 80 px downward over 600 ms, reversing forever, so it
        // bobs while the dialog is open.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, 80f);
        translateAnimation.setDuration(600);
        translateAnimation.setRepeatCount(Animation.INFINITE);//重复动画次数
        translateAnimation.setRepeatMode(Animation.REVERSE);//动画重复模式
        yqmchai.setAnimation(translateAnimation);
        translateAnimation.start();
        yqmDialog.show();
    }

    private void set_yqm(String code){
        String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
        // Entering one's own user id is refused locally; when no user id is stored, nothing at all
        // happens.
        if (user_id.equals(code)){
            QxqToastUtil.getInstance(mContext).showLongToast("不能输入自己的邀请码");
        }else {
            if (!user_id.isEmpty()){
                showLoadingDialog(this, "发送中...");
                // The path is relative and the code is URL-encoded; the token helper appends the
                // auth query part.
                String url = "/members/tasks/task3/set_invitcode?code=" + Uri.encode(code) + Utils.getToken(mContext, true);
                QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
                    @Override
                    public void onComplete(String json) {
                        try {
                            if(dlg != null){
                                dlg.dismiss();
                            }
                            // The field is cleared on every response, before the result is
                            // checked.
                            yqmEdit.setText("");
                            JSONObject jsonObject = new JSONObject(json);
                            String code = jsonObject.getString("code");
                            // "200" binds and awards coins shown in the gold dialog; "202" also
                            // marks the code as bound and shows the server's message; any other
                            // code leaves the dialog open with no message.
                            if(code.equals("200")){
                                yqmDialog.dismiss();
                                QxqToastUtil.getInstance(mContext).showLongToast("邀请码绑定成功");
                                Storage.saveBoolean(mContext, "is_bind_yqm", true);
                                showGoldDialog(jsonObject.getJSONObject("data").getString("coin"),"绑定邀请码");
                            }else if (code.equals("202")){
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
                        if(dlg != null){
                            dlg.dismiss();
                        }
                        QxqToastUtil.getInstance(mContext).showLongToast("绑定失败!");
                    }
                });
            }
        }
    }

    /**
     * 显示现金DIALOG
     */
    private void showCashDialog(String gold_num, String message){
        // Built once and reused; the window is not focusable, so touches can reach the screen
        // behind it.
        if(cashDialog == null){
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cash,null);
            cashDialog = new GoldDialog(this, view, R.style.MyDialog);
            cashDialog.setCanceledOnTouchOutside(false);
            cashDialog.setCancelable(true);
            cashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            cash_coin = (TextView)view.findViewById(R.id.coin);
            cash_task_text = (TextView)view.findViewById(R.id.task_text);
        }
        // The amount is shown with a currency suffix; the message fills the task line.
        cash_coin.setText(gold_num + "元");
        cash_task_text.setText(message);
        cashDialog.show();
        // The sound starts 500 ms after showing and the dialog closes itself after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //开启声音
                Utils.playSound(mContext,R.raw.exchange);
            }
        }, 500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cashDialog.dismiss();
            }
        }, 3000);
    }

    /**
     * 显示金币DIALOG
     */
    private void showGoldDialog(String gold_num, String message){
        if(goldDialog == null){
            // Created once; later calls update the three text views and show the same dialog
            // again.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_gold,null);
            goldDialog = new GoldDialog(this, view, R.style.MyDialog);
            goldDialog.setCanceledOnTouchOutside(false);
            goldDialog.setCancelable(true);
            goldDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            coin = (TextView)view.findViewById(R.id.coin);
            gold_text = (TextView)view.findViewById(R.id.gold_text);
            task_text = (TextView)view.findViewById(R.id.task_text);
        }
        coin.setText(gold_num);
        gold_text.setText(gold_num);
        task_text.setText(message);
        goldDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //开启声音
                Utils.playSound(mContext,R.raw.snd_pushs_coins1);
            }
        }, 500);
        // Goes through the shared handler and runnable, which also closes a cash dialog still
        // showing at that time.
        goldDialogHandler.postDelayed(dismissGoldDialog, 3000);
    }

    /**
     * 停止刷新动画
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopRefreshImageAnimation(RefreshImageAnimationEvent event){
        refresh_image.clearAnimation();
    }

    /**
     * 跳转主界面指定tab
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void skipMainTab1Event(SkipMainTabEvent event){
        // The event's index replaces the current tab; only 0 to 3 switch a fragment in
        // showFragment.
        index = event.getIndex();
        if (index == 0){
            // Going to the first tab also reloads the news list and brings back the refresh
            // button.
            EventBus.getDefault().post(new RefreshNewsListEvent());
            refresh_layout.setVisibility(View.VISIBLE);
            index_layout.setVisibility(View.GONE);
        }else {
            if (refresh_layout.getVisibility() == View.VISIBLE){
                refresh_layout.setVisibility(View.GONE);
                index_layout.setVisibility(View.VISIBLE);
            }
        }
        showFragment(index);
    }
    /**
     * 刷新任务中心文本
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh_task_center_text(RefreshTaskCenterTextEvent event){
        // Cancels any running countdown first, so a new event restarts the count rather than
        // running two timers.
        if (timer != null){
            timer.cancel();
        }
        if (timerTask != null){
            timerTask.cancel();
        }

        int time_diff = event.getTime();
        // A non-zero time gets one extra second because the first tick shows the value and then
        // subtracts: time 5 becomes 6, shown as 00:06 down to 00:01, after which the next tick
        // restores the label.
        if (time_diff == 0){
            task_center_time = time_diff;
        }else {
            task_center_time = time_diff + 1;
        }

        // The timer thread only chooses the message type; all label changes and decrements run in
        // myHandler on the main thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                if(task_center_time == 0){
                    msg.what = 1;
                }else {
                    msg.what = 0;
                }
                myHandler.sendMessage(msg);
            }
        };
        timer = new Timer();
        // First tick runs at once, then one every 1000 ms.
        timer.schedule(timerTask, 0 , 1000);
    }

    /**
     * 显示任务提醒
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showTaskCenterTiShiLayout(ShowTaskCenterTiShiEvent event){
        showLookArticleTipPop(event.getMessage());
    }

    /**
     * 绑定邀请码
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindYqm(BindYqmEvent event){
        showYzmDialog();
    }

    Handler myHandler = new Handler() {
        // Message 0 shows the remaining time as mm:ss and counts down one second; message 1
        // restores the configured label and stops the timer.
        public void handleMessage(Message msg) {
            int  m,s;
            String m_string = "";
            String s_string = "";
            switch (msg.what) {
                case 0:
                    // Splits seconds into minutes and seconds with leading zeros: 125 gives m 2, s
                    // 5 and the text "02:05".
                    m = task_center_time / 60;
                    s = task_center_time % 60;
                    m_string = m + "";
                    s_string = s + "";
                    if (m < 10){
                        m_string = "0" + m;
                    }
                    if (s < 10){
                        s_string = "0" + s;
                    }
                    task_center_time -= 1;
                    tab3_text.setText(m_string + ":" + s_string);
                    break;
                case 1:
                    tab3_text.setText(tab3_text_string);
                    timerTask.cancel();
                    timer.cancel();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // A second back press within 1500 ms exits; otherwise the toast appears and the time
            // is saved: presses at 0 ms and 1200 ms exit, presses at 0 ms and 2000 ms only show
            // the toast again.
            if (secondTime - firstTime > 1500) {
                Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                // Closes the managed activities, then ends the process outright.
                AppManager.getAppManager().AppExit(mContext);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            return true;
        }
        // Keys other than back are reported as not handled.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Reports this screen to the push service and reads the notification click, if any, that
        // opened it; the click is logged and shown as a toast.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        Log.d("TPush", "onResumeXGPushClickedResult:" + click);
        if (click != null) {
            Toast.makeText(this, "通知被点击:" +  click.toString(), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Paired with onActivityStarted in onResume for the push service's activity tracking.
        XGPushManager.onActivityStoped(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown timer so it does not keep posting to myHandler after the screen is
        // gone.
        if (timer != null){
            timer.cancel();
        }
        // Paired with the register in initLayout, so no events reach this activity after
        // destruction.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it and not the one that first started
        // the activity.
        setIntent(intent);
    }
}
