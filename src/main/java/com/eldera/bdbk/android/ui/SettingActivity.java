/*
 * Shows the settings screen with the user profile area, notification switch, font size label and
 * version, plus buttons for font size, the about page, cache clearing, update checks and logout.
 * Profile and switch state are read from Storage once in initLayout, while the font label is
 * refreshed in every onResume, so a change made in FontSettingActivity shows on return. Logout
 * blanks the stored user keys, posts two EventBus events and leaves the screen after a short
 * delay. Cache clearing runs ClearCacheAsync off the main thread and closes the loading dialog
 * when it finishes.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.event.LoginOkRefreshTaskCenterEvent;
import com.eldera.bdbk.android.event.RefreshUserInfoEvent;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.UpdateManager;
import com.eldera.bdbk.android.utils.Utils;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.utils.QxqUtils;
import com.tencent.stat.StatService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：设置中心
 */
public class SettingActivity extends QxqSwipeBackActivity{

    @Bind(R.id.font_text)   TextView font_text;     //当前字体大小显示
    @Bind(R.id.ver)         TextView ver;           //版本号显示
    @Bind(R.id.loginout)    TextView loginout;      //退出登录按钮
    @Bind(R.id.user_logo)   CircleImageView user_logo;//用户头像
    @Bind(R.id.nickname)    TextView nickname;      //昵称文本
    @Bind(R.id.user_id)     TextView tv_user_id;      //用户ID文本
    @Bind(R.id.user_layout) RelativeLayout user_layout;//用户个人信息的区域
    @Bind(R.id.switch_btn)  Switch switch_btn;//消息通知开关
    /**
     * The application context is used for Storage, version lookup, screen width and Glide.
     */
    private Context         mContext;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_setting;
    }
    @Override
    protected void initData() {
        mContext = getApplicationContext();
    }
    @Override
    protected void initLayout() {
        // Must run before setUserInfo, which reads and sets every bound field.
        ButterKnife.bind(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToobar(tv_title, toolbar, "设置中心");

        setUserInfo();
        ver.setText(Utils.getLocalVersion(mContext));
    }
    @Override
    protected void initListener() {
        findViewById(R.id.font_btn).setOnClickListener(this);//字体大小
        findViewById(R.id.about_btn).setOnClickListener(this);//关于我们
        findViewById(R.id.clear_btn).setOnClickListener(this);//清除缓存
        findViewById(R.id.update_btn).setOnClickListener(this);//检测更新
        loginout.setOnClickListener(this);//退出登录
        // Every toggle is stored straight away as the string "true" or "false" under notify_state.
        switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){//开启消息通知
                    Storage.saveString(mContext, "notify_state", "true");
                }else{
                    Storage.saveString(mContext, "notify_state", "false");
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.font_btn:
                startAnimActivity(FontSettingActivity.class, null, null);
                break;
            case R.id.about_btn:
                startAnimActivity(WebViewActivity.class,
                        new String[]{"title","url"},
                        new String[]{"关于我们", "http://api.newsreader.example/members/static_page/about"});
                break;
            case R.id.clear_btn:
                // Shows the dialog first and starts the task 200 ms later on this thread's
                // handler; the task's onPostExecute then closes the dialog.
                showLoadingDialog(SettingActivity.this, "正在清除...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ClearCacheAsync().execute();
                    }
                }, 200);
                break;
            case R.id.update_btn:
                // The builder sets the update URL, download folder and file name, then getVersion
                // starts the check; if getLocalVersion returns 1.2, the file is named bdbk1.2.apk.
                UpdateManager
                        .init()
                        .setContext(this)//设置上下文
                        .setUpdateUrl("http://csi.newsreader.example/app_config/app_update.json")//设置检查更新的网址地址
                        .setUpdateFilePath("/bdbk/download/")//设置更新文件下载到本地的存储路径
                        .setUpdateFileName("bdbk" + Utils.getLocalVersion(mContext) + ".apk")//设置更新文件名字
                        .getVersion();
                break;
            case R.id.loginout:
                showLoadingDialog(SettingActivity.this, "正在退出...");
                //将当前用户登录状态失效
                Storage.saveString(mContext, getString(R.string.user_id), "");//用户id
                Storage.saveString(mContext, getString(R.string.user_logo_url), "");//用户头像地址
                Storage.saveString(mContext, getString(R.string.user_nickname), "");//用户昵称
                Storage.saveString(mContext, getString(R.string.user_gender), "");//用户性别
                Storage.saveString(mContext, getString(R.string.user_openid), "");//用户openid
                Storage.saveString(mContext, getString(R.string.user_token), "");//用户token
                // Both events are posted so that listening screens can reload the user info and
                // the task center.
                EventBus.getDefault().post(new RefreshUserInfoEvent());//广播刷新用户信息
                EventBus.getDefault().post(new LoginOkRefreshTaskCenterEvent());//广播刷新任务中心
                // The stored values are already cleared; this waits 800 ms before closing the
                // dialog and leaving the screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dlg != null){
                            dlg.dismiss();
                        }
                        backAnimActivity();
                    }
                }, 800);
                break;
        }
    }
    /**
     * 设置用户信息
     */
    private void setUserInfo(){
        // Only the exact string "false" turns the switch off, and any other stored value shows it
        // on.
        if (Storage.getString(mContext, "notify_state").equals("false")){
            switch_btn.setChecked(false);
        }else{
            switch_btn.setChecked(true);
        }
        String user_id = Storage.getString(mContext,  getResources().getString(R.string.user_id));
        tv_user_id.setText("ID:" + user_id);
        nickname.setText(Storage.getString(mContext,  getResources().getString(R.string.user_nickname)));
        ViewGroup.LayoutParams layoutParams_logo = user_logo.getLayoutParams();
        // The avatar is a square one seventh of the screen width; on a 1080 px wide screen,
        // integer division gives 154 px.
        layoutParams_logo.width = QxqUtils.getWidth(mContext) / 7;
        layoutParams_logo.height = QxqUtils.getWidth(mContext) / 7;
        user_logo.setLayoutParams(layoutParams_logo);
        String user_logo_url = Storage.getString(mContext,  getResources().getString(R.string.user_logo_url));
        // An empty string or the literal text "null" shows the default image; otherwise Glide
        // loads the URL and falls back to the same default on error.
        if (user_logo_url.isEmpty() == true || user_logo_url.equals("null") == true || user_logo_url == null){//本地用户信息为空
            user_logo.setImageResource(R.mipmap.default_user_logo);
        }else {
            Glide.with(mContext).load(user_logo_url).error(R.mipmap.default_user_logo).into(user_logo);
        }
        // An empty stored user id means logged out, so the logout button and user area are hidden.
        if (user_id.isEmpty() == true){//没有登录
            loginout.setVisibility(View.GONE);
            user_layout.setVisibility(View.GONE);
        }else{//已经登录
            loginout.setVisibility(View.VISIBLE);
            user_layout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 清除缓存的异步操作类
     */
    public class ClearCacheAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Deletes the whole bdbk folder under the SD card path recursively, and skips the
            // delete if the folder does not exist.
            final String path = QxqUtils.getSDPath() + "/bdbk/";
            File file = new File(path);
            if (file.exists() == true){
                QxqUtils.RecursionDeleteFile(file);//递归删除文件
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (dlg != null){
                dlg.dismiss();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Maps the stored size key to its label; any other value leaves the label as it was.
        String font_size = Storage.getString(getApplicationContext(), getResources().getString(R.string.font_size));
        switch (font_size){
            case "xiao":
                font_text.setText("小");
                break;
            case "zhong":
                font_text.setText("中");
                break;
            case "da":
                font_text.setText("大");
                break;
            case "chaoda":
                font_text.setText("超大");
                break;
        }
        // Paired with StatService.onPause below so each visit to this screen is recorded.
        StatService.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this); // 页面Pause时调用
    }
}
