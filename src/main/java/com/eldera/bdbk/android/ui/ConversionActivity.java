/*
 * Shows a withdrawal screen with the cash amount passed in through the launching intent, and sends
 * the user to the next step for whichever option row they tap. initData keeps the application
 * context and reads the amount, initLayout sets the toolbar and shows the amount, and initListener
 * routes three rows to onClick. Both payout rows call get_user_info, which fetches the member
 * profile from the server, caches its fields in Storage and then opens, checked in this order, a
 * phone-binding screen, an account-binding screen or the withdrawal web page. The income-details
 * row opens a web page, or the login screen when no user id is stored.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.utils.Storage;
import com.eldera.bdbk.android.utils.Utils;
import com.qxq.base.QxqSwipeBackActivity;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.utils.QxqLogUtil;
import com.qxq.utils.QxqToastUtil;
import com.tencent.stat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversionActivity extends QxqSwipeBackActivity {
    /**
     * Application context set in initData; every Storage, Utils and toast call in this class uses
     * it.
     */
    private Context mContext;
    /**
     * Amount text from the intent extra "cash_num_string", read in initData and shown by
     * initLayout.
     */
    private String cash_num_string;
    @Override
    protected int setContentViewId() {
        return R.layout.activity_conversion;
    }

    @Override
    protected void initData() {
        mContext =getApplicationContext();
        cash_num_string =getIntent().getStringExtra("cash_num_string");
    }

    @Override
    protected void initLayout() {
        ButterKnife.bind(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setToobar(tv_title,toolbar,"提现");

        TextView gold_text = (TextView)findViewById(R.id.gold_text);
        // An empty extra is shown as a zero amount: "" becomes "0", so the label reads "0元" rather
        // than the bare suffix.
        if (cash_num_string.isEmpty())
        {
            cash_num_string ="0";
        }
        gold_text.setText(cash_num_string+"元");

    }


    @Override
    protected void initListener() {
        // The activity itself is the click listener for all three rows, and onClick tells them
        // apart by view id.
        findViewById(R.id.wx_layout).setOnClickListener(this);
        findViewById(R.id.ali_layout).setOnClickListener(this);
        findViewById(R.id.income_details_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.wx_layout:
            {
                // true takes the isWx branch in get_user_info; the ali_layout case below passes
                // false for the other account type.
                get_user_info(true);
                break;
            }
            case R.id.income_details_layout:
            {
                String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
                // An empty stored user id counts as not logged in, so the login screen opens
                // instead of the details page.
                if (user_id.isEmpty())
                {
                    startAnimActivity(LoginActivity.class,null,null);
                }
                else
                {
                    String income_details_url =Utils.getWebUrl(mContext,"members/tasks/task31_32/income_details");
                    // An empty URL from Utils.getWebUrl opens nothing.
                    if (!income_details_url.isEmpty()) {
                        startAnimActivity(WebViewActivity.class,new String[]{"title","url"},new String[]{"收入明细", income_details_url});
                    }
                }
                break;
            }
            case R.id.ali_layout:
            {
                get_user_info(false);
                break;
            }
        }
    }
    /**
     * Nothing happens when no user id is stored; otherwise the decision is made asynchronously in
     * the callback, and isWx picks both the account fields that are checked and the type suffix of
     * the withdrawal page.
     */
    private void get_user_info(final boolean isWx)
    {
        String user_id = Storage.getString(mContext, getResources().getString(R.string.user_id));
        if (!user_id.isEmpty())
        {
            // The query carries the stored id as m_id, followed by whatever Utils.getToken
            // appends.
            String url ="members/action/get_user_info?m_id="+user_id+Utils.getToken(mContext,true);
            QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
                @Override
                public void onComplete(String json) {

                    // dlg is dismissed, when set, before the response is parsed.
                    if (dlg != null)
                    {
                        dlg.dismiss();
                    }
                    try {
                        JSONObject obj = new JSONObject(json);
                        String result_code = obj.getString("code");
                        // Only code "200" moves on; any other code shows the server's "message" as
                        // a long toast and opens nothing.
                        if (result_code.equals("200"))
                        {
                            JSONObject jsonObject = obj.getJSONObject("data");
                            // Every profile field is cached before routing; getString throws
                            // JSONException for a missing key, which lands in the catch below with
                            // no screen opened.
                            Storage.saveString(mContext,"user_id",jsonObject.getString("m_id"));

                            Storage.saveString(mContext,"user_logo_url",jsonObject.getString("m_icon"));
                            Storage.saveString(mContext,"user_nickname",jsonObject.getString("m_nickname"));
                            Storage.saveString(mContext,"user_gender",jsonObject.getString("m_gender"));
                            Storage.saveString(mContext,"user_openid",jsonObject.getString("m_openid"));
                            // Phone comes first for both account types: org.json returns a JSON
                            // null as the text "null", so that text or an empty phone opens
                            // BindPhoneActivity with is_bind_phone set to "true".
                            if (jsonObject.getString("m_phone").isEmpty() || jsonObject.getString("m_phone").equals("null") || jsonObject.getString("m_phone")==null)
                            {
                                //绑定手机号码
                                startAnimActivity(BindPhoneActivity.class,new String[] { "is_bind_phone" }, new String[] {"true"});
                            }
                            else
                            {
                                if (isWx) {
                                    // This branch needs both m_realname and m_openid to be
                                    // non-empty and not "null"; if either fails, BindWxActivity
                                    // opens.
                                    if (jsonObject.getString("m_realname").isEmpty() ||  jsonObject.getString("m_realname").equals("null") || jsonObject.getString("m_openid").isEmpty() || jsonObject.getString("m_openid").equals("null")|| jsonObject.getString("m_openid")==null ||  jsonObject.getString("m_openid")==null) {
                                        //绑定微信
                                        startAnimActivity(BindWxActivity.class, null, null);
                                    } else {
                                        String url =Utils.getWebUrl(mContext,"members/tasks/task15/withdrawals");
                                        // Both branches open the same withdrawal URL and differ
                                        // only in the appended type, "&type=wx" here and
                                        // "&type=ali" below.
                                        startAnimActivity(WebViewActivity.class, new String[]{"title", "url"}, new String[]{"微信提现", url+"&type=wx"});

                                    }
                                }
                                else
                                {
                                    // Here both m_ali_realname and m_ali_payee_account must be
                                    // set; if either is empty or "null", the binding web page
                                    // opens.
                                    if (jsonObject.getString("m_ali_realname").isEmpty() || jsonObject.getString("m_ali_payee_account").isEmpty()  || jsonObject.getString("m_ali_realname").equals("null") || jsonObject.getString("m_ali_payee_account").equals("null") || jsonObject.getString("m_ali_realname")==null ||jsonObject.getString("m_ali_payee_account")==null)
                                    {
                                        //绑定支付宝
                                       String url =Utils.getWebUrl(mContext,"members/tasks/task15/bind_alipay_view");
                                        startAnimActivity(WebViewActivity.class,new String[]{"title","url"},new String[]{"绑定支付宝", url });

                                    }
                                    else
                                    {
                                        String url =Utils.getWebUrl(mContext,"members/tasks/task15/withdrawals");
                                        startAnimActivity(WebViewActivity.class, new String[]{"title", "url"}, new String[]{"支付宝提现",url+"&type=ali"});

                                    }
                                }
                            }

                        }
                        else
                        {
                            QxqToastUtil.getInstance(mContext).showLongToast(obj.getString("message"));
                        }
                    } catch (JSONException e) {
                        // Bad JSON or a missing key only prints a stack trace, and the user sees
                        // no message.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String error) {
                    // Network errors are only logged under the tag "TAG", with no toast shown.
                    QxqLogUtil.getInstance().i("TAG",error);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause below, so the stats service records each period this
        // screen is in the foreground.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
