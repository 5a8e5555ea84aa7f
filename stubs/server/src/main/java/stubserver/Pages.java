/*
 * Replacement server (a stand-in, not the real service) for the app's web pages: article pages (with the
 * buttonListner calls the app's web views expect), the task centre, search home, about, share and earning
 * rules, red packet, withdrawal, Alipay binding and income pages. Plain HTML built from the request
 * (token -> user) and the state in Store.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class Pages {

    private final Store store;

    Pages(Store store) {
        this.store = store;
    }

    /** The page for the path, or null when there is none. */
    String page(String path, Map<String, String> q) {
        Store.User u = store.user(q);
        String[] parts = path.split("/");
        if (path.startsWith("/article/") && path.endsWith(".html")) {
            return article(path.substring("/article/".length(), path.length() - ".html".length()), null);
        }
        if (path.startsWith("/share/") && parts.length >= 3) {
            return article(parts[2], parts.length > 3 ? parts[3] : null);
        }
        switch (path) {
            case "/members/task/task_center": return taskCenter(u);
            case "/static/zhuanqian.html": return earningRules(u);
            case "/static/share_info.html": return shareInfo(u, Store.get(q, "from"));
            case "/search_view": return searchView();
            case "/members/static_page/about": return about();
            case "/members/tasks/task29": return redPacket(u);
            case "/members/tasks/task15/withdrawals": return withdrawals(u, q);
            case "/members/tasks/task15/bind_alipay_view": return bindAlipay(u, q);
            case "/members/tasks/task31_32/income_details": return income(u);
            default: return null;
        }
    }

    static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body
                + "<script>" + script + "</script></body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String button(String text, String js) {
        return "<button onclick=\"" + esc(js) + "\">" + esc(text) + "</button>";
    }

    private static String loginFirst(String title) {
        return page(title, "<p>请先登录</p>" + button("登录", "buttonListner.login()"), "");
    }

    /** An article; get_info carries every key the article screen reads; scroll_complete at the end of the page. */
    private String article(String cntId, String sharer) {
        JsonObject a = store.articles.get(cntId);
        if (a == null) {
            return null;
        }
        int read = a.get("read").getAsInt() + 1;
        a.addProperty("read", read);
        JsonObject active = store.data.getAsJsonObject("article_active");
        String[] thumbs = Store.thumbs(a).split(",");
        JsonObject info = Store.obj("cnt_type", Store.s(a, "type"), "cnt_title", Store.s(a, "title"),
                "cnt_author", Store.s(a, "author"), "cnt_comment", Store.s(a, "summary"), "cnt_thumb", thumbs[0],
                "read_count", String.valueOf(read), "read_total", store.reward("read_total"),
                "master_read_coin", String.valueOf(store.reward("master_read_coin")), "share_url", Store.API + "share/" + cntId,
                "show_active_state", active.get("show_active_state").getAsBoolean(), "active_image", Store.s(active, "active_image"),
                "w_p", active.get("w_p").getAsDouble(), "h_p", active.get("h_p").getAsDouble(), "active_url", Store.s(active, "active_url"));
        StringBuilder body = new StringBuilder("<p>" + esc(Store.s(a, "author")) + " · 阅读 " + read + "</p>");
        if (sharer != null) {
            body.append("<p>来自好友 ID ").append(esc(sharer)).append(" 的分享</p>");
        }
        for (String t : thumbs) {
            body.append("<img src=\"").append(esc(t)).append("\" width=\"100%\">");
        }
        body.append("<p>").append(esc(Store.s(a, "summary"))).append("</p><p id=\"sharer\"></p>");
        String script = "var info=" + Store.GSON.toJson(info).replace("</", "<\\/") + ";"
                + "function click_share(uid){document.getElementById('sharer').textContent='分享者 ID '+uid;}"
                + "function atEnd(){if(window.buttonListner&&window.innerHeight+window.scrollY>=document.body.scrollHeight-2)"
                + "buttonListner.scroll_complete(true);}"
                + "window.onload=function(){if(window.buttonListner)buttonListner.get_info(JSON.stringify(info));atEnd();};"
                + "window.onscroll=atEnd;";
        return page(Store.s(a, "title"), body.toString(), script);
    }

    private static int secondsToNextHour() {
        Calendar now = Calendar.getInstance();
        return 3600 - now.get(Calendar.MINUTE) * 60 - now.get(Calendar.SECOND);
    }

    private static String task(String name, String prize, boolean done, String js) {
        return "<li>" + esc(name) + " " + esc(prize) + " " + (done ? "已完成" : js == null ? "未完成" : button("去完成", js)) + "</li>";
    }

    /** The task tab: the user's coins, cash and today's tasks; hands the countdown and a tip to the app. */
    private String taskCenter(Store.User u) {
        String script = "window.onload=function(){if(!window.buttonListner)return;buttonListner.set_task_center_time(" + secondsToNextHour() + ");";
        if (u == null) {
            return page("任务中心", "<p>登录后做任务赚金币</p>" + button("登录", "buttonListner.login()")
                    + button("新人红包", "buttonListner.show_first_hongbao()"), script + "};");
        }
        int reads = store.readsToday(u).size();
        int total = store.reward("read_total");
        String rules = Store.API + "static/zhuanqian.html?token={0}";
        String body = "<p>" + esc(u.nickname) + " (ID " + esc(u.id) + ")</p><p>金币 " + u.coin + " · 余额 " + Store.money(u.cashCents) + "元</p><ul>"
                + task("绑定邀请码", "+" + store.reward("invite_coin") + "金币", u.invitedBy != null, "buttonListner.bindYqm()")
                + task("阅读文章 " + reads + "/" + total, "+" + store.reward("read_coin") + "金币/篇", reads >= total,
                        "buttonListner.skip('赚钱攻略','" + rules + "')")
                + task("首次分享文章", "+" + store.reward("first_share_coin") + "金币", u.firstShare, null)
                + task("每日分享", "+" + store.reward("daily_share_coin") + "金币", u.dailyShareDay.equals(Store.today()), null)
                + task("新人红包", Store.money(store.reward("hongbao_cents")) + "元", u.hongbao, "buttonListner.show_first_hongbao()")
                + "</ul>" + button("我的钱包", "buttonListner.skip('我的钱包','" + Store.API + "members/tasks/task31_32/income_details?token={0}')");
        String tip = reads < total ? "buttonListner.show_tishi('今日还可阅读" + (total - reads) + "篇文章领金币');" : "";
        return page("任务中心", body, script + tip + "};");
    }

    private String earningRules(Store.User u) {
        String body = "<ul><li>阅读文章：每篇 " + store.reward("read_coin") + " 金币，每天 " + store.reward("read_total") + " 篇</li>"
                + "<li>首次阅读：" + store.reward("first_read_coin") + " 金币</li>"
                + "<li>首次分享：" + store.reward("first_share_coin") + " 金币；每日分享：" + store.reward("daily_share_coin") + " 金币</li>"
                + "<li>好友阅读你分享的文章：" + store.reward("master_read_coin") + " 金币/次</li>"
                + "<li>邀请好友填写你的邀请码：" + store.reward("invite_coin") + " 金币</li></ul>";
        if (u == null) {
            return page("赚钱攻略", body + button("登录", "buttonListner.login()"), "");
        }
        String share = "buttonListner.share(true,'wx','邀请你一起读新闻','填写邀请码 " + u.id + " 领金币','" + Store.IMG + "ad/invite.png',"
                + "'" + Store.API + "static/share_info.html?from=" + u.id + "','" + Store.API + "members/tasks/share_ok?task=invite',true)";
        return page("赚钱攻略", body + "<p>你的邀请码：" + esc(u.id) + "</p>" + button("邀请好友", share), "");
    }

    private String shareInfo(Store.User u, String from) {
        String body = "<p>好友每阅读一次你分享的文章，你可获得 " + store.reward("master_read_coin") + " 金币。</p>";
        if (store.users.containsKey(from)) {
            body += "<p>好友 " + esc(store.users.get(from).nickname) + " 邀请你一起读新闻，填写邀请码 " + esc(from)
                    + " 可得 " + store.reward("invite_coin") + " 金币。</p>";
        }
        if (u != null) {
            body += "<p>你的邀请码：" + esc(u.id) + "</p>";
        }
        return page("分享收入说明", body, "");
    }

    /** Search home: the most read articles; a tap hands a same-host URL to the app. */
    private String searchView() {
        List<JsonObject> all = new ArrayList<>(store.articles.values());
        all.sort((a, b) -> b.get("read").getAsInt() - a.get("read").getAsInt());
        StringBuilder body = new StringBuilder("<ul>");
        for (int i = 0; i < all.size() && i < 8; i++) {
            String url = "http://api.newsreader.example/article/" + Store.s(all.get(i), "id") + ".html?token={0}";
            body.append("<li onclick=\"").append(esc("buttonListner.skip('" + url + "')")).append("\">")
                    .append(esc(Store.s(all.get(i), "title"))).append("</li>");
        }
        return page("热门搜索", body + "</ul>", "");
    }

    private String about() {
        return page("关于我们", "<p>读新闻，赚金币。</p><p>最新版本 " + esc(Store.s(store.update, "version_name")) + "</p><p>"
                + (store.data.getAsJsonArray("categories").size() - 1) + " 个频道，" + store.articles.size() + " 篇文章</p>", "");
    }

    /** The new-user red packet (the app takes it through task29/get_cash) and a share that earns cash. */
    private String redPacket(Store.User u) {
        String prize = Store.money(store.reward("hongbao_cents"));
        if (u == null) {
            return page("新人红包", "<p>新人红包 " + prize + " 元，登录后领取</p>" + button("登录领取", "buttonListner.login()"), "");
        }
        String share = "buttonListner.share(true,'wx','读新闻领红包','新人红包 " + prize + " 元','" + Store.IMG + "ad/hongbao.png',"
                + "'" + Store.API + "static/share_info.html?from=" + u.id + "','" + Store.API + "members/tasks/share_ok?task=hongbao',true)";
        String state = u.hongbao ? "已领取新人红包 " + prize + " 元" : "新人红包 " + prize + " 元待领取";
        return page("新人红包", "<p>" + state + "，余额 " + Store.money(u.cashCents) + " 元</p>" + button("分享红包", share), "");
    }

    /** Withdrawal to WeChat (type=wx) or Alipay (type=ali): the account it goes to and the balance. */
    private String withdrawals(Store.User u, Map<String, String> q) {
        if (u == null) {
            return loginFirst("提现");
        }
        boolean wx = !"ali".equals(q.get("type"));
        String account = wx ? u.realname : u.aliRealname + " " + u.aliAccount;
        if (account.trim().isEmpty()) {
            return page("提现", "<p>请先绑定" + (wx ? "微信" : "支付宝") + "账号</p>", "");
        }
        return page("提现", "<p>到账账户：" + esc(account) + "</p><p>余额 " + Store.money(u.cashCents) + " 元</p>", "");
    }

    private String bindAlipay(Store.User u, Map<String, String> q) {
        if (u == null) {
            return loginFirst("绑定支付宝");
        }
        String name = Store.get(q, "realname").trim();
        String account = Store.get(q, "account").trim();
        String message = "";
        if (!name.isEmpty() && !account.isEmpty()) {
            u.aliRealname = name;
            u.aliAccount = account;
            message = "<p>绑定成功</p>";
        }
        return page("绑定支付宝", message + "<form action=\"bind_alipay_view\"><input type=\"hidden\" name=\"token\" value=\""
                + esc(Store.get(q, "token")) + "\"><p>姓名 <input name=\"realname\" value=\"" + esc(u.aliRealname) + "\"></p>"
                + "<p>账号 <input name=\"account\" value=\"" + esc(u.aliAccount) + "\"></p><button>绑定</button></form>", "");
    }

    /** The user's rewards and withdrawals, newest first, with the balance handed to the app's withdrawal screen. */
    private String income(Store.User u) {
        if (u == null) {
            return loginFirst("收入明细");
        }
        StringBuilder body = new StringBuilder("<p>金币 " + u.coin + " · 余额 " + Store.money(u.cashCents) + " 元</p>"
                + button("提现", "buttonListner.withdrawals('" + Store.money(u.cashCents) + "')") + "<ul>");
        for (int i = u.income.size() - 1; i >= 0; i--) {
            body.append("<li>").append(esc(u.income.get(i))).append("</li>");
        }
        return page("收入明细", body + (u.income.isEmpty() ? "<li>暂无记录</li>" : "") + "</ul>", "");
    }
}
