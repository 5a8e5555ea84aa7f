/*
 * Handles sign-in through QQ or WeChat. A button press starts the platform's authorization through
 * QxqLoginShareUtil while a loading dialog is shown. The returned profile JSON is mapped to a
 * login type and passed to login, which sends it to the server together with the install channel
 * and device model. A successful reply is written field by field into Storage, three EventBus
 * events tell subscribers to refresh, and the page closes; the phone button instead opens
 * BindPhoneActivity. The activity registers with EventBus in initLayout and unregisters in
 * onDestroy, where the login helper is also released.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.event.BackPageEvent;
import com.eldera.bdbk.android.event.GetIndexActiveEvent;
import com.eldera.bdbk.android.event.LoginOkRefreshTaskCenterEvent;
import com.eldera.bdbk.android.event.RefreshUserInfoEvent;
import com.eldera.bdbk.android.utils.Storage;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.login_share.QxqLoginShareCallBack;
import com.qxq.login_share.QxqLoginShareUtil;
import com.qxq.utils.QxqLogUtil;
import com.qxq.utils.QxqToastUtil;
import com.tencent.stat.StatService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录页面
 */
public class LoginActivity extends QxqSwipeBackActivity {
    /**
     * Application context set in initData; every Storage call and toast in this class goes through
     * it rather than through the activity.
     */
    private Context mContext;
    /**
     * Filled by the generated binder; null until ButterKnife.bind runs in initLayout.
     */
    @Bind(R.id.wx_btn)
    Button wx_btn;
    @Bind(R.id.qq_btn)
    Button qq_btn;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected int setContentViewId()
    {
        // Status-bar translucency is requested here, while the base class asks for the layout id,
        // rather than in initLayout.
        setTranslucentStatus();
        return R.layout.activity_login;// 设置AcitvityView
    }

    @Override
    protected void initData()
    {
        // Must be set before any login callback or Storage call runs, because those calls read
        // mContext and would otherwise get null.
        mContext=getApplicationContext();
    }

