/*
 * Hosts the task center page in an X5WebView and links it to the rest of the app. The page url
 * carries the user's token. The page is loaded when the layout is built and loaded again on each
 * LoginOkRefreshTaskCenterEvent. The page script calls the methods of JsToJava, which is exposed
 * under the name "buttonListner". Most of these methods only post an EventBus event for other
 * screens to handle, while skip and login open activities directly.
 */
package com.eldera.bdbk.android.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.event.BindYqmEvent;
import com.eldera.bdbk.android.event.LoginOkRefreshTaskCenterEvent;
import com.eldera.bdbk.android.event.RefreshTaskCenterTextEvent;
import com.eldera.bdbk.android.event.ShowFirstHongBaoEvent;
import com.eldera.bdbk.android.event.ShowTaskCenterTiShiEvent;
import com.eldera.bdbk.android.ui.LoginActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.Utils;
import com.eldera.bdbk.android.view.X5WebView;
import com.qxq.base.QxqBaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：任务中心
 */
public class WebViewFragment extends QxqBaseFragment {

    private Context mContext;
    private X5WebView mWebView;

    public static Fragment newInstance() {
        return new WebViewFragment();
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void initData() {
        // getTaskCenterUrl reads the token through this context, so initData must run before
        // initLayout loads the page.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public void initLayout(View view) {
        EventBus.getDefault().register(this);
        setTcView(view.findViewById(R.id.tc_view));
        mWebView = (X5WebView) view.findViewById(R.id.webview);
        // Script must be on before the first loadUrl, or the page could not call into JsToJava on
        // first load.
        mWebView.getSettings().setJavaScriptEnabled(true);    // 设置js情况
        // The page script reaches JsToJava by this exact name, so renaming it breaks every call
        // from the page.
        mWebView.addJavascriptInterface(new JsToJava(), "buttonListner");
        mWebView.loadUrl(getTaskCenterUrl());
    }

    @Override
    public void initListener(View view) {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 任务中心地址，带上当前用户的token
     */
    private String getTaskCenterUrl() {
        // The token part from Utils.getToken(mContext, true) is appended right after "?", so the
        // url is rebuilt with the current token on every call.
        return "http://api.newsapp.example/members/task/task_center?" + Utils.getToken(mContext, true);
    }

    /**
     * 登陆成功或退出之后刷新任务中心
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTaskCenter(LoginOkRefreshTaskCenterEvent event) {
        // The url is built again here, so the token stored at login or logout goes into the
        // reloaded page.
        mWebView.loadUrl(getTaskCenterUrl());
    }

    /**
     * 接收html传值回来，交给主界面处理(页面跳转由startAnimActivity切到主线程)
     */
    class JsToJava {

        @JavascriptInterface
        public void bindYqm() {
            EventBus.getDefault().post(new BindYqmEvent());
        }

        /**
         * 设置当前任务列表剩余时间
         * @param time  剩余时间
         */
        @JavascriptInterface
        public void set_task_center_time(int time) {
            // The number of seconds arrives from the page unchanged and is passed on to whoever
            // shows the task-center text.
            EventBus.getDefault().post(new RefreshTaskCenterTextEvent(time));
        }

        /**
         * 显示任务提醒
         */
        @JavascriptInterface
        public void show_tishi(String message) {
            EventBus.getDefault().post(new ShowTaskCenterTiShiEvent(message));
        }

        /**
         * 显示新手红包
         */
        @JavascriptInterface
        public void show_first_hongbao() {
            EventBus.getDefault().post(new ShowFirstHongBaoEvent());
        }

        @JavascriptInterface
        public void skip(String title, String url) {
            // The token is read straight from Storage at call time, not taken from the url that
            // was loaded.
            String user_token = Storage.getString(mContext, mContext.getResources().getString(R.string.user_token));
            // Example: for "page?t={0}" the {0} becomes the token only when Utils.isOwnSite(url)
            // is true. Otherwise it becomes empty, giving "page?t=".
            String s = url.replace("{0}", Utils.isOwnSite(url) ? user_token : "");
            // The title and the finished url go to WebViewActivity under the keys "title" and
            // "url".
            startAnimActivity(WebViewActivity.class, new String[]{"title", "url"}, new String[]{title, s});
        }

        /**
         * 打开登录
         */
        @JavascriptInterface
        public void login() {
            startAnimActivity(LoginActivity.class, null, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in initLayout, so events are no longer delivered to a destroyed
        // fragment or its WebView.
        EventBus.getDefault().unregister(this);
    }
}
