/*
 * Runs the app's main screen: a bottom bar of four tab buttons that switches between four
 * fragments sharing one container, plus a refresh control that takes the first button's place
 * while tab 0 is showing. A tab change comes either from onTabSelect or from a SkipMainTabEvent on
 * EventBus, and both paths go through showFragment, which keeps the selected button and the
 * visible fragment in step. Tapping the refresh control, or the automatic refresh after start,
 * spins refresh_image and posts RefreshNewsListEvent; the spin stops when a
 * RefreshImageAnimationEvent arrives. The activity also registers for push, schedules an update
 * check, reports stats on resume and pause, and exits only on a second back press.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.event.RefreshImageAnimationEvent;
import com.eldera.bdbk.android.event.RefreshNewsListEvent;
import com.eldera.bdbk.android.event.SkipMainTabEvent;
import com.eldera.bdbk.android.fragment.BangDanFragment;
import com.eldera.bdbk.android.fragment.IndexFragment;
import com.eldera.bdbk.android.fragment.MeFragment;
import com.eldera.bdbk.android.fragment.WebViewFragment;
import com.eldera.bdbk.android.utils.AppManager;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.Utils;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.checkUpdate.UpdateManager;
import com.qxq.utils.QxqUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Main11Activity extends QxqSwipeBackActivity {
    @Bind(R.id.btn1) Button button1;
    @Bind(R.id.btn2) Button button2;
    @Bind(R.id.btn3) Button button3;
    @Bind(R.id.btn4) Button button4;
    @Bind(R.id.main_bottom) LinearLayout main_bottom_layout;
    @Bind(R.id.btn1_layout) LinearLayout btn1_layout;
    @Bind(R.id.refresh_image) ImageView refresh_image;
    /**
     * Fragment n is shown for tab n, and fragments[n] is paired with button n+1 in showFragment.
     */
    private Fragment fragment1;
    private Fragment fragment2;
    private Fragment fragment3;
    private Fragment fragment4;
    private Fragment[] fragments;
    private Context mContext;
    /**
     * Time of the last back press that showed the exit hint. At 0, the first press is always more
     * than 1500 ms later, so it only shows the hint.
     */
    private long firstTime = 0;
    /**
     * Current tab, 0 to 3, set by onTabSelect and skipMainTab1Event.
     */
    private int index = 0;
    /**
     * Filled in initData and read in initLayout, so initData must run first or the bottom bar gets
     * a height of 0.
     */
    private int screenHeight = 0;
    private String mPageName = Main11Activity.class.getSimpleName();
    /**
     * Runs the delayed update check and the automatic refresh; onDestroy drops anything still
     * pending.
     */
    private Handler handler = new Handler();
    @Override
    protected int setContentViewId() {
        setTranslucentStatus();
        return R.layout.activity_main111;
    }

    @Override
    protected void initData() {
        AppManager.getAppManager().addActivity(this);
        // The main screen turns off swipe-to-go-back and stops the swipe helper from intercepting
        // touches.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        SwipeBackHelper.getCurrentPage(this).setDisallowInterceptTouchEvent(true);
        mContext=getApplicationContext();
        screenHeight= QxqUtils.getHeight(mContext);
        initSetting();
        setPush();
    }

    @Override
    protected void initLayout() {
        // Fields must be bound before any of them is used below. The EventBus registration lets
        // the two @Subscribe methods receive events until onDestroy unregisters it.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        // The bottom bar height is one fourteenth of the screen height, using integer division: a
        // 1920 px screen gives 137 px. It is pinned to the parent's bottom edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight / 14);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        main_bottom_layout.setLayoutParams(params);
        fragment1=new IndexFragment();
        fragment2=new BangDanFragment();
        fragment3=WebViewFragment.newInstance();
        fragment4=new MeFragment();
        fragments=new Fragment[]{fragment1,fragment2,fragment3,fragment4};
        button1.setSelected(true);
        // Only the first and third fragments are added at start, with the third hidden. The second
        // and fourth are added by showFragment the first time their tab is chosen.
        if(!fragments[0].isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_activity_fragment_layout, fragment1)
                    .add(R.id.main_activity_fragment_layout, fragment3).show(fragment1).hide(fragment3).commit();
        }

        // The update check runs 30 s after layout. The downloaded file name includes the local
        // version, so each version has its own file name.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //检查更新
                UpdateManager.init().setContext(Main11Activity.this)
                        .setUpdateUrl("http://api.news-app.example/app_update.json")
                        .setUpdateFilePath("/bdbk/download/")
                        .setUpdateFileName("bdbk"+Utils.getLocalVersion(mContext)+".apk")
                        .getVersion();
            }
        },30000);

        // 300 ms after layout, an automatic refresh starts, but only if list data is already
        // stored under "native_data".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //已有本地数据时自动刷新列表
                String json = Storage.getString(mContext, "native_data");
                if (!json.isEmpty()) {
                    startRefreshList();
                }
            }
        },300);
    }

    @Override
    protected void initListener() {
        // Only the refresh control is wired to onClick here; tab switches go through onTabSelect.
        btn1_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()){
             case R.id.btn1_layout:
                   startRefreshList();
                 break;
         }
    }

    /**
     * Starts the rotate animation on refresh_image and asks, via RefreshNewsListEvent, for the
     * news list to reload. The spin keeps going until stopRefreshImageAnimation receives its
     * event.
     */
    public void startRefreshList(){
        Animation anim= AnimationUtils.loadAnimation(this,R.anim.rotate_anim);
        if (anim != null) {
            refresh_image.startAnimation(anim);
        } else {
            refresh_image.setAnimation(anim);
            refresh_image.startAnimation(anim);
        }
        //刷新资讯列表
        EventBus.getDefault().post(new RefreshNewsListEvent());
    }

    //初始化设置
    private void initSetting(){
        // If no font size is stored yet, stores the default "zhong", so later reads of this key
        // find a value.
        String font_size = Storage.getString(getApplicationContext(), getResources().getString(R.string.font_size));
        if (font_size.isEmpty()) {
            Storage.saveString(mContext, getResources().getString(R.string.font_size), "zhong");
        }
    }

    /**
     * Tab 0 hides button1 and shows btn1_layout in its place; every other tab restores button1.
     * Each case records the tab in index before showFragment.
     */
    public void onTabSelect(View v){
        switch (v.getId()){
            case R.id.btn1 :
                btn1_layout.setVisibility(View.VISIBLE);
                button1.setVisibility(View.GONE);
                index=0;
                showFragment(index);
                break;
            case R.id.btn2 :
                btn1_layout.setVisibility(View.GONE);
                button1.setVisibility(View.VISIBLE);
                index=1;
                showFragment(index);
                break;
            case R.id.btn3 :
                btn1_layout.setVisibility(View.GONE);
                button1.setVisibility(View.VISIBLE);
                index=2;
                showFragment(index);
                break;
            case R.id.btn4 :
                btn1_layout.setVisibility(View.GONE);
                button1.setVisibility(View.VISIBLE);
                index=3;
                showFragment(index);
                break;
        }
    }

    /**
     * Selects only the matching button, hides the other three fragments, adds the chosen fragment
     * to the container if it is not added yet, then shows it and commits. An i outside 0 to 3
     * changes nothing: the transaction is begun but never committed.
     */
    public void showFragment(int i){
        FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();
        if(i==0){
            button2.setSelected(false);
            button3.setSelected(false);
            button4.setSelected(false);
            button1.setSelected(true);

            fragmentTransaction.hide(fragments[1]).hide(fragments[2]).hide(fragments[3]);
            if(!fragments[0].isAdded()) {
                fragmentTransaction.add(R.id.main_activity_fragment_layout, fragments[0]);
            }
            fragmentTransaction.show(fragments[0]).commit();
        }else if(i==1){
            button1.setSelected(false);
            button3.setSelected(false);
            button4.setSelected(false);
            button2.setSelected(true);
            fragmentTransaction.hide(fragments[0]).hide(fragments[2]).hide(fragments[3]);
            if(!fragments[1].isAdded()) {
                fragmentTransaction.add(R.id.main_activity_fragment_layout, fragments[1]);
            }
            fragmentTransaction.show(fragments[1]).commit();
        }else if(i==2){
            button1.setSelected(false);
            button2.setSelected(false);
            button4.setSelected(false);
            button3.setSelected(true);
            fragmentTransaction.hide(fragments[0]).hide(fragments[1]).hide(fragments[3]);
            if(!fragments[2].isAdded()) {
                fragmentTransaction.add(R.id.main_activity_fragment_layout, fragments[2]);
            }
            fragmentTransaction.show(fragments[2]).commit();
        }else if(i==3){
            button1.setSelected(false);
            button2.setSelected(false);
            button3.setSelected(false);
            button4.setSelected(true);
            fragmentTransaction.hide(fragments[0]).hide(fragments[1]).hide(fragments[2]);
            if(!fragments[3].isAdded()) {
                fragmentTransaction.add(R.id.main_activity_fragment_layout, fragments[3]);
            }
            fragmentTransaction.show(fragments[3]).commit();
        }
    }

    private void setPush(){
        //腾讯推送
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    //刷新按钮动画停止
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopRefreshImageAnimation(RefreshImageAnimationEvent refreshImageAnimationEvent) {
        // Ends the spin that startRefreshList started.
        refresh_image.clearAnimation();
    }

    //切换标签页事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void skipMainTab1Event(SkipMainTabEvent skipMainTabEvent) {
        // Unlike onTabSelect, a non-zero index swaps button1 back only when btn1_layout is
        // showing. An index outside 0 to 3 is stored, but showFragment then does nothing.
        index=skipMainTabEvent.getIndex();
        if (index == 0) {
            btn1_layout.setVisibility(View.VISIBLE);
            button1.setVisibility(View.GONE);
        } else {
            if (btn1_layout.getVisibility() == View.VISIBLE) {
                btn1_layout.setVisibility(View.GONE);
                button1.setVisibility(View.VISIBLE);
            }
        }
        showFragment(index);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isAction;
        // A press more than 1500 ms after the recorded one only shows the hint and records its
        // time. A press within 1500 ms exits. For example, presses at 10000 and 11200 ms are 1200
        // ms apart, so the app exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            //如果两次按键时间间隔大于1.5秒，则不退出
            if (secondTime - firstTime >1500) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;// 更新firstTime
            } else {// 如果两次按键时间间隔小于1.5秒，则退出
                // Closes the activities held by AppManager, then ends the process outright.
                AppManager.getAppManager().AppExit(mContext);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            // The back key is always reported as handled, so the default finish never runs. Other
            // keys return false without calling super.onKeyDown.
            isAction = true;
        } else {
            isAction = false;
        }
        return isAction;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause.
        StatService.onResume(this);

        //腾讯推送
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        Log.d("TPush", "onResumeXGPushClickedResult:" + click);
        // 判断是否来自信鸽的打开方式
        if (click != null) {
            Toast.makeText(this, "通知被点击:" + click.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        XGPushManager.onActivityStoped(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending update check and refresh so they cannot run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return the intent that re-delivered this activity rather
        // than the one that created it.
        setIntent(intent);
    }
}
