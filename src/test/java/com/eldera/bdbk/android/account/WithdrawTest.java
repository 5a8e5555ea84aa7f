/*
 * Robolectric tests of the withdrawal screen, opened with a cash amount of 12.50. open builds the
 * screen and tap clicks a view and returns the intent the screen started, so each assertion reads
 * where one click leads. The main test binds the phone, wx and ali step by step between taps on
 * the same screen. Each click therefore has to use the binding state as it is at that moment, not
 * as it was when the screen opened.
 */
package com.eldera.bdbk.android.account;

import static com.eldera.bdbk.android.TestSupport.get;
import static com.eldera.bdbk.android.account.AccountSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.ui.BindPhoneActivity;
import com.eldera.bdbk.android.ui.BindWxActivity;
import com.eldera.bdbk.android.ui.ConversionActivity;
import com.eldera.bdbk.android.ui.LoginActivity;
import com.eldera.bdbk.android.ui.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Withdrawal: each missing binding is asked for first, then the withdrawal page of the channel opens. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Before
    public void setUp() {
        // Only the server is prepared here; a test that never calls logIn has no user.
        TestSupport.server();
    }

    private static ConversionActivity open() {
        // The amount arrives as text and is shown with the 元 suffix, so 12.50 becomes 12.50元.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversionActivity.class).putExtra("cash_num_string", "12.50");
        return Robolectric.buildActivity(ConversionActivity.class, intent).setup().get();
    }

    /**
     * Clicks the view with the given id and returns the next intent the page started.
     */
    private static Intent tap(ConversionActivity page, int id) {
        page.findViewById(id).performClick();
        return started(page);
    }

    @Test
    public void withdrawalAsksForEachBindingThenOpensTheChannelsPage() throws Exception {
        JSONObject user = TestSupport.logIn(AccountSupport.newOpenid());
        ConversionActivity page = open();
        assertEquals("12.50元", ((TextView) page.findViewById(R.id.gold_text)).getText().toString());

        // With nothing bound, the wx route asks for a phone first, marked by is_bind_phone set to
        // true.
        Intent next = tap(page, R.id.wx_layout);
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("is_bind_phone"));
        // Once a phone is bound, the same wx tap asks for the wx binding, and the ali tap opens
        // the binding web page.
        AccountSupport.bindPhone(user);
        assertEquals(BindWxActivity.class.getName(), tap(page, R.id.wx_layout).getComponent().getClassName());
        assertTrue(tap(page, R.id.ali_layout).getStringExtra("url").contains("/members/tasks/task15/bind_alipay_view?token="));

        // Binds wx and ali directly on the server. Afterwards the two routes open the withdrawals
        // page with the user's token and type=wx or type=ali.
        String token = user.getString("m_token");
        get("members/task2/bind_wx?m_id=" + user.getString("m_id") + "&realname=Zhang");
        get("members/tasks/task15/bind_alipay_view?token=" + token + "&realname=Zhang&account=zhang@pay.example");
        String wx = tap(page, R.id.wx_layout).getStringExtra("url");
        assertTrue(wx, wx.startsWith("http://api.newsapp.example/members/tasks/task15/withdrawals?token=" + token) && wx.endsWith("&type=wx"));
        assertTrue(tap(page, R.id.ali_layout).getStringExtra("url").endsWith("withdrawals?token=" + token + "&type=ali"));
        // For a logged-in user, income details open the web page screen with the token in its url.
        Intent income = tap(page, R.id.income_details_layout);
        assertEquals(WebViewActivity.class.getName(), income.getComponent().getClassName());
        assertTrue(income.getStringExtra("url").contains("/members/tasks/task31_32/income_details?token=" + token));
    }

    @Test
    public void anOpenidOfNullCountsAsUnboundWeChat() throws Exception {
        // the server keeps this openid as the text "null", which org.json reads like a JSON null
        JSONObject user = TestSupport.logIn("null");
        // The phone is bound first so the route gets past the phone step and reaches the wx check,
        // which must still treat this user as unbound even after a realname is sent.
        AccountSupport.bindPhone(user);
        get("members/task2/bind_wx?m_id=" + user.getString("m_id") + "&realname=Li");
        assertEquals(BindWxActivity.class.getName(), tap(open(), R.id.wx_layout).getComponent().getClassName());
    }

    @Test
    public void incomeDetailsAskForALoginFirst() {
        // Without logIn, income details lead to the login screen.
        assertEquals(LoginActivity.class.getName(), tap(open(), R.id.income_details_layout).getComponent().getClassName());
    }
}
