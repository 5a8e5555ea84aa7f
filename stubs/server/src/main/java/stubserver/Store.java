/*
 * Replacement server (a stand-in, not the real service) for the app's API hosts: its data and state, and
 * the JSON endpoints (feed, board, search, comments, SMS, login, users, favourites, invite codes, rewards).
 * Data comes from stubserver/data.json; users, tokens, comments, likes and rewards change in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Store {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String API = "http://api.newsapp.example/";
    static final String IMG = "http://img.newsapp.example/";
    private static final int PAGE = 10;
    private static final int BOARD_PAGE = 12;

    static class User {
        String id, nickname, icon, gender, openid, logintype, phone = "", invitedBy, dailyShareDay = "";
        String realname = "", aliRealname = "", aliAccount = "";
        int coin, cashCents, hotId;
        boolean firstRead, firstShare, hongbao;
        final Map<String, String> lastpages = new LinkedHashMap<>();
        final Map<String, Set<String>> reads = new HashMap<>();
        final Set<String> pushReads = new HashSet<>();
        final Set<String> sharesOk = new HashSet<>();
        final List<String[]> favourites = new ArrayList<>();
        final List<String> income = new ArrayList<>();
    }

    static class Comment {
        int id, parent, baseLikes;
        String cntId, mId, nick, icon, text;
        long time;
        final Set<String> likers = new HashSet<>();
    }

    final JsonObject data;
    final JsonObject configs;
    final JsonObject update;
    final Map<String, JsonObject> articles = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Random random = new Random();
    private int nextUserId = 1;
    private int nextFid = 1;

    Store() {
        Reader reader = new InputStreamReader(Store.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8);
        data = JsonParser.parseReader(reader).getAsJsonObject();
        configs = data.getAsJsonObject("configs");
        update = data.getAsJsonObject("update");
        for (JsonElement e : data.getAsJsonArray("articles")) {
            articles.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            nextUserId = Math.max(nextUserId, toInt(s(o, "m_id"), 0) + 1);
            User u = newUser(s(o, "m_id"), s(o, "logintype"), s(o, "m_openid"), s(o, "m_nickname"), "", s(o, "m_gender"));
            u.phone = s(o, "m_phone");
            u.coin = o.get("coin").getAsInt();
            u.cashCents = o.get("cash_cents").getAsInt();
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            User author = users.get(s(o, "m_id"));
            addComment(s(o, "cnt_id"), author, author.nickname, author.icon, s(o, "text"),
                    now - o.get("ago").getAsLong() * 60000, o.get("parent").getAsInt()).baseLikes = o.get("likes").getAsInt();
        }
    }

    /** The reply of a JSON endpoint, or null when the path is not one. */
    JsonElement api(String path, Map<String, String> q) {
        switch (path) {
            case "/api/articlefeed/rmdlist": return feed(q);
            case "/api/articleboard/get_hot24list": return board(q);
            case "/api/search": return search(q);
            case "/api/comment/hot": return hotComments(q);
            case "/api/comment/list": return newestComments(q);
            case "/api/comment/zan": return like(q);
            case "/api/comment": return postComment(q);
            case "/members/sms/send": return sendSms(q);
            case "/members/login/loginreg": return login(q);
            case "/members/login/bind_phone": return bindPhone(q);
            case "/members/task2/bind_wx": return bindWx(q);
            case "/members/action/get_user_info": return userInfo(q);
            case "/members/action/get_favlist": return favourites(q);
            case "/members/tasks/task3/set_invitcode": return inviteCode(q);
            case "/members/tasks/task7/finish": return firstRead(q);
            case "/members/tasks/task9/read_article_task": return readArticle(q);
            case "/members/tasks/task8/finish": return firstShare(q);
            case "/members/tasks/task14": return dailyShare(q);
            case "/members/tasks/task29/get_cash": return getCash(q);
            case "/members/tasks/share_ok": return shareOk(q);
            default: return null;
        }
    }

    // ---- articles, feed, board, search

    JsonObject indexTabs() {
        return obj("typelist", data.get("categories"));
    }

    JsonObject updateInfo() {
        String version = s(update, "version_name");
        return obj("version_name", version, "message", "发现新版本 " + version + "：" + s(update, "notes"), "apk_url", s(update, "apk_url"));
    }

    static String thumbs(JsonObject a) {
        StringBuilder urls = new StringBuilder();
        for (int k = 1; k <= a.get("imgs").getAsInt(); k++) {
            urls.append(k > 1 ? "," : "").append(IMG).append("thumb/").append(s(a, "id")).append('_').append(k).append(".png");
        }
        return urls.toString();
    }

    static JsonObject item(JsonObject a) {
        return obj("cnt_id", s(a, "id"), "cnt_type", s(a, "type"), "cnt_thumb", thumbs(a), "cnt_title", s(a, "title"),
                "cnt_author", s(a, "author"), "url", API + "article/" + s(a, "id") + ".html");
    }

    /** One page of 10 taken in turn from each requested type, starting at each type's cursor (1-based position). */
    private JsonObject feed(Map<String, String> q) {
        String[] types = get(q, "typeids").split(",", -1);
        String[] cursors = get(q, "lastids").split(",", -1);
        int hotId = toInt(q.get("hot_id"), 0);
        int[] next = new int[types.length];
        List<List<JsonObject>> lists = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            next[i] = Math.max(1, toInt(i < cursors.length ? cursors[i] : null, 1));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : articles.values()) {
                if (s(a, "type").equals(types[i])) {
                    list.add(a);
                }
            }
            lists.add(list);
        }
        JsonArray datalist = new JsonArray();
        JsonArray readcount = new JsonArray();
        boolean more = true;
        while (more && datalist.size() < PAGE) {
            more = false;
            for (int i = 0; i < types.length && datalist.size() < PAGE; i++) {
                if (next[i] <= lists.get(i).size()) {
                    JsonObject a = lists.get(i).get(next[i]++ - 1);
                    datalist.add(item(a));
                    readcount.add(s(a, "read"));
                    hotId = Math.max(hotId, toInt(s(a, "id"), 0));
                    more = true;
                }
            }
        }
        User u = users.get(get(q, "m_id"));
        JsonArray lastids = new JsonArray();
        for (int i = 0; i < types.length; i++) {
            lastids.add(String.valueOf(next[i]));
            if (u != null && !types[i].isEmpty()) {
                u.lastpages.put(types[i], String.valueOf(next[i]));
            }
        }
        if (u != null) {
            u.hotId = hotId;
        }
        JsonArray ads = types.length > 1 ? data.getAsJsonArray("ads") : new JsonArray();
        return obj("hot_id", hotId, "lastids", lastids, "adlist", ads, "datalist", datalist, "readcount", readcount);
    }

    /** Board entries after lasthid for the cnt_type (0 national, default; 1 local) and, when given, the hot_type. */
    private JsonObject board(Map<String, String> q) {
        int last = toInt(q.get("lasthid"), 0);
        String cntType = get(q, "cnt_type").isEmpty() ? "0" : get(q, "cnt_type");
        String hotType = get(q, "hot_type");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("board")) {
            JsonObject b = e.getAsJsonObject();
            if (list.size() < BOARD_PAGE && b.get("hot_id").getAsInt() > last && s(b, "cnt_type").equals(cntType)
                    && (hotType.isEmpty() || s(b, "hot_type").equals(hotType))) {
                JsonObject row = item(articles.get(s(b, "cnt_id")));
                row.addProperty("hot_id", s(b, "hot_id"));
                list.add(row);
            }
        }
        return obj("data", list);
    }

    /** Newest first, every word of the keywords in the title, author or summary; pages of 10 from page 1. */
    private JsonObject search(Map<String, String> q) {
        String[] words = get(q, "keywords").trim().toLowerCase().split("\\s+");
        int skip = (Math.max(1, toInt(q.get("page"), 1)) - 1) * PAGE;
        List<JsonObject> all = new ArrayList<>(articles.values());
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && list.size() < PAGE && !words[0].isEmpty(); i--) {
            JsonObject a = all.get(i);
            String text = (s(a, "title") + " " + s(a, "author") + " " + s(a, "summary")).toLowerCase();
            boolean match = true;
            for (String w : words) {
                match &= text.contains(w);
            }
            if (match && skip-- <= 0) {
                list.add(item(a));
            }
        }
        return obj("data", obj("datalist", list));
    }

    // ---- comments

    private Comment addComment(String cntId, User author, String nick, String icon, String text, long time, int parent) {
        Comment c = new Comment();
        c.id = comments.size() + 1;
        c.cntId = cntId;
        c.mId = author.id;
        c.nick = nick;
        c.icon = icon;
        c.text = text;
        c.time = time;
        c.parent = parent;
        comments.add(c);
        return c;
    }

    private Comment comment(int id) {
        return id >= 1 && id <= comments.size() ? comments.get(id - 1) : null;
    }

    /** Top-level comments of the article, newest first. */
    private List<Comment> topLevel(String cntId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.parent == 0 && c.cntId.equals(cntId)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    private static int likes(Comment c) {
        return c.baseLikes + c.likers.size();
    }

    private JsonObject commentJson(Comment c, User viewer) {
        JsonArray child = new JsonArray();
        for (Comment r : comments) {
            if (r.parent == c.id) {
                child.add(obj("comm_id", String.valueOf(r.id), "m_id", r.mId, "nick_name", r.nick, "comm_cont", r.text,
                        "comm_time", String.valueOf(r.time), "m_icon", r.icon));
            }
        }
        return obj("comm_id", String.valueOf(c.id), "m_id", c.mId, "nick_name", c.nick, "comm_cont", c.text,
                "comm_time", String.valueOf(c.time), "liked", String.valueOf(likes(c)), "m_icon", c.icon,
                "zan", viewer != null && c.likers.contains(viewer.id), "child", child);
    }

    /** The 10 most liked top-level comments (at least one like). */
    private JsonObject hotComments(Map<String, String> q) {
        List<Comment> list = topLevel(get(q, "article_id"));
        list.removeIf(c -> likes(c) == 0);
        list.sort((a, b) -> likes(b) - likes(a));
        JsonArray rows = new JsonArray();
        for (int i = 0; i < list.size() && i < PAGE; i++) {
            rows.add(commentJson(list.get(i), user(q)));
        }
        return obj("data", rows);
    }

    private JsonObject newestComments(Map<String, String> q) {
        List<Comment> list = topLevel(get(q, "article_id"));
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, toInt(q.get("page"), 0)) * PAGE; i < list.size() && rows.size() < PAGE; i++) {
            rows.add(commentJson(list.get(i), user(q)));
        }
        return obj("data", obj("data_list", rows));
    }

    private JsonObject like(Map<String, String> q) {
        User u = user(q);
        Comment c = comment(toInt(q.get("comm_id"), 0));
        if (u == null) {
            return notLoggedIn();
        }
        if (c == null || !c.cntId.equals(get(q, "article_id"))) {
            return code("404", "评论不存在");
        }
        if ("1".equals(q.get("type")) ? !c.likers.add(u.id) : !c.likers.remove(u.id)) {
            return code("201", "1".equals(q.get("type")) ? "已经赞过了" : "还没有赞过");
        }
        return obj("code", "200");
    }

    /** A top-level comment (parent_id 0) or a reply; a reply to a reply joins the top-level comment. */
    private JsonObject postComment(Map<String, String> q) {
        User u = user(q);
        String cntId = get(q, "article_id");
        String text = get(q, "content").trim();
        if (u == null) {
            return notLoggedIn();
        }
        if (!articles.containsKey(cntId)) {
            return code("404", "文章不存在");
        }
        if (text.isEmpty()) {
            return code("400", "评论内容不能为空");
        }
        int parent = toInt(q.get("parent_id"), 0);
        Comment p = comment(parent);
        if (parent != 0 && (p == null || !p.cntId.equals(cntId))) {
            return code("404", "评论不存在");
        }
        if (p != null && p.parent != 0) {
            parent = p.parent;
        }
        String nick = get(q, "nick_name").isEmpty() ? u.nickname : get(q, "nick_name");
        String icon = get(q, "m_icon").isEmpty() ? u.icon : get(q, "m_icon");
        Comment c = addComment(cntId, u, nick, icon, text, toLong(q.get("time"), System.currentTimeMillis()), parent);
        return obj("code", "200", "data", obj("comm_id", String.valueOf(c.id)));
    }

    // ---- users

    User user(Map<String, String> q) {
        String id = tokens.get(get(q, "token"));
        return id == null ? null : users.get(id);
    }

    private User newUser(String id, String logintype, String openid, String nickname, String icon, String gender) {
        User u = new User();
        u.id = id;
        u.logintype = logintype;
        u.openid = openid;
        u.nickname = nickname;
        u.icon = icon.isEmpty() ? IMG + "avatar/" + id + ".png" : icon;
        u.gender = gender;
        for (JsonElement e : data.getAsJsonArray("new_user_favourites")) {
            u.favourites.add(new String[]{String.valueOf(nextFid++), e.getAsString()});
        }
        users.put(id, u);
        return u;
    }

    private User findUser(String field, String value, String logintype) {
        for (User u : users.values()) {
            String v = field.equals("phone") ? u.phone : u.openid;
            if (!value.isEmpty() && v.equals(value) && (logintype == null || logintype.equals(u.logintype))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject sendSms(Map<String, String> q) {
        String phone = get(q, "phone");
        if (!phone.matches("1\\d{10}")) {
            return code("400", "请输入正确的手机号");
        }
        String sms = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, sms);
        System.out.println("[stub server] SMS to " + phone + ": 验证码 " + sms);
        return obj("code", "200");
    }

    private boolean smsOk(String phone, String sms) {
        return !sms.isEmpty() && sms.equals(smsCodes.get(phone));
    }

    /** logintype 1 (phone + SMS code), 2 (WeChat) or 3 (QQ): finds or creates the user and issues a token. */
    private JsonObject login(Map<String, String> q) {
        String type = get(q, "logintype");
        User u;
        if (type.equals("1")) {
            String phone = get(q, "phone");
            if (!smsOk(phone, get(q, "sm_code"))) {
                return code("400", "验证码错误");
            }
            u = findUser("phone", phone, null);
            if (u == null) {
                u = newUser(String.valueOf(nextUserId++), "1", "", "手机用户" + phone.substring(phone.length() - 4), "", "0");
                u.phone = phone;
            }
        } else if (type.equals("2") || type.equals("3")) {
            String openid = get(q, "m_openid");
            if (openid.isEmpty()) {
                return code("400", "缺少第三方账号");
            }
            u = findUser("openid", openid, type);
            if (u == null) {
                u = newUser(String.valueOf(nextUserId++), type, openid, "", "", "");
            }
            u.nickname = get(q, "m_nickname").isEmpty() ? (u.nickname.isEmpty() ? "新用户" + u.id : u.nickname) : get(q, "m_nickname");
            u.icon = get(q, "m_icon").isEmpty() ? u.icon : get(q, "m_icon");
            u.gender = get(q, "m_gender").isEmpty() ? u.gender : get(q, "m_gender");
            if ("true".equals(q.get("cash"))) {
                hongbao(u);
            }
        } else {
            return code("400", "不支持的登录方式");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        JsonArray lastpages = new JsonArray();
        lastpages.add(obj("id", "hot_id", "page", u.hotId));
        for (Map.Entry<String, String> e : u.lastpages.entrySet()) {
            lastpages.add(obj("id", e.getKey(), "page", e.getValue()));
        }
        return ok("m_id", u.id, "m_icon", u.icon, "m_nickname", u.nickname, "m_gender", u.gender, "m_openid", u.openid,
                "m_token", token, "m_phone", u.phone, "cash", String.valueOf(u.hongbao),
                "yqm", String.valueOf(u.invitedBy == null), "lastpages", lastpages);
    }

    private JsonObject bindPhone(Map<String, String> q) {
        User u = findUser("openid", get(q, "m_openid"), null);
        String phone = get(q, "m_phone");
        User other = findUser("phone", phone, null);
        if (u == null) {
            return code("404", "用户不存在");
        }
        if (!smsOk(phone, get(q, "sm_code"))) {
            return code("400", "验证码错误");
        }
        if (other != null && other != u) {
            return code("409", "该手机号已绑定其他账号");
        }
        u.phone = phone;
        return obj("code", "200");
    }

    /** Records the real name for WeChat withdrawals; a user who has no WeChat identity yet gets one. */
    private JsonObject bindWx(Map<String, String> q) {
        User u = users.get(get(q, "m_id"));
        if (u == null) {
            return code("404", "用户不存在");
        }
        if (get(q, "realname").trim().isEmpty()) {
            return code("400", "请输入真实姓名");
        }
        u.realname = get(q, "realname").trim();
        if (u.openid.isEmpty()) {
            u.openid = "wx-" + u.id;
        }
        return obj("code", "200");
    }

    private User owner(Map<String, String> q, String idKey) {
        User u = user(q);
        return u != null && u.id.equals(get(q, idKey)) ? u : null;
    }

    private JsonObject userInfo(Map<String, String> q) {
        User u = owner(q, "m_id");
        if (u == null) {
            return notLoggedIn();
        }
        return ok("m_id", u.id, "m_icon", u.icon, "m_nickname", u.nickname, "m_gender", u.gender, "m_openid", u.openid,
                "m_phone", u.phone, "m_realname", u.realname, "m_ali_realname", u.aliRealname,
                "m_ali_payee_account", u.aliAccount);
    }

    /** Newest favourite first, 10 a page, after the fid given (none: from the newest). */
    private JsonObject favourites(Map<String, String> q) {
        User u = owner(q, "mid");
        JsonArray rows = new JsonArray();
        if (u == null) {
            JsonObject reply = notLoggedIn();
            reply.add("data", rows);
            return reply;
        }
        int before = toInt(q.get("fid"), Integer.MAX_VALUE);
        for (int i = u.favourites.size() - 1; i >= 0 && rows.size() < PAGE; i--) {
            String[] fav = u.favourites.get(i);
            if (Integer.parseInt(fav[0]) < before) {
                JsonObject row = item(articles.get(fav[1]));
                row.addProperty("fid", fav[0]);
                rows.add(row);
            }
        }
        return obj("data", rows);
    }

    /** Another user's id binds once and earns coins; the own id or an unknown id is refused. */
    private JsonObject inviteCode(Map<String, String> q) {
        User u = user(q);
        String code = get(q, "code").trim();
        if (u == null) {
            return notLoggedIn();
        }
        if (u.invitedBy != null) {
            return code("202", "您已经绑定过邀请码了");
        }
        if (code.equals(u.id)) {
            return code("201", "不能填写自己的邀请码");
        }
        if (!users.containsKey(code)) {
            return code("404", "邀请码不存在");
        }
        u.invitedBy = code;
        return ok("coin", String.valueOf(credit(u, reward("invite_coin"), "绑定邀请码")));
    }

    // ---- rewards

    static String today() {
        return LocalDate.now().toString();
    }

    int reward(String name) {
        return data.getAsJsonObject("rewards").get(name).getAsInt();
    }

    private int credit(User u, int coins, String what) {
        u.coin += coins;
        u.income.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + " " + what + " +" + coins + "金币");
        return coins;
    }

    void cash(User u, int cents, String what) {
        u.cashCents += cents;
        u.income.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + " " + what + " +" + money(cents) + "元");
    }

    static String money(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    /** Articles rewarded today (normal reads; push reads are kept apart and not capped). */
    Set<String> readsToday(User u) {
        Set<String> set = u.reads.get(today());
        if (set == null) {
            set = new HashSet<>();
            u.reads.put(today(), set);
        }
        return set;
    }

    private JsonObject firstRead(Map<String, String> q) {
        User u = user(q);
        String cntId = get(q, "cnt_id");
        if (u == null) {
            return notLoggedIn();
        }
        if (!articles.containsKey(cntId)) {
            return code("404", "文章不存在");
        }
        Set<String> today = readsToday(u);
        if (u.firstRead) {
            return obj("code", "202", "data", obj("read_num", String.valueOf(today.size())));
        }
        u.firstRead = true;
        today.add(cntId);
        int coin = credit(u, reward("first_read_coin"), "首次阅读文章");
        return ok("read_num", String.valueOf(today.size()), "coin", String.valueOf(coin));
    }

    /** type 1: once per article a day, at most read_total a day (then 202); type 2 (push): once per article a day. */
    private JsonObject readArticle(Map<String, String> q) {
        User u = owner(q, "m_id");
        String cntId = get(q, "cnt_id");
        if (u == null) {
            return notLoggedIn();
        }
        if (!articles.containsKey(cntId)) {
            return code("404", "文章不存在");
        }
        Set<String> today = readsToday(u);
        int total = reward("read_total");
        boolean push = "2".equals(q.get("type"));
        if (push ? !u.pushReads.add(today() + ":" + cntId) : today.contains(cntId) || today.size() >= total) {
            return obj("code", "202", "data", obj("read_num", String.valueOf(Math.min(today.size(), total))));
        }
        if (!push) {
            today.add(cntId);
        }
        int coin = credit(u, reward("read_coin"), push ? "阅读推送文章" : "阅读文章");
        return ok("read_num", String.valueOf(today.size()), "coin", String.valueOf(coin));
    }

    private JsonObject firstShare(Map<String, String> q) {
        User u = user(q);
        if (u == null) {
            return notLoggedIn();
        }
        if (u.firstShare) {
            return obj("code", "202");
        }
        u.firstShare = true;
        return ok("coin", String.valueOf(credit(u, reward("first_share_coin"), "首次分享文章")));
    }

    private JsonObject dailyShare(Map<String, String> q) {
        User u = user(q);
        if (u == null) {
            return notLoggedIn();
        }
        if (u.dailyShareDay.equals(today())) {
            return code("202", "今日已分享");
        }
        u.dailyShareDay = today();
        return ok("coin", String.valueOf(credit(u, reward("daily_share_coin"), "每日分享")));
    }

    private JsonObject getCash(Map<String, String> q) {
        User u = user(q);
        return u == null ? notLoggedIn() : hongbao(u);
    }

    /** The new-user red packet, once per user. */
    JsonObject hongbao(User u) {
        if (u.hongbao) {
            return code("202", "新人红包已领取");
        }
        u.hongbao = true;
        cash(u, reward("hongbao_cents"), "新人红包");
        return ok("cash", money(reward("hongbao_cents")));
    }

    /** The reply to a page's share_ok_url: the reward of the share it names (data file "shares"), once a day each. */
    private JsonObject shareOk(Map<String, String> q) {
        User u = user(q);
        JsonObject share = data.getAsJsonObject("shares").getAsJsonObject(get(q, "task"));
        if (u == null) {
            return notLoggedIn();
        }
        if (share == null) {
            return code("404", "分享不存在");
        }
        if (!u.sharesOk.add(get(q, "task") + "@" + today())) {
            return code("202", "今日分享奖励已领取");
        }
        int amount = share.get("amount").getAsInt();
        String title = s(share, "title");
        boolean gold = s(share, "kind").equals("gold");
        if (gold) {
            credit(u, amount, title);
        } else {
            cash(u, amount, title);
        }
        return obj("code", "200", "data", obj("type", gold ? 0 : 1, "num", gold ? String.valueOf(amount) : money(amount),
                "message", title, "bool", share.get("close").getAsBoolean()));
    }

    // ---- helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? "" : v.toString());
            }
        }
        return o;
    }

    private static JsonObject ok(Object... data) {
        return obj("code", "200", "data", obj(data));
    }

    private static JsonObject code(String code, String message) {
        return obj("code", code, "message", message);
    }

    private static JsonObject notLoggedIn() {
        return code("401", "请先登录");
    }

    static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    static String get(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static long toLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
