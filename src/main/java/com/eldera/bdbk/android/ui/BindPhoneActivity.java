/*
 * Lets the user either bind a phone number to the stored account or log in by phone, depending on
 * whether the is_bind_phone extra equals "true". get_yzm sends the number to the members/sms/send
 * endpoint and, on a 200 code, starts a Timer that ticks each second. The ticks go through
 * myHandler, which rewrites get_yzm_btn's text and re-enables it after maxSeconds ticks. login
 * sends the phone and the ed_yzm text as sm_code to either the bind_phone or the loginreg endpoint
 * and, on success, writes results into Storage and closes the screen. onDestroy cancels the timer
 * and drops queued handler messages.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.event.BackPageEvent;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.Utils;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.utils.QxqLogUtil;
import com.qxq.utils.QxqToastUtil;
import com.tencent.stat.StatService;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends QxqSwipeBackActivity {
    private Context mContext;

    @Bind(R.id.get_yzm_btn)
    TextView get_yzm_btn;
    @Bind(R.id.ed_phone)
    TextView ed_phone;
    @Bind(R.id.ed_yzm)
    TextView ed_yzm;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.tv_title)
    TextView tv_title;

    /**
     * Both are recreated for each successful send and cancelled when the countdown ends or the
     * activity is destroyed.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * seconds is -1 until the first tick, then counts up once per tick; maxSeconds is the
     * countdown length in ticks.
     */
    private int seconds = -1;
    private int maxSeconds = 60;
    /**
     * Set from the intent extra in initData; the exact string "true" selects binding mode, and any
     * other value selects phone login.
     */
    private String is_bind_phone = "";

    @Override
    protected int setContentViewId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initData() {
        mContext = getApplicationContext();
        // Both initLayout and login branch on this value.
        is_bind_phone=getIntent().getStringExtra("is_bind_phone");
    }

    @Override
    protected void initLayout() {
        ButterKnife.bind(BindPhoneActivity.this);
        setTcView(findViewById(R.id.tc_view));
        if(is_bind_phone.equals("true")){
            tv_title.setText("绑定手机");
        }else{
            tv_title.setText("手机号登录");
        }
        toolbar.setTitle("");//设置主标题
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAnimActivity();
            }
        });

        ed_phone.setFocusableInTouchMode(true);
        ed_phone.requestFocus();
        // The keyboard request waits 100 ms on a posted Runnable, so it runs after initLayout has
        // returned rather than inside it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) ed_phone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ed_phone, 0);
            }
        }, 100);
    }

    @Override
    protected void initListener() {
        get_yzm_btn.setOnClickListener(BindPhoneActivity.this);
        findViewById(R.id.login_btn).setOnClickListener(BindPhoneActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_yzm_btn:
                get_yzm();
                break;
            case R.id.login_btn:
                login();
        }
    }

    /**
     * Asks the server to send an SMS code to the entered number; an empty number does nothing. The
     * button stays disabled until the request fails, the server answers with another code, or the
     * countdown ends.
     */
    private void get_yzm() {
        String phone = ed_phone.getText().toString();
        if (!phone.isEmpty()) {
            // Disabling before the request stops a second tap from sending another SMS while the
            // first is in flight.
            get_yzm_btn.setEnabled(false);
            get_yzm_btn.setBackgroundResource(R.drawable.get_yzm_btn_sty);
            showLoadingDialog(BindPhoneActivity.this, "获取验证码...");
            String url = "members/sms/send?phone=" + phone + Utils.getToken(mContext, true);
            QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
                @Override
                public void onComplete(String json) {
                    // Any exception from dismissing the dialog is swallowed, so the response is
                    // still processed.
                    if (dlg != null) {
                        try {
                            dlg.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Success is the string "200" in the code field; a missing code field
                        // throws JSONException, which is only logged.
                        if (obj.getString("code").equals("200")) {
                            QxqToastUtil.getInstance(mContext).showLongToast("验证码发送成功");
                            get_yzm_btn.setEnabled(false);
                            // Starting at -1 makes the first tick, which fires immediately, land
                            // on 0 and show the full 60s.
                            seconds = -1;
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer thread, so it only counts and hands a
                                    // message to myHandler. Example: tick 1 makes seconds 0 (what
                                    // 0, 60s shown), tick 60 makes it 59 (1s shown), and tick 61
                                    // makes it 60, which equals maxSeconds and sends what 1.
                                    seconds++;
                                    Message msg = new Message();
                                    if (seconds < maxSeconds) {
                                        msg.what = 0;
                                    } else {
                                        msg.what = 1;
                                    }
                                    myHandler.sendMessage(msg);
                                }
                            };
                            timer = new Timer();
                            timer.schedule(timerTask, 0, 1000);
                        } else {
                            QxqToastUtil.getInstance(mContext).showLongToast(obj.getString("message"));
                            // Restores the enabled background so the user can try again after
                            // reading the server's message.
                            get_yzm_btn.setBackgroundResource(R.drawable.yzm_you_yuanjiao_sty);
                            get_yzm_btn.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    get_yzm_btn.setBackgroundResource(R.drawable.yzm_you_yuanjiao_sty);
                    get_yzm_btn.setEnabled(true);
                }
            });
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The SMS code is read from ed_yzm and sent as sm_code; nothing is sent unless both fields
        // have text.
        String phone = ed_phone.getText().toString();
        String yzm = ed_yzm.getText().toString();
        if (!phone.isEmpty() && !yzm.isEmpty()) {
            showLoadingDialog(BindPhoneActivity.this, "登录中...");
            // Binding mode attaches the phone to the account identified by the stored openid;
            // otherwise the loginreg endpoint is called with logintype=1.
            if(is_bind_phone.equals("true")){
                String m_openid = Storage.getString(mContext, getResources().getString(R.string.user_openid));
                String url = "members/login/bind_phone?m_phone=" + phone + "&sm_code=" + yzm+"&m_openid="+m_openid;
                QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
                    @Override
                    public void onComplete(String json) {
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        try {
                            JSONObject obj = new JSONObject(json);
                            if (obj.getString("code").equals("200")) {
                                // Records in Storage that the account now has a phone, then closes
                                // the screen.
                                Storage.saveBoolean(mContext, getString(R.string.user_phone), true);
                                QxqToastUtil.getInstance(mContext).showLongToast("手机号绑定成功!");
                                backAnimActivity();
                            } else {
                                QxqToastUtil.getInstance(mContext).showLongToast(obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        QxqLogUtil.getInstance().i("TAG", error);
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        QxqToastUtil.getInstance(mContext).showLongToast("手机号绑定失败!");
                    }
                });
            }else{
                String url = "members/login/loginreg?logintype=1&phone=" + phone + "&sm_code=" + yzm;
                QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
                    @Override
                    public void onComplete(String json) {
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        try {
                            JSONObject obj = new JSONObject(json);
                            if (obj.getString("code").equals("200")) {
                                // Profile fields from the data object are stored one by one; if
                                // any key is missing, getString throws and the remaining saves are
                                // skipped, leaving the screen open.
                                JSONObject jsonObject = obj.getJSONObject("data");
                                Storage.saveString(mContext, getString(R.string.user_id), jsonObject.getString("m_id"));
                                Storage.saveString(mContext, getString(R.string.user_logo_url), jsonObject.getString("m_icon"));
                                Storage.saveString(mContext, getString(R.string.user_nickname), jsonObject.getString("m_nickname"));
                                Storage.saveString(mContext, getString(R.string.user_gender), jsonObject.getString("m_gender"));
                                Storage.saveString(mContext, getString(R.string.user_openid), jsonObject.getString("m_openid"));
                                Storage.saveString(mContext, getString(R.string.user_token), jsonObject.getString("m_token"));
                                Storage.saveBoolean(mContext, getString(R.string.user_phone), true);
                                // Posted before finishing so subscribers to BackPageEvent learn of
                                // the login.
                                EventBus.getDefault().post(new BackPageEvent());
                                backAnimActivity();
                            } else {
                                // Unlike the bind path, the server's message is not shown here.
                                QxqToastUtil.getInstance(mContext).showLongToast("登录失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        QxqLogUtil.getInstance().i("TAG", error);
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        QxqToastUtil.getInstance(mContext).showLongToast("登录失败!");
                    }
                });
            }
        }
    }

    /**
     * what 0 shows the remaining seconds; what 1 stops the countdown and restores the button.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {   //此方法在ui线程运行
            switch (msg.what) {
                case 0:
                    // Example: seconds 15 gives 60 - 15, so the text reads 45s.
                    get_yzm_btn.setText(maxSeconds - seconds + "s");
                    break;
                case 1:
                    // Cancelling both stops the ticks, and the button then returns to its enabled
                    // look with resend text.
                    timerTask.cancel();
                    timer.cancel();
                    get_yzm_btn.setEnabled(true);
                    get_yzm_btn.setText("重新发送");
                    get_yzm_btn.setBackgroundResource(R.drawable.yzm_you_yuanjiao_sty);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause below, so the stats library sees when this page is
        // visible.
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null if no code was ever sent successfully.
        if (timer != null) {
            timer.cancel();
        }
        // A null token removes every pending message, so no queued tick reaches the views after
        // destruction.
        myHandler.removeCallbacksAndMessages(null);
    }
}
