/*
 * Stand-in for the platform's HTTP server, used by the tests and by the start command.
 * The real server cannot be had; this one answers the paths the SDK's login, registration and
 * password-recovery jobs use, on loopback, and keeps its state in memory.
 */
package com.weldania.smsdk.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/**
 * Plain stand-in for the platform's HTTP server on http://127.0.0.1:18650.
 *
 * <p>The app's assets/appConfig.properties points its bases here: /base (baseUrl), /user
 * (userCenterUrl), /pay (payUrl), /two (baseUrlTwo), /qiyu (customerServiceUrl). A request is
 * routed by the path after its first segment (the base), e.g. POST /user/login_register/login
 * routes as /login_register/login; the user-center call "/user/auto_login" arrives as
 * /user/user/auto_login and routes as /user/auto_login. No path is yet served under two bases; when
 * one is, its case checks the base. Form fields come from FormBody bodies; the "sign" field is not
 * checked. The session header is JWT-Encoding.
 *
 * <p>Tests: {@code StandInServer s = StandInServer.start(); s.reset(); ...; s.stop();}. The start
 * command runs {@link #main(String[])}.
 */
public final class StandInServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = Integer.getInteger("standin.port", 18650);
    public static final String ROOT = "http://" + HOST + ":" + PORT;

    private static StandInServer running;
    /** When the last answer went out (System.currentTimeMillis). */
    private volatile long lastAnswered;

    private static final Pattern USERNAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{3,15}$");
    private static final Pattern PHONE = Pattern.compile("^[0-9]{5,15}$");
    private static final int SMALL_ACCOUNT_LIMIT = 10;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor;

    // ---- state (guarded by this) ----
    final Map<String, Member> membersByMid = new LinkedHashMap<String, Member>();
    private final Map<String, String> midByUsername = new HashMap<String, String>();
    final Map<String, String> midByPhone = new HashMap<String, String>();
    /** key mid|gid */
    private final Map<String, List<SmallAccount>> smallAccounts = new HashMap<String, List<SmallAccount>>();
    /** key phone|codetype */
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<Map<String, String>> durationReports = new ArrayList<Map<String, String>>();
    private final Map<String, String> lastSmsByPhone = new HashMap<String, String>();
    final Map<String, String> jwtToMid = new HashMap<String, String>();
    private final Set<String> revokedJwts = new HashSet<String>();
    private final Map<String, String> tokenkeyToGuid = new HashMap<String, String>();
    private final Map<String, String> gidByAppkey = new HashMap<String, String>();
    private final Set<String> paidOnly = new HashSet<String>();
    /** subject|password pairs already warned as weak; the same pair sent again is accepted. */
    private final Set<String> weakWarned = new HashSet<String>();
    private final List<Received> received = new ArrayList<Received>();
    /** The paths of later jobs, each group in a class of its own (see Routes.all). */
    private final List<Routes> extensions = Routes.all(this);
    private int nextMid;
    private int nextGuid;
    private int nextGid;
    private String lastJwt;
    private String lastTokenkey;

    // ---- gates, all off by default ----
    private boolean trustDeviceCheck;
    private boolean showPrivacy;
    private boolean needBindPhone;
    private boolean needRealName;
    private boolean realNameTipAtChoose;
    private boolean gameNotices;
    private boolean kaifu;
    private boolean loginOverLimit;
    private boolean needSetPwd;
    private String userIm = "-1";
    private String underageTip;
    private String limitTimeTip;
    private boolean passwordComplexityCheck;

    /** One request as received: base ("user"), full path, routed path, form fields, JWT header. */
    public static final class Received {
        public final String method;
        public final String base;
        public final String path;
        public final String rest;
        public final Map<String, String> form;
        public final String jwt;

        Received(String method, String base, String path, String rest, Map<String, String> form, String jwt) {
            this.method = method;
            this.base = base;
            this.path = path;
            this.rest = rest;
            this.form = Collections.unmodifiableMap(form);
            this.jwt = jwt;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + form;
        }
    }

    static final class Member {
        String mid;
        String username;
        String phone = "";
        String area = "";
        String password;
        String regtype;
        boolean trusted;
        boolean pwdSet;
        /** The balance: checkout pay (PayRoutes) and wallet (WalletRoutes) */
        BigDecimal virtualMoney = BigDecimal.ZERO;
        /** The pay password, null while none is set */
        String payPassword;
        /** gid|ident_type confirmed through /util/cancel_cache */
        final Set<String> agreements = new HashSet<String>();
        /** day|notice id hidden through is_hidden_game_notice_today */
        final Set<String> hiddenNotices = new HashSet<String>();
    }

    static final class SmallAccount {
        String guid;
        String name;
        String mid;
        String gid;
        String appkey;
        boolean lastLogon;
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        clearState();
    }

    // =====================================================================================
    // Test-facing API
    // =====================================================================================

    /** Starts the server on 127.0.0.1:18650, or returns the one already running. */
    public static synchronized StandInServer start() {
        if (running != null) {
            return running;
        }
        try {
            StandInServer server = new StandInServer();
            server.http.start();
            running = server;
            log("listening on " + ROOT);
            return server;
        } catch (BindException e) {
            throw new IllegalStateException("port " + PORT + " is in use (another stand-in running?)", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops this server; state is dropped with it. */
    public void stop() {
        synchronized (StandInServer.class) {
            http.stop(0);
            executor.shutdownNow();
            if (running == this) {
                running = null;
            }
            log("stopped");
        }
    }

    /** Milliseconds since the last answer went out. */
    public long quietMillis() {
        return System.currentTimeMillis() - lastAnswered;
    }

    /** Clears all accounts, codes, sessions, recorded requests, and turns every gate off. */
    public synchronized void reset() {
        clearState();
    }

    /** The last SMS code "sent" to this phone ("0912345678" or "886-0912345678"), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSmsByPhone.get(normalizePhone(phone));
    }

    /** The live SMS code for this phone and codetype (e.g. phone_reg, findpass), or null. */
    public synchronized String lastSmsCode(String phone, String codetype) {
        return smsCodes.get(normalizePhone(phone) + "|" + codetype);
    }

    /** Marks a game (by appkey, the user_from field) paid-only: its logins answer errorno -2. */
    public synchronized void setPaidOnly(String appkey, boolean paid) {
        if (paid) {
            paidOnly.add(appkey);
        } else {
            paidOnly.remove(appkey);
        }
    }

    /** Registers a username account. */
    public synchronized void registerUser(String username, String password) {
        if (findMember(username) != null) {
            throw new IllegalArgumentException("already registered: " + username);
        }
        newMember(username, "", "", password, "1");
    }

    /** Registers a phone account ("0912345678" or "886-0912345678"; area 886 when none). */
    public synchronized void registerPhone(String phone, String password) {
        String number = normalizePhone(phone);
        if (midByPhone.containsKey(number)) {
            throw new IllegalArgumentException("already registered: " + phone);
        }
        String area = areaOf(phone);
        newMember(generateUsername(), number, area.isEmpty() ? "886" : area, password, "2");
    }

    /** The mid of an account (username or phone), or null. */
    public synchronized String midOf(String account) {
        Member m = findMember(account);
        return m == null ? null : m.mid;
    }

    /** Names of an account's small accounts in one game (by appkey). */
    public synchronized List<String> smallAccountNames(String account, String appkey) {
        List<String> names = new ArrayList<String>();
        Member m = findMember(account);
        if (m != null) {
            List<SmallAccount> list = smallAccounts.get(m.mid + "|" + gidOf(appkey));
            if (list != null) {
                for (SmallAccount sa : list) {
                    names.add(sa.name);
                }
            }
        }
        return names;
    }

    /** How many requests arrived for a path, full ("/user/login_register/login") or routed ("/login_register/login"). */
    public synchronized int requestCount(String path) {
        int n = 0;
        for (Received r : received) {
            if (matches(r, path)) {
                n++;
            }
        }
        return n;
    }

    /** The form fields of the last request for a path (full or routed), or null. */
    public synchronized Map<String, String> lastForm(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (matches(received.get(i), path)) {
                return received.get(i).form;
            }
        }
        return null;
    }

    /** The play-time reports accepted since start or reset, oldest first. */
    public synchronized List<Map<String, String>> durationReports() {
        return new ArrayList<Map<String, String>>(durationReports);
    }

    /** Every request received since start or reset, oldest first. */
    public synchronized List<Received> requests() {
        return new ArrayList<Received>(received);
    }

    /** The last JWT issued (login, registration, password reset, binding). */
    public synchronized String lastJwt() {
        return lastJwt;
    }

    /** The last tokenkey issued (login or small-account choice). */
    public synchronized String lastTokenkey() {
        return lastTokenkey;
    }

    /** Ends every issued session: a later /user/auto_login with one of them answers -8001. */
    public synchronized void expireSessions() {
        revokedJwts.addAll(jwtToMid.keySet());
        jwtToMid.clear();
    }

    /** Login asks for the trusted-device SMS check (is_need_chk_code "1") until set_trust_dev succeeds. */
    public synchronized void setTrustDeviceCheck(boolean on) {
        trustDeviceCheck = on;
    }

    /** smallaccount_choose asks for the privacy agreement (is_show_privacy "1") until it is confirmed per game. */
    public synchronized void setShowPrivacy(boolean on) {
        showPrivacy = on;
    }

    /** Login of an account without a phone answers is_need_bind_phone "1" (bind page); else "0". */
    public synchronized void setNeedBindPhone(boolean on) {
        needBindPhone = on;
    }

    /** Login answers is_need_real "1" with member_data.is_real_user "-1" (real-name page). */
    public synchronized void setNeedRealName(boolean on) {
        needRealName = on;
    }

    /** smallaccount_choose answers is_need_real "1" (real-name dialog). */
    public synchronized void setRealNameTipAtChoose(boolean on) {
        realNameTipAtChoose = on;
    }

    /** Login carries an under-age tip (is_show_underage_tip "1") until UnderAgeLimit is confirmed; null = off. */
    public synchronized void setUnderageTip(String tip) {
        underageTip = tip;
    }

    /** Login carries the anti-addiction tip (is_show_limit_time_tip "1"); null = off. */
    public synchronized void setLimitTimeTip(String tip) {
        limitTimeTip = tip;
    }

    /** Login carries one game notice (game_notice_info) unless hidden for today. */
    public synchronized void setGameNotices(boolean on) {
        gameNotices = on;
    }

    /** Login answers need_jump_im "1" with the server-opening notice (KaifuDialog). */
    public synchronized void setKaifu(boolean on) {
        kaifu = on;
    }

    /** Login answers errorno -3 (over limit). */
    public synchronized void setLoginOverLimit(boolean on) {
        loginOverLimit = on;
    }

    /** Login answers is_need_set_pwd "1" until the member sets one through /member/set_pwd_v1. */
    public synchronized void setNeedSetPwd(boolean on) {
        needSetPwd = on;
    }

    /** is_user_im in the login and customer-info answers: "-1" (default) single-player, "1"/"2" group chat. */
    public synchronized void setUserIm(String value) {
        userIm = value;
    }

    /**
     * On by default: a password of only digits or only letters is refused once with errorno -1,
     * tips_type 4; the same password sent again for the same account is accepted.
     */
    public synchronized void setPasswordComplexityCheck(boolean on) {
        passwordComplexityCheck = on;
    }

    /** Start command: runs the stand-in until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // =====================================================================================
    // HTTP
    // =====================================================================================

    private void serve(HttpExchange ex) throws IOException {
        String status = "200";
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> form = FormParser.parse(ct, body, ex.getRequestURI().getRawQuery());
            String jwt = ex.getRequestHeaders().getFirst("JWT-Encoding");
            String trimmed = path.startsWith("/") ? path.substring(1) : path;
            int slash = trimmed.indexOf('/');
            String base = slash < 0 ? trimmed : trimmed.substring(0, slash);
            String rest = slash < 0 ? "/" : trimmed.substring(slash);
            Received r = new Received(ex.getRequestMethod(), base, path, rest, form, jwt);
            Object answer;
            synchronized (this) {
                received.add(r);
                answer = route(base, rest.toLowerCase(), form, jwt, FormParser.isMultipart(ct));
            }
            if (answer instanceof String) {
                contentType = "text/html; charset=utf-8";
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                contentType = "application/octet-stream";
                out = (byte[]) answer;
            } else {
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            log(r + " -> " + (answer instanceof byte[] ? out.length + " bytes" : new String(out, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            status = "500";
            log("error: " + e);
            e.printStackTrace(System.out);
            out = gson.toJson(error(-1, "stand-in error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(Integer.parseInt(status), out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
        lastAnswered = System.currentTimeMillis();
    }

    /** Returns a Map (sent as JSON) or a String (sent as HTML). */
    private Object route(String base, String rest, Map<String, String> f, String jwt, boolean multipart) {
        if (multipart) {
            // Multipart bodies (third_party_login) are served by a later job's routes.
            for (Routes routes : extensions) {
                Object answer = routes.route(base, rest, f, jwt);
                if (answer != null) {
                    return answer;
                }
            }
            return unknown(base, rest);
        }
        switch (rest) {
            // ---- userCenterUrl (/user) ----
            case "/login_register/login":
                return login(f);
            case "/user/auto_login":
                return autoLogin(f, jwt);
            case "/login_register/mobile_code_login":
                return mobileCodeLogin(f);
            case "/login_register/phone_reg":
                return phoneReg(f);
            case "/login_register/username_reg":
                return usernameReg(f);
            case "/phone_opera/mobile_get_login_code":
                return mobileGetLoginCode(f);
            case "/sms_code/set_verify_code":
                return setVerifyCode(f);
            case "/sms_code/chk_verify_code":
                return chkVerifyCode(f);
            case "/pwd_opera/findpass":
                return findPass(f);
            case "/login_trust_dev_sms/set_trust_dev":
                return setTrustDev(f);
            case "/phone_opera/bind":
                return bindPhone(f);
            case "/smallaccount/smallaccount_choose":
                return smallAccountChoose(f);
            case "/smallaccount/smallaccount_add":
                return smallAccountAdd(f);
            case "/smallaccount/get_login_smallaccount_list":
                return loginSmallAccountList(f);
            case "/smallaccount/getsmallaccountintroduction":
                return ok("", "content", "<p>小号是同一账号下的游戏角色账号，每个游戏最多可创建" + SMALL_ACCOUNT_LIMIT + "个小号。</p>");
            case "/util/cancel_cache":
                return cancelCache(f);
            case "/util/get_customer_info":
                return customerInfo();
            case "/login_register/is_hidden_game_notice_today":
                return hideNotice(f);
            case "/login_out/index":
                return logout(jwt);
            case "/get_phone_area/phone_area":
                return phoneArea();
            case "/get_area/hw_sdk_area":
                return hwArea();
            case "/privacy":
                return "<html><body><h3>隐私政策</h3><p>Stand-in privacy text.</p></body></html>";
            // ---- baseUrl (/base) ----
            case "/game/get_acceleration_notice":
                return ok("", "notice_content", "开启加速后游戏速度会加快，如遇异常请关闭加速。", "nid", "1");
            case "/game_collection/game_duration_report":
                return durationReport(f);
            // ---- baseUrlTwo (/two) ----
            case "/member/set_pwd_v1":
                return setPwdV1(f);
            default:
                for (Routes routes : extensions) {
                    Object answer = routes.route(base, rest, f, jwt);
                    if (answer != null) {
                        return answer;
                    }
                }
                return unknown(base, rest);
        }
    }

    private Map<String, Object> unknown(String base, String rest) {
        log("unknown path: /" + base + rest);
        return error(-1, "unknown path");
    }

    // =====================================================================================
    // Login
    // =====================================================================================

    private Map<String, Object> login(Map<String, String> f) {
        String data = f.get("logindata");
        String pass = f.get("loginpass");
        if (empty(data) || empty(pass)) {
            return error(-1, 0, "账号或密码不能为空");
        }
        Member m = findMember(data);
        if (m == null) {
            return error(-1, 3, "账号不存在");
        }
        if (!pass.equals(m.password)) {
            return error(-1, 3, "账号或密码错误");
        }
        return loginAnswer(m, f.get("user_from"), "登录成功");
    }

    private Map<String, Object> autoLogin(Map<String, String> f, String jwt) {
        if (empty(jwt)) {
            return error(-1, 0, "自动登录失败");
        }
        if (revokedJwts.contains(jwt)) {
            return error(-8001, 0, "登录已失效，请重新登录");
        }
        String mid = jwtToMid.get(jwt);
        Member m = mid == null ? null : membersByMid.get(mid);
        if (m == null) {
            return error(-8000, 0, "登录会话失效，请重新登录");
        }
        return loginAnswer(m, f.get("user_from"), "登录成功");
    }

    private Map<String, Object> mobileCodeLogin(Map<String, String> f) {
        String phone = normalizePhone(f.get("logindata"));
        String code = f.get("mobilecode");
        if (empty(phone) || empty(code)) {
            return error(-1, 0, "手机号或验证码不能为空");
        }
        Member m = memberByPhone(phone);
        if (m == null) {
            return error(-1, 0, "该手机号未注册");
        }
        if (!codeMatches(phone, "sdk_phone_code_login", code)) {
            return error(-1, 3, "验证码错误");
        }
        consumeCode(phone, "sdk_phone_code_login");
        return loginAnswer(m, f.get("user_from"), "登录成功");
    }

    /** The login answer LoginFlow.handleLoginResponse reads, or -2 / -3 when a gate says so. */
    Map<String, Object> loginAnswer(Member m, String appkey, String message) {
        if (appkey == null) {
            appkey = "";
        }
        String gid = gidOf(appkey);
        if (paidOnly.contains(appkey)) {
            Map<String, Object> info = map(
                    "gid", gid,
                    "package_name", "com.weldania.game" + gid,
                    "gamesize", "512M",
                    "atlas_direction_type", "1",
                    "publicity_video", "",
                    "arder_tag", list("角色扮演", "回合制"));
            return error(-2, gson.toJson(info));
        }
        if (loginOverLimit) {
            return error(-3, "该设备今日登录账号数已达上限");
        }
        List<SmallAccount> accounts = smallAccountsOf(m, gid, appkey);
        SmallAccount current = accounts.get(0);
        for (SmallAccount sa : accounts) {
            if (sa.lastLogon) {
                current = sa;
            }
        }
        String jwt = issueJwt(m);
        String tokenkey = issueTokenkey(current.guid);
        boolean bindNeeded = needBindPhone && m.phone.isEmpty();

        Map<String, Object> a = map("errorno", 0, "errormsg", message);
        a.put("tips_type", 0);
        a.put("jwt_string", jwt);
        a.put("gid", gid);
        a.put("tokenkey", tokenkey);
        a.put("hw_area", hotAreas());
        a.put("suspension_type", "0");
        a.put("is_user_im", userIm);
        a.put("need_jump_im", kaifu ? "1" : "0");
        // The centre's gift/voucher/message badges show until a tab tap stores these times.
        a.put("package_time", "1700000001");
        a.put("coupon_type_time", "1700000002");
        a.put("user_news_time", "1700000003");
        if (kaifu) {
            a.put("jump_im_data", map("jump_type", "im", "gid", gid));
            a.put("layer_msg_data", map("format_time", "10:00", "case_msg", "新服今日10:00开启，快来抢先体验！"));
        }
        a.put("is_need_set_pwd", needSetPwd && !m.pwdSet ? "1" : "0");
        a.put("is_need_real", needRealName ? "1" : "0");
        a.put("real_message_tip", "根据国家规定，游戏用户需要进行实名认证。");
        a.put("result_real_url_v5", ROOT + "/user/real_name/index_v5");
        a.put("is_need_chk_code", trustDeviceCheck && !m.trusted ? "1" : "0");
        a.put("is_need_bind_phone", bindNeeded ? "1" : "0");
        a.put("show_errormsg", bindNeeded ? "为了您的账号安全，请绑定手机号" : "");
        a.put("is_show_privacy", "0");
        boolean underage = underageTip != null && !m.agreements.contains(gid + "|UnderAgeLimit");
        a.put("is_show_underage_tip", underage ? "1" : "0");
        a.put("show_underage_tip", underage ? underageTip : "");
        a.put("is_show_limit_time_tip", limitTimeTip != null ? "1" : "0");
        a.put("show_limit_time_tip", limitTimeTip != null ? limitTimeTip : "");
        a.put("smallaccount", smallAccountJson(current, false));
        List<Object> list = new ArrayList<Object>();
        for (SmallAccount sa : accounts) {
            list.add(smallAccountJson(sa, false));
        }
        a.put("smallaccount_list", list);
        a.put("game_notice_info", notices(m));
        a.put("member_data", memberData(m));
        return a;
    }

    Map<String, Object> memberData(Member m) {
        Map<String, Object> d = map("mid", m.mid, "username", m.username);
        d.put("nickname", m.username);
        d.put("phone", m.phone);
        d.put("avatar", "");
        d.put("virtual_money", PayRoutes.text(m.virtualMoney));
        d.put("has_pay_pwd", "-1");
        d.put("is_phone", m.phone.isEmpty() ? "-1" : "1");
        d.put("tgid", "1");
        d.put("is_real_user", needRealName ? "-1" : "1");
        d.put("give_virtual_money", "0");
        d.put("regtype", m.regtype);
        d.put("lastlogintime", String.valueOf(System.currentTimeMillis() / 1000));
        return d;
    }

    private List<Object> notices(Member m) {
        List<Object> out = new ArrayList<Object>();
        if (gameNotices && !m.hiddenNotices.contains(LocalDate.now() + "|1")) {
            Map<String, Object> n = map("id", "1", "jump_type", "0");
            n.put("title", "开服公告");
            n.put("content", "欢迎来到新服，祝您游戏愉快！");
            n.put("open_app", "");
            n.put("is_allow_day_no_tip", "1");
            n.put("extends_data", "");
            out.add(n);
        }
        return out;
    }

    private Map<String, Object> hideNotice(Map<String, String> f) {
        Member m = membersByMid.get(f.get("mid"));
        if (m == null) {
            return error(-1, "用户不存在");
        }
        String ids = "0".equals(f.get("id")) || empty(f.get("id")) ? f.get("ids") : f.get("id");
        if (!empty(ids)) {
            for (String id : ids.split(",")) {
                m.hiddenNotices.add(LocalDate.now() + "|" + id.trim());
            }
        }
        return ok("今日不再提示");
    }

    private Map<String, Object> logout(String jwt) {
        if (empty(jwt) || jwtToMid.remove(jwt) == null) {
            return map("errorno", "-1", "errormsg", "登录已失效，请重新登录");
        }
        revokedJwts.add(jwt);
        return map("errorno", "0", "errormsg", "退出成功");
    }

    // =====================================================================================
    // Registration, SMS codes, password
    // =====================================================================================

    private Map<String, Object> mobileGetLoginCode(Map<String, String> f) {
        String phone = normalizePhone(f.get("phone"));
        if (!PHONE.matcher(phone).matches()) {
            return map("errorno", "-1", "errormsg", "手机号格式错误");
        }
        if (memberByPhone(phone) == null) {
            return map("errorno", "1", "errormsg", "该手机号未注册");
        }
        return map("errorno", "0", "errormsg", "");
    }

    private Map<String, Object> setVerifyCode(Map<String, String> f) {
        String phone = normalizePhone(f.get("phone"));
        String codetype = f.get("codetype");
        if (empty(phone) || empty(codetype)) {
            return error(-1, 0, "手机号不能为空");
        }
        if (!PHONE.matcher(phone).matches()) {
            return error(-1, 0, "手机号格式错误");
        }
        boolean registered = memberByPhone(phone) != null;
        if (("phone_reg".equals(codetype) || "bind".equals(codetype) || "sdk_change_bind_phone".equals(codetype))
                && registered) {
            return error(-1, 0, "该手机号已注册");
        }
        if (("findpass".equals(codetype) || "sdk_phone_code_login".equals(codetype)
                || "sdk_login_trust_dev".equals(codetype) || "sdk_change_unbind_phone".equals(codetype)
                || "unbind".equals(codetype) || "pay_pwd".equals(codetype)) && !registered) {
            return error(-1, 0, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + codetype, code);
        lastSmsByPhone.put(phone, code);
        // No SMS is actually sent here. The six-digit code is only logged and stored under
        // phone|codetype, where lastSmsCode and the check routes read it back.
        log("SMS to " + phone + " (" + codetype + "): " + code);
        return ok("验证码已发送");
    }

    private Map<String, Object> chkVerifyCode(Map<String, String> f) {
        String phone = normalizePhone(f.get("phone"));
        if (!codeMatches(phone, f.get("codetype"), f.get("mobilecode"))) {
            return error(-1, 3, "验证码错误");
        }
        return ok("验证成功");
    }

    private Map<String, Object> phoneReg(Map<String, String> f) {
        String raw = f.get("phone");
        String phone = normalizePhone(raw);
        String pwd = f.get("pwd");
        String code = f.get("mobilecode");
        if (empty(phone) || empty(pwd) || empty(code)) {
            return error(-1, 0, "参数不能为空");
        }
        if (memberByPhone(phone) != null) {
            return error(-1, 0, "该手机号已注册");
        }
        if (!codeMatches(phone, "phone_reg", code)) {
            return error(-1, 3, "验证码错误");
        }
        Map<String, Object> refused = checkPassword(phone, pwd);
        if (refused != null) {
            return refused;
        }
        consumeCode(phone, "phone_reg");
        String area = areaOf(raw);
        Member m = newMember(generateUsername(), phone, area.isEmpty() ? "886" : area, pwd, "2");
        return loginAnswer(m, f.get("user_from"), "注册成功");
    }

    private Map<String, Object> usernameReg(Map<String, String> f) {
        String username = f.get("username");
        String pwd = f.get("pwd");
        if (empty(username) || empty(pwd)) {
            return error(-1, 0, "参数不能为空");
        }
        if (!USERNAME.matcher(username).matches()) {
            return error(-1, 0, "用户名须以字母开头，由4-16位字母或数字组成");
        }
        if (findMember(username) != null) {
            return error(-1, 0, "该用户名已被注册");
        }
        Map<String, Object> refused = checkPassword(username.toLowerCase(), pwd);
        if (refused != null) {
            return refused;
        }
        Member m = newMember(username, "", "", pwd, "1");
        return loginAnswer(m, f.get("user_from"), "注册成功");
    }

    private Map<String, Object> findPass(Map<String, String> f) {
        String phone = normalizePhone(f.get("phone"));
        String pwd = f.get("newpwd");
        String code = f.get("mobilecode");
        if (empty(phone) || empty(pwd) || empty(code)) {
            return error(-1, 0, "参数不能为空");
        }
        Member m = memberByPhone(phone);
        if (m == null) {
            return error(-1, 0, "该手机号未注册");
        }
        if (!codeMatches(phone, "findpass", code)) {
            return error(-1, 3, "验证码错误");
        }
        Map<String, Object> refused = checkPassword(phone, pwd);
        if (refused != null) {
            return refused;
        }
        consumeCode(phone, "findpass");
        m.password = pwd;
        revokeSessionsOf(m.mid);
        return ok("密码重置成功", "jwt_string", issueJwt(m));
    }

    private Map<String, Object> setPwdV1(Map<String, String> f) {
        Member m = membersByMid.get(f.get("mid"));
        String pwd = f.get("pwd");
        if (m == null) {
            return map("errorno", "-1", "errormsg", "用户不存在");
        }
        if (empty(pwd) || !pwd.equals(f.get("confirm_pwd"))) {
            return map("errorno", "-1", "errormsg", "两次输入的密码不一致");
        }
        Map<String, Object> refused = checkPassword(m.mid, pwd);
        if (refused != null) {
            refused.put("errorno", "-1");
            return refused;
        }
        m.password = pwd;
        m.pwdSet = true;
        return map("errorno", "0", "errormsg", "设置成功");
    }

    private Map<String, Object> setTrustDev(Map<String, String> f) {
        Member m = membersByMid.get(f.get("mid"));
        if (m == null || m.phone.isEmpty()) {
            return error(-1, 0, "用户不存在或未绑定手机");
        }
        if (!codeMatches(m.phone, "sdk_login_trust_dev", f.get("mobilecode"))) {
            return error(-1, 3, "验证码错误");
        }
        consumeCode(m.phone, "sdk_login_trust_dev");
        m.trusted = true;
        return ok("已设为信任设备");
    }

    private Map<String, Object> bindPhone(Map<String, String> f) {
        Member m = membersByMid.get(f.get("mid"));
        String raw = f.get("phone");
        String phone = normalizePhone(raw);
        if (m == null) {
            return error(-1, 0, "用户不存在");
        }
        if (!PHONE.matcher(phone).matches()) {
            return error(-1, 0, "手机号格式错误");
        }
        if (memberByPhone(phone) != null) {
            return error(-1, 0, "该手机号已绑定其他账号");
        }
        if (!codeMatches(phone, "bind", f.get("mobilecode"))) {
            return error(-1, 3, "验证码错误");
        }
        consumeCode(phone, "bind");
        midByPhone.remove(m.phone);
        m.phone = phone;
        String area = areaOf(raw);
        m.area = area.isEmpty() ? "886" : area;
        midByPhone.put(phone, m.mid);
        return ok("绑定成功", "jwt_string", issueJwt(m));
    }

    /** Null when the password is accepted, else the -1 answer (length, or tips_type 4 once when weak). */
    Map<String, Object> checkPassword(String subject, String pwd) {
        if (pwd.length() < 6 || pwd.length() > 16) {
            return error(-1, 0, "密码长度为6-16位");
        }
        if (passwordComplexityCheck && (pwd.matches("^[0-9]+$") || pwd.matches("^[a-zA-Z]+$"))) {
            if (weakWarned.add(subject + "|" + pwd)) {
                Map<String, Object> e = error(-1, 4, "密码过于简单，建议使用字母和数字组合");
                e.put("tips_title", "密码安全提示");
                return e;
            }
        }
        return null;
    }

    // =====================================================================================
    // Small accounts and other login-path calls
    // =====================================================================================

    private Map<String, Object> smallAccountChoose(Map<String, String> f) {
        Member m = membersByMid.get(f.get("mid"));
        String guid = f.get("guid");
        String gid = f.get("gid");
        List<SmallAccount> list = m == null ? null : smallAccounts.get(m.mid + "|" + gid);
        SmallAccount chosen = null;
        if (list != null) {
            for (SmallAccount sa : list) {
                if (sa.guid.equals(guid)) {
                    chosen = sa;
                }
            }
        }
        if (chosen == null) {
            return error(-1, 0, "小号不存在");
        }
        for (SmallAccount sa : list) {
            sa.lastLogon = sa == chosen;
        }
        Map<String, Object> a = ok("登录成功");
        a.put("smallaccount", smallAccountJson(chosen, true));
        a.put("tokenkey", issueTokenkey(chosen.guid));
        a.put("is_show_privacy", showPrivacy && !m.agreements.contains(gid + "|PrivacyProvisions") ? "1" : "0");
        a.put("privacy_provisions_url", ROOT + "/user/privacy");
        a.put("is_need_real", realNameTipAtChoose ? "1" : "0");
        return a;
    }

    private Map<String, Object> smallAccountAdd(Map<String, String> f) {
        Member m = membersByMid.get(f.get("mid"));
        String appkey = f.get("user_from");
        String name = f.get("smallaccount_name");
        if (m == null || empty(appkey)) {
            return error(-1, 0, "用户不存在");
        }
        if (empty(name) || name.trim().isEmpty()) {
            return error(-1, 0, "小号名称不能为空");
        }
        List<SmallAccount> list = smallAccountsOf(m, gidOf(appkey), appkey);
        if (list.size() >= SMALL_ACCOUNT_LIMIT) {
            return error(-1, 0, "小号数量已达上限");
        }
        SmallAccount sa = newSmallAccount(m, gidOf(appkey), appkey, name.trim());
        list.add(sa);
        return ok("添加成功", "smallaccount", smallAccountJson(sa, true));
    }

    private Map<String, Object> loginSmallAccountList(Map<String, String> f) {
        Member m = membersByMid.get(f.get("mid"));
        String appkey = f.get("appkey");
        if (m == null || empty(appkey)) {
            return error(-1, 0, "用户不存在");
        }
        List<Object> list = new ArrayList<Object>();
        for (SmallAccount sa : smallAccountsOf(m, gidOf(appkey), appkey)) {
            list.add(smallAccountJson(sa, false));
        }
        return ok("", "smallaccount_list", list);
    }

    private Map<String, Object> cancelCache(Map<String, String> f) {
        Member m = membersByMid.get(f.get("mid"));
        if (m == null || empty(f.get("gid")) || empty(f.get("ident_type"))) {
            return error(-1, 0, "参数错误");
        }
        m.agreements.add(f.get("gid") + "|" + f.get("ident_type"));
        return ok("操作成功");
    }

    private Map<String, Object> customerInfo() {
        Map<String, Object> a = ok("");
        a.put("need_jump_im", "0");
        a.put("customer_qq_key", "standin-qq-key");
        a.put("contact_customer_url", ROOT + "/qiyu/contact");
        a.put("is_user_im", userIm);
        a.put("im_data", "");
        a.put("jump_im_data", "");
        return a;
    }

    // =====================================================================================
    // Area codes
    // =====================================================================================

    private static final String[][] AREAS = {
            // letter, name, code (letter = pinyin initial of the Chinese name)
            {"A", "澳大利亚", "61"}, {"A", "澳门", "853"},
            {"B", "巴西", "55"},
            {"D", "德国", "49"},
            {"E", "俄罗斯", "7"},
            {"F", "法国", "33"}, {"F", "菲律宾", "63"},
            {"H", "韩国", "82"},
            {"J", "加拿大", "1"}, {"J", "柬埔寨", "855"},
            {"M", "马来西亚", "60"}, {"M", "美国", "1"},
            {"R", "日本", "81"},
            {"T", "台湾", "886"}, {"T", "泰国", "66"},
            {"X", "香港", "852"}, {"X", "新加坡", "65"},
            {"Y", "印度尼西亚", "62"}, {"Y", "英国", "44"}, {"Y", "越南", "84"},
            {"Z", "中国", "86"},
    };

    private static final String[] HOT = {"886", "852", "853", "86", "60", "65"};

    private static String areaName(String code) {
        for (String[] a : AREAS) {
            if (a[2].equals(code)) {
                return a[1];
            }
        }
        return code;
    }

    private List<Object> hotAreas() {
        List<Object> hot = new ArrayList<Object>();
        for (String code : HOT) {
            hot.add(map("code", code, "name", areaName(code)));
        }
        return hot;
    }

    private Map<String, Object> phoneArea() {
        Map<String, Object> letters = new LinkedHashMap<String, Object>();
        for (String[] a : AREAS) {
            @SuppressWarnings("unchecked")
            List<Object> group = (List<Object>) letters.get(a[0]);
            if (group == null) {
                group = new ArrayList<Object>();
                letters.put(a[0], group);
            }
            group.add(map("code", a[2], "name", a[1]));
        }
        return ok("", "area_data", map("hot_area_list", hotAreas(), "area_list", letters));
    }

    private Map<String, Object> hwArea() {
        List<Object> all = new ArrayList<Object>();
        for (String[] a : AREAS) {
            all.add(map("code", a[2], "name", a[1]));
        }
        return ok("", "area_data", map("code", "886", "name", areaName("886")), "area_list", all);
    }

    // =====================================================================================
    // State helpers
    // =====================================================================================

    /** A play-time report of a member's small account in a game. */
    private Map<String, Object> durationReport(Map<String, String> f) {
        if (!membersByMid.containsKey(f.get("mid")) || empty(f.get("guid")) || empty(f.get("gid"))
                || empty(f.get("report_time"))) {
            return error(-1, "参数错误");
        }
        durationReports.add(f);
        return ok("");
    }

    private void clearState() {
        if (extensions != null) {
            for (Routes routes : extensions) {
                routes.reset();
            }
        }
        membersByMid.clear();
        durationReports.clear();
        midByUsername.clear();
        midByPhone.clear();
        smallAccounts.clear();
        smsCodes.clear();
        lastSmsByPhone.clear();
        jwtToMid.clear();
        revokedJwts.clear();
        tokenkeyToGuid.clear();
        gidByAppkey.clear();
        paidOnly.clear();
        weakWarned.clear();
        received.clear();
        nextMid = 100001;
        nextGuid = 500001;
        nextGid = 1001;
        lastJwt = null;
        lastTokenkey = null;
        trustDeviceCheck = false;
        showPrivacy = false;
        needBindPhone = false;
        needRealName = false;
        realNameTipAtChoose = false;
        gameNotices = false;
        kaifu = false;
        loginOverLimit = false;
        needSetPwd = false;
        userIm = "-1";
        underageTip = null;
        limitTimeTip = null;
        passwordComplexityCheck = true;
    }

    private Member newMember(String username, String phone, String area, String password, String regtype) {
        Member m = new Member();
        m.mid = String.valueOf(nextMid++);
        m.username = username;
        m.phone = phone;
        m.area = area;
        m.password = password;
        m.regtype = regtype;
        membersByMid.put(m.mid, m);
        midByUsername.put(username.toLowerCase(), m.mid);
        if (!phone.isEmpty()) {
            midByPhone.put(phone, m.mid);
        }
        log("new member mid=" + m.mid + " username=" + username + (phone.isEmpty() ? "" : " phone=" + area + "-" + phone));
        return m;
    }

    private String generateUsername() {
        String name;
        do {
            name = "sm" + (100000 + random.nextInt(900000));
        } while (midByUsername.containsKey(name));
        return name;
    }

    /** By username (any case), else by phone ("0912345678" or "886-0912345678"). */
    Member findMember(String account) {
        if (empty(account)) {
            return null;
        }
        String mid = midByUsername.get(account.trim().toLowerCase());
        if (mid == null) {
            mid = midByPhone.get(normalizePhone(account));
        }
        return mid == null ? null : membersByMid.get(mid);
    }

    Member memberByPhone(String normalizedPhone) {
        String mid = midByPhone.get(normalizedPhone);
        return mid == null ? null : membersByMid.get(mid);
    }

    /** Existing small accounts of a member in a game; a member's first visit gets one automatically. */
    List<SmallAccount> smallAccountsOf(Member m, String gid, String appkey) {
        String key = m.mid + "|" + gid;
        List<SmallAccount> list = smallAccounts.get(key);
        if (list == null) {
            list = new ArrayList<SmallAccount>();
            smallAccounts.put(key, list);
        }
        if (list.isEmpty()) {
            SmallAccount sa = newSmallAccount(m, gid, appkey, "小号1");
            sa.lastLogon = true;
            list.add(sa);
        }
        return list;
    }

    SmallAccount newSmallAccount(Member m, String gid, String appkey, String name) {
        SmallAccount sa = new SmallAccount();
        sa.guid = String.valueOf(nextGuid++);
        sa.name = name;
        sa.mid = m.mid;
        sa.gid = gid;
        sa.appkey = appkey;
        return sa;
    }

    Map<String, Object> smallAccountJson(SmallAccount sa, boolean withOwner) {
        Map<String, Object> j = map("guid", sa.guid, "smallaccount_name", sa.name);
        j.put("is_last_logon", sa.lastLogon ? "1" : "-1");
        if (withOwner) {
            j.put("gid", sa.gid);
            j.put("appkey", sa.appkey);
            j.put("mid", sa.mid);
        }
        return j;
    }

    String gidOf(String appkey) {
        String key = appkey == null ? "" : appkey;
        String gid = gidByAppkey.get(key);
        if (gid == null) {
            gid = String.valueOf(nextGid++);
            gidByAppkey.put(key, gid);
        }
        return gid;
    }

    boolean codeMatches(String phone, String codetype, String code) {
        if (empty(phone) || empty(codetype) || empty(code)) {
            return false;
        }
        return code.equals(smsCodes.get(phone + "|" + codetype));
    }

    void consumeCode(String phone, String codetype) {
        smsCodes.remove(phone + "|" + codetype);
    }

    String issueJwt(Member m) {
        String jwt;
        do {
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            String header = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
            String payload = b64.encodeToString(gson.toJson(map("mid", m.mid,
                    "iat", System.currentTimeMillis() / 1000, "jti", UUID.randomUUID().toString()))
                    .getBytes(StandardCharsets.UTF_8));
            // The header names HS256, but the third part is 32 random bytes, not an HMAC-SHA256
            // over the header and payload as JWS defines it. A token is therefore accepted only by
            // looking it up in jwtToMid and revokedJwts, never by checking its signature.
            byte[] sig = new byte[32];
            random.nextBytes(sig);
            jwt = header + "." + payload + "." + b64.encodeToString(sig);
        } while (jwtToMid.containsKey(jwt) || revokedJwts.contains(jwt));
        jwtToMid.put(jwt, m.mid);
        lastJwt = jwt;
        return jwt;
    }

    private void revokeSessionsOf(String mid) {
        Iterator<Map.Entry<String, String>> it = jwtToMid.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            if (e.getValue().equals(mid)) {
                revokedJwts.add(e.getKey());
                it.remove();
            }
        }
    }

    private String issueTokenkey(String guid) {
        String key;
        do {
            key = UUID.randomUUID().toString().replace("-", "");
        } while (tokenkeyToGuid.containsKey(key));
        tokenkeyToGuid.put(key, guid);
        lastTokenkey = key;
        return key;
    }

    // =====================================================================================
    // Small utilities
    // =====================================================================================

    /** "886-0912345678" -> "0912345678"; spaces dropped. */
    static String normalizePhone(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim().replace(" ", "");
        int dash = p.indexOf('-');
        return dash < 0 ? p : p.substring(dash + 1);
    }

    /** "886-0912345678" -> "886"; "" when the phone has no area part. */
    static String areaOf(String phone) {
        if (phone == null) {
            return "";
        }
        int dash = phone.indexOf('-');
        return dash < 0 ? "" : phone.substring(0, dash).trim().replace("+", "");
    }

    private static boolean matches(Received r, String path) {
        return r.path.equalsIgnoreCase(path) || r.rest.equalsIgnoreCase(path);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<Object>();
        Collections.addAll(l, items);
        return l;
    }

    static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = map("errorno", 0, "errormsg", message);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> error(int errorno, String message) {
        return map("errorno", errorno, "errormsg", message);
    }

    static Map<String, Object> error(int errorno, int tipsType, String message) {
        return map("errorno", errorno, "errormsg", message, "tips_type", tipsType);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }
}