    @Override
    protected void initLayout()
    {
        // Has to come first: toolbar and the two buttons stay null until the binder fills them,
        // and the lines below and initListener use them.
        ButterKnife.bind(this);
        // Pairs with the unregister in onDestroy and is what lets backPage receive BackPageEvent.
        EventBus.getDefault().register(this);
        setTcView(findViewById(R.id.tc_view));
        toolbar.setTitle("");
        // 表示启用了支持ActionBar
        setSupportActionBar(toolbar);
        // 为了显示系统自带的左上角图标，需要我们自己进行设置
        getSupportActionBar().setHomeButtonEnabled(true);
        // 如果手动添加返回键，需要在此添加回调
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow closes the page through backAnimActivity without posting any of the refresh
        // events a login posts.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backAnimActivity();
            }
        });
    }


    @Override
    protected void initListener()
    {
        // The activity is the listener for all three buttons and onClick dispatches on view id;
        // phone_btn has no bound field, so it is looked up directly.
        wx_btn.setOnClickListener(this);
        qq_btn.setOnClickListener(this);
        findViewById(R.id.phone_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.wx_btn:
                loginToWX();
                break;
            case R.id.qq_btn:
                loginToQQ();
                break;
            case R.id.phone_btn:
                // Keys and values are parallel arrays, so BindPhoneActivity receives the extra
                // is_bind_phone with the string "false".
                startAnimActivity(BindPhoneActivity.class, new String[]{"is_bind_phone"}, new String[]{"false"});
                break;
            default:
                break;
        }

    }

    /**
     * QQ登录
     */
    private void loginToQQ()
    {
        // The dialog stays up through authorization and is closed by onCancel, by onError, by the
        // JSON failure below, or, on success, by the server reply handled in login.
        showLoadingDialog(this, "登录中...");
        QxqLoginShareUtil.onBind(this).loginToQQ(
                new QxqLoginShareCallBack()
                {
                    public void onStart(String platform)
                    {
                    }
                    public void onCancel(String platform)
                    {
                        if (LoginActivity.this.dlg != null)
                        {
                            LoginActivity.this.dlg.dismiss();
                        }
                        QxqToastUtil.getInstance(mContext).showLongToast("取消授权!");
                    }
                    // Errors and cancels only close the dialog and show a toast; the info text is
                    // not displayed.
                    public void onError(String info)
                    {
                        if (LoginActivity.this.dlg != null)
                        {
                            LoginActivity.this.dlg.dismiss();
                        }
                        QxqToastUtil.getInstance(mContext).showLongToast("授权失败!");
                    }
                    // The profile must contain openid, profile_image_url, name and gender; any
                    // missing key throws JSONException and ends in the catch below with no request
                    // sent.
                    public void onComplete(String json)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(json);
                            String openid = jsonObject.getString("openid");
                            String profile_image_url = jsonObject.getString("profile_image_url");
                            String nickname = jsonObject.getString("name");
                            String genderCode = jsonObject.getString("gender");
                            // QQ reports gender as text; only "男" becomes "1", and every other
                            // value, including an empty one, becomes "0".
                            if (genderCode.equals("男"))
                                genderCode = "1";
                            else
                                genderCode = "0";
                            // Login type "3" marks QQ for the server, as the javadoc of login
                            // lists.
                            login("3", openid, nickname, profile_image_url, genderCode);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (LoginActivity.this.dlg != null)
                            {
                                LoginActivity.this.dlg.dismiss();
                            }
                            QxqToastUtil.getInstance(mContext).showLongToast("授权失败!");
                        }

                    }
                });
    }

    /**
     * 微信登录
     */
    private void loginToWX()
    {
        // Same flow as loginToQQ, except that the gender value is forwarded unchanged and the
        // login type is "2".
        showLoadingDialog(this, "登录中...");
        QxqLoginShareUtil.onBind(this).loginToWeiXin(
                new QxqLoginShareCallBack()
                {
                    public void onStart(String platform)
                    {

                    }
                    public void onCancel(String platform)
                    {
                        if (LoginActivity.this.dlg != null)
                        {
                            LoginActivity.this.dlg.dismiss();
                        }
                        QxqToastUtil.getInstance(mContext).showLongToast("取消授权!");
                    }
                    public void onError(String info)
                    {
                        if (LoginActivity.this.dlg != null)
                        {
                            LoginActivity.this.dlg.dismiss();
                        }
                        QxqToastUtil.getInstance(mContext).showLongToast("授权失败!");
                    }
                    public void onComplete(String json)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(json);
                            String openid = jsonObject.getString("openid");
                            String profile_image_url = jsonObject.getString("profile_image_url");
                            String nickname = jsonObject.getString("name");
                            String gender = jsonObject.getString("gender");
                            login("2", openid, nickname, profile_image_url, gender);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (LoginActivity.this.dlg != null)
                            {
                                LoginActivity.this.dlg.dismiss();
                            }
                            QxqToastUtil.getInstance(mContext).showLongToast("授权失败!");
                        }

                    }
                });
    }

    /**
     * 登陆
     *
     * @param logintype 登陆类型：2微信 3QQ
     * @param openid
     * @param nickname  用户昵称
     *                  m_nickname	CHAR	用户昵称
     *                  m_openid	CHAR	第三方平台ID
     *                  m_icon	CHAR	头像
     *                  m_gender	CHAR	用户性别
     *                  m_channel   CHAR    渠道号
     */
    private void login(String logintype, String openid, String nickname, String profile_image_url, String gender)
    {
        // The device model and the stored first_hongbao_cash flag are sent with the profile; the
        // flag is appended as the literal true or false and needs no encoding.
        String phone_model = Build.MODEL;
        boolean first_hongbao_cash = Storage.getBoolean(mContext, "first_hongbao_cash");
        // Every other value passes through encodeParam, so a nickname such as "a b&c" is sent as
        // "a+b%26c" and cannot split the query string.
        String url = "members/login/loginreg"
                + "?logintype=" + encodeParam(logintype)
                + "&m_nickname=" + encodeParam(nickname)
                + "&m_openid=" + encodeParam(openid)
                + "&m_icon=" + encodeParam(profile_image_url)
                + "&m_gender=" + encodeParam(gender)
                + "&m_channel=" + encodeParam(getChannelName())
                + "&cash=" + first_hongbao_cash
                + "&phone_model=" + encodeParam(phone_model);
        QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener()
        {
            @Override
            public void onComplete(String json)
            {
                QxqLogUtil.getInstance().i("TAG", json);
                // Dismissed before parsing so the dialog closes whatever the reply contains.
                if (LoginActivity.this.dlg != null)
                {
                    LoginActivity.this.dlg.dismiss();
                }
                try
                {
                    JSONObject obj = new JSONObject(json);
                    String code = obj.getString("code");
                    // The status is compared as a string, so a numeric 200 also matches because
                    // getString converts it; any other code only shows a failure toast and leaves
                    // stored data untouched.
                    if (code.equals("200"))
                    {
                        JSONObject jsonObject = obj.getJSONObject("data");
                        // Values are saved one at a time. If a later field is missing, no events
                        // are posted and the stored id, openid and token are cleared again.
                        Storage.saveString(mContext, getString(R.string.user_id), jsonObject.getString("m_id"));
                        Storage.saveString(mContext, getString(R.string.user_logo_url), jsonObject.getString("m_icon"));
                        Storage.saveString(mContext, getString(R.string.user_nickname), jsonObject.getString("m_nickname"));
                        Storage.saveString(mContext, getString(R.string.user_gender), jsonObject.getString("m_gender"));
                        Storage.saveString(mContext, getString(R.string.user_openid), jsonObject.getString("m_openid"));
                        Storage.saveString(mContext, getString(R.string.user_token), jsonObject.getString("m_token"));
                        // An empty m_phone stores false under user_phone, and any non-empty value
                        // stores true.
                        if (jsonObject.getString("m_phone").isEmpty()){
                            Storage.saveBoolean(mContext, getString(R.string.user_phone), false);
                        }else{
                            Storage.saveBoolean(mContext, getString(R.string.user_phone), true);
                        }
                        // Only the exact text "false" clears first_hongbao_cash; any other value,
                        // such as "0", sets it true, and that is the value sent as cash on the
                        // next login.
                        if (jsonObject.getString("cash").equals("false")) {
                            Storage.saveBoolean(mContext, "first_hongbao_cash", false);
                        } else {
                            Storage.saveBoolean(mContext, "first_hongbao_cash", true);
                        }
                        // Stored inverted: "yqm" equal to "false" saves is_bind_yqm as true, and
                        // anything else saves false.
                        if (jsonObject.getString("yqm").equals("false")) {
                            Storage.saveBoolean(mContext, "is_bind_yqm", true);
                        } else {
                            Storage.saveBoolean(mContext, "is_bind_yqm", false);
                        }

                        // Each entry saves a last page: id "5" with page "3" stores the string "3"
                        // under type_page_ids_5, while the entry whose id is hot_id is read with
                        // getInt and saved as an int under hot_id. A missing array or a
                        // non-numeric hot_id page throws and lands in the catch.
                        JSONArray array = jsonObject.getJSONArray("lastpages");
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            String id = jsonObject1.getString("id");
                            if (!id.equals("hot_id")){
                                String page = jsonObject1.getString("page");
                                Storage.saveString(mContext, "type_page_ids_" + id, page);
                            }else{
                                int page = jsonObject1.getInt("page");
                                Storage.saveInt(mContext, "hot_id", page);
                            }

                        }
                        // Posted only after every field is stored, so subscribers that read
                        // Storage see the new login; the page then closes.
                        EventBus.getDefault().post(new RefreshUserInfoEvent());
                        EventBus.getDefault().post(new LoginOkRefreshTaskCenterEvent());
                        EventBus.getDefault().post(new GetIndexActiveEvent(1));
                        backAnimActivity();
                    } else
                    {
                        QxqToastUtil.getInstance(mContext).showLongToast("登录失败!");
                    }

                } catch (JSONException e)
                {
                    // Reached both from a reply that is not JSON and from a missing or mistyped
                    // field after a 200 code.
                    e.printStackTrace();
                    //登录失败不留下部分登录信息
                    Storage.saveString(mContext, getString(R.string.user_id), "");
                    Storage.saveString(mContext, getString(R.string.user_openid), "");
                    Storage.saveString(mContext, getString(R.string.user_token), "");
                    QxqToastUtil.getInstance(mContext).showLongToast("登录失败!");
                }
            }

            @Override
            public void onError(String error)
            {
                // A transport error only closes the dialog; no toast is shown and nothing is
                // stored.
                if (LoginActivity.this.dlg != null)
                {
                    LoginActivity.this.dlg.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        // Only results with request code 11101 are forwarded to the login helper; every other
        // result is handled only by the base class call above.
        if (requestCode==11101){
            QxqLoginShareUtil.onBind(this).onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * String.valueOf turns a null argument into the text "null", so a missing value is sent as the
     * word null rather than dropped; non-ASCII text such as a Chinese nickname is sent as
     * percent-encoded UTF-8 bytes.
     */
    private static String encodeParam(String value)
    {
        String text = String.valueOf(value);
        try
        {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            return text;
        }
    }

    /**
     * Reads the InstallChannel meta-data of this package. A failed package lookup leaves the empty
     * string, while an absent key makes getString return null, which encodeParam sends as "null".
     */
    private String getChannelName()
    {
        ApplicationInfo appInfo = null;
        String dataName="";
        try
        {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            dataName = appInfo.metaData.getString("InstallChannel");
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return dataName;
    }

    /**
     * Runs on the main thread when BackPageEvent is posted and closes the page exactly as a
     * successful login does, posting the same three events first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void backPage(BackPageEvent event)
    {
        EventBus.getDefault().post(new RefreshUserInfoEvent());
        EventBus.getDefault().post(new LoginOkRefreshTaskCenterEvent());
        EventBus.getDefault().post(new GetIndexActiveEvent(1));
        backAnimActivity();
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // The StatService calls here and in onPause are paired, so the statistics service sees
        // each visit to this page.
        StatService.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Balances the register in initLayout; the login helper is released in the same teardown.
        EventBus.getDefault().unregister(this);
        QxqLoginShareUtil.onBind(this).release();
    }
}
