/*
 * Shows the "me" page. When Storage holds a user id, the page fills the profile area from stored
 * values; otherwise it shows only the login button. setUserInfo runs once when the layout is built
 * and again on every RefreshUserInfoEvent. The fragment subscribes to EventBus in initLayout and
 * unsubscribes in onDestroy. Clicks on login, collection and settings each open their own
 * activity.
 */
package com.eldera.bdbk.android.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.event.RefreshUserInfoEvent;
import com.eldera.bdbk.android.ui.LoginActivity;
import com.eldera.bdbk.android.ui.MyConllectActivity;
import com.eldera.bdbk.android.ui.SettingActivity;
import com.eldera.bdbk.android.utils.Storage;
import com.qxq.base.QxqBaseFragment;
import com.qxq.glide.utils.QxqGlideLoaderUtil;
import com.qxq.glide.utils.QxqGlideType;
import com.qxq.glide.utils.QxqILoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：我的
 */
public class MeFragment extends QxqBaseFragment {

    /**
     * The application context, set in initData; every Storage read in setUserInfo goes through it.
     */
    private Context mContext;
    private RelativeLayout user_layout;     //用户个人信息的区域
    private CircleImageView user_logo;      //用户头像
    private TextView nickname;              //昵称文本
    private TextView tv_user_id;            //用户ID文本
    private Button login_btn;               //登录按钮
    /**
     * Built once in initData and reused on every avatar load; both image arguments are the default
     * avatar.
     */
    private QxqILoader.Options options;

    @Override
    protected int setContentView() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initData() {
        mContext = getActivity().getApplicationContext();
        options = new QxqILoader.Options(R.mipmap.default_user_logo, R.mipmap.default_user_logo, QxqGlideType.NORMAL);
    }

    @Override
    public void initLayout(View view) {
        // setUserInfo below needs mContext, so initData must have run before this method. The
        // registration here is undone in onDestroy, giving one unregister for each register.
        EventBus.getDefault().register(this);
        user_layout = (RelativeLayout) view.findViewById(R.id.user_layout);
        user_logo = (CircleImageView) view.findViewById(R.id.user_logo);
        nickname = (TextView) view.findViewById(R.id.nickname);
        tv_user_id = (TextView) view.findViewById(R.id.user_id);
        login_btn = (Button) view.findViewById(R.id.login_btn);
        // First fill of the views. Later fills come only from refreshUserInfo.
        setUserInfo();
    }

    @Override
    public void initListener(View view) {
        // The fragment itself handles all three clicks; onClick tells the views apart by id.
        login_btn.setOnClickListener(this);
        view.findViewById(R.id.collect_layout).setOnClickListener(this);//我的收藏
        view.findViewById(R.id.setting_layout).setOnClickListener(this);//设置
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                startAnimActivity(LoginActivity.class, null, null);
                break;
            case R.id.collect_layout:
                startAnimActivity(MyConllectActivity.class, null, null);
                break;
            case R.id.setting_layout:
                startAnimActivity(SettingActivity.class, null, null);
                break;
        }
    }

    /**
     * 设置用户信息，没有登录时显示登录按钮
     */
    private void setUserInfo() {
        // An empty stored user id is the only sign of the logged-out state here. For example, ""
        // hides user_layout and shows login_btn, while "1024" shows the profile with the text
        // "ID:1024".
        String user_id = Storage.getString(mContext, mContext.getResources().getString(R.string.user_id));
        if (user_id.isEmpty()) {//没有登录
            user_layout.setVisibility(View.GONE);
            login_btn.setVisibility(View.VISIBLE);
        } else {//已经登录
            user_layout.setVisibility(View.VISIBLE);
            login_btn.setVisibility(View.GONE);
            tv_user_id.setText("ID:" + user_id);
            nickname.setText(Storage.getString(mContext, mContext.getResources().getString(R.string.user_nickname)));
            String user_logo_url = Storage.getString(mContext, mContext.getResources().getString(R.string.user_logo_url));
            // The stored url is loaded into user_logo with the shared options, so the default
            // avatar image is part of every load.
            QxqGlideLoaderUtil.getLoader().loadNet(user_logo, user_logo_url, options);
        }
    }

    /**
     * 登录、退出或页面关闭后刷新用户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserInfo(RefreshUserInfoEvent event) {
        // Everything is read again from Storage and nothing from the event, so whoever posts the
        // event must save the new values first.
        setUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in initLayout. Without it, EventBus would keep this destroyed
        // fragment as a subscriber and call setUserInfo on it.
        EventBus.getDefault().unregister(this);
    }
}
