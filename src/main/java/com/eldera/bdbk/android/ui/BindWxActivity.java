/*
 * Binds a WeChat account to the stored user after the user types a real name. Tapping wx_layout
 * with a non-empty name starts WeChat authorization through QxqLoginShareUtil. Only the
 * authorization's onComplete goes on to call the bind_wx endpoint with the stored user_id and the
 * URL-encoded name. The loading dialog is shown for authorization, dismissed in each callback, and
 * shown again for the bind request, whose 200 code closes the screen.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.utils.Storage;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.login_share.QxqLoginShareCallBack;
import com.qxq.login_share.QxqLoginShareUtil;
import com.qxq.utils.QxqToastUtil;
import com.tencent.stat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWxActivity extends QxqSwipeBackActivity {
    private Context mContext;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.tv_title)
    TextView tv_title;
    @Bind(R.id.wx_layout)
    RelativeLayout wx_layout;
    @Bind(R.id.realname)
    EditText ed_realname;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_bind_wx;
    }

    @Override
    protected void initData() {
        // Application context, used for every toast and Storage read.
        mContext = getApplicationContext();
    }

    @Override
    protected void initLayout() {
        ButterKnife.bind(this);
        // Sets the toolbar and heading text through the base class helper, which needs the fields
        // bound on the line above.
        setToobar(tv_title, toolbar, "绑定微信");
    }

    @Override
    protected void initListener() {
        wx_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wx_layout:
                // An empty name stops here with a prompt, so the authorization dialog never opens.
                if (!ed_realname.getText().toString().isEmpty()) {
                    loginToWX();
                } else {
                    QxqToastUtil.getInstance(mContext).showLongToast("请输入真实姓名!");
                }
                break;
        }
    }

    /**
     * 使用微信进行授权
     */
    private void loginToWX() {
        // This dialog covers authorization only; each callback below except onStart dismisses it.
        showLoadingDialog(BindWxActivity.this, "授权中...");
        QxqLoginShareUtil.onBind(BindWxActivity.this).loginToWeiXin(new QxqLoginShareCallBack() {
            @Override
            public void onStart(String info) {
            }

            @Override
            public void onCancel(String info) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                QxqToastUtil.getInstance(mContext).showLongToast("取消授权!");
            }

            @Override
            public void onError(String error) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                QxqToastUtil.getInstance(mContext).showLongToast("授权失败!");
            }

            @Override
            public void onComplete(String json) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                QxqToastUtil.getInstance(mContext).showLongToast("成功授权!");
                // A second dialog replaces the one just dismissed and covers the bind request.
                showLoadingDialog(BindWxActivity.this, "绑定中...");
                String realname = ed_realname.getText().toString();
                String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
                // With no stored user_id, no request is made.
                if (!user_id.isEmpty()) {
                    // Uri.encode escapes the name so spaces and non-ASCII characters survive in
                    // the query; user_id is appended as stored.
                    QxqHttpUtil.getInstance().get("members/task2/bind_wx?m_id=" + user_id + "&realname=" + Uri.encode(realname), new OnHttpCallBackListener() {
                        @Override
                        public void onComplete(String json) {
                            if (dlg != null) {
                                dlg.dismiss();
                            }
                            try {
                                JSONObject object = new JSONObject(json);
                                // Only the string "200" counts as success; any other code, a parse
                                // error or a network error shows the same failure toast.
                                if (object.getString("code").equals("200")) {
                                    QxqToastUtil.getInstance(mContext).showLongToast("绑定成功!");
                                    backAnimActivity();
                                } else {
                                    QxqToastUtil.getInstance(mContext).showLongToast("绑定失败!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                QxqToastUtil.getInstance(mContext).showLongToast("绑定失败!");
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (dlg != null) {
                                dlg.dismiss();
                            }
                            QxqToastUtil.getInstance(mContext).showLongToast("绑定失败!");
                        }
                    });
                }
            }
        });
    }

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
}
