// Stand-in for the platform's sign-in and billing HTTP server: in memory, JDK only, on 127.0.0.1:18480.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The platform server as the SDK sees it: accounts, login sessions (cookie {@link #LOGIN_COOKIE}), SMS/mail codes,
 * password recovery (cookie {@code SPFIND}), account security, notices, games and downloads, statistics,
 * pay orders (never paid) and a stand-in SwiftPass gateway. Every answer is computed from the request and the state.
 */
public final class PlatformServer {

    public static final int PORT = 18480;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;
    /** Name of the login cookie; its value is the session id. */
    public static final String LOGIN_COOKIE = "SPSESSID";
    static final String FIND_COOKIE = "SPFIND";
    /** Merchant number of the platform at the (stand-in) SwiftPass gateway. */
    public static final String MCH_ID = "755100000015";
    static final String ALIPAY_PARTNER = "2088000000000015";

    private static final Pattern USER_NAME = Pattern.compile("[A-Za-z0-9_]{4,20}");
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9_]{6,20}");
    private static final Pattern PHONE = Pattern.compile("1[3-9][0-9]{9}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("50000");
    private static final BigDecimal DISCOUNT_FROM = new BigDecimal("100");
    private static final String DISCOUNT = "9.5";
    private static final int APK_DATA_SIZE = 40 * 1024;
    /** Keys written in the client: its phone auto-login token, and the pay key it decrypts (a WeChat order's key). */
    private static final String PHONE_TOKEN_KEY = "YOUR_AES_KEY_16B";
    private static final String PAY_KEY_KEY = "YOUR_PHP_KEY";

    /** The games the platform runs (id, alias, name, type, QQ group key, has a download). */
    private static final String[][] GAMES = {
            {"15", "ddcj", "点点成金", "休闲益智", "6a1f3c9e0b7d4e25a8c1f0d3b6e9a274", "1"},
            {"16", "xyjh", "仙域江湖", "角色扮演", "c4e81b7a2d9f4630b5a7e1c8d2f4093b", "1"},
            {"17", "mhxd", "萌狐小店", "模拟经营", "", "0"},
    };

    private static final String ICON_PATH = "/images/2014/game/icon-big/";
    private static final String SHARED_SERVER = "standin.PlatformServer.http";
    private static final String SHARED_OWNER = "standin.PlatformServer.owner";
    private static PlatformServer instance;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair alipayKey;
    private final String mchKey;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Recovery> recoveries = new HashMap<>();
    private final Map<String, String> liveCodes = new HashMap<>();
    private final Map<String, String> issuedCodes = new HashMap<>();
    private final Map<Integer, String> pendingBinds = new HashMap<>();
    private final Map<String, User> qqUsersByDevice = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> downloads = new ArrayList<>();
    private final Map<String, byte[]> apks = new HashMap<>();
    private byte[] avatar;
    private int nextUserId = 10001;
    private long sessionSeq;
    private int orderSeq;
    private boolean onlineService = true;
    private int downloadRate;

    private PlatformServer(HttpServer running) throws IOException, NoSuchAlgorithmException {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024, random);
        alipayKey = gen.generateKeyPair();
        mchKey = hex(randomBytes(16));
        if (running != null) {
            http = running;
            return;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        log("已启动 " + BASE_URL);
    }

    /**
     * Starts the server on the first call; later calls return the same running server. Robolectric loads test
     * classes (and so this class) once per sandbox, but the JDK's HttpServer once per JVM: the listening server is
     * kept in the system properties, and the calling class loader's instance takes it over (its own state answers).
     */
    public static PlatformServer start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (instance == null) {
                try {
                    instance = new PlatformServer((HttpServer) props.get(SHARED_SERVER));
                } catch (IOException | NoSuchAlgorithmException e) {
                    throw new IllegalStateException("stand-in server cannot listen on " + BASE_URL, e);
                }
                props.put(SHARED_SERVER, instance.http);
            }
            if (props.get(SHARED_OWNER) != instance) {
                if (props.get(SHARED_OWNER) != null) {
                    instance.http.removeContext("/");
                }
                instance.http.createContext("/", instance::handle);
                props.put(SHARED_OWNER, instance);
            }
            return instance;
        }
    }

    // ------------------------------------------------------------------ API for tests

    /** Forgets every user, session, code, recovery, order and record. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        recoveries.clear();
        liveCodes.clear();
        issuedCodes.clear();
        pendingBinds.clear();
        qqUsersByDevice.clear();
        orders.clear();
        reports.clear();
        downloads.clear();
        nextUserId = 10001;
        sessionSeq = 0;
        orderSeq = 0;
        onlineService = true;
        downloadRate = 0;
    }

    /** The last code issued to a phone number or mail address (phone login, bind phone, recovery), or null. */
    public synchronized String issuedCode(String target) {
        return issuedCodes.get(target);
    }

    /** The parameters of every /api/tj.php request, in order. */
    public synchronized List<Map<String, String>> reports() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : reports) {
            copy.add(new LinkedHashMap<>(r));
        }
        return copy;
    }

    /** The parameters of every accepted /api/app.php?do=download request, in order. */
    public synchronized List<Map<String, String>> downloads() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : downloads) {
            copy.add(new LinkedHashMap<>(r));
        }
        return copy;
    }

    /** Turns the online customer service (qq_group.php?game=kefu: "1" on, "0" off) on or off; on after reset. */
    public synchronized void setOnlineService(boolean on) {
        onlineService = on;
    }

    /** Sends each .apk at this many bytes a second, as a slow network would; 0 (after reset) sends it at once. */
    public synchronized void setDownloadRate(int bytesPerSecond) {
        downloadRate = bytesPerSecond;
    }

    /** Registers an account user. */
    public synchronized void addUser(String name, String password) {
        User u = newUser(name, "account");
        u.password = password;
    }

    /**
     * A user's state, or null: user_id, username, type (account/phone/qq), password, phone, bind_cellphone,
     * email, question, answer.
     */
    public synchronized Map<String, String> user(String name) {
        User u = users.get(name);
        if (u == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("user_id", String.valueOf(u.id));
        m.put("username", u.name);
        m.put("type", u.type);
        m.put("password", u.password);
        m.put("phone", u.phone);
        m.put("bind_cellphone", u.phone.isEmpty() ? "0" : "1");
        m.put("email", u.email);
        m.put("question", u.question);
        m.put("answer", u.answer);
        return m;
    }

    /** Every pay order made, in order (all unpaid): order_id, username, pid, channel, amount, pay_amount, ... */
    public synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Order o : orders.values()) {
            list.add(o.toMap());
        }
        return list;
    }

    /** The public half of the key whose private half /pay.php hands out as {@code pkcs8} (verifies Alipay signs). */
    public PublicKey alipayPublicKey() {
        return alipayKey.getPublic();
    }

    /**
     * What the QQ login page hands to {@code android.qqCallback}: logs the device's QQ user in (made on its first
     * visit) and returns the JSON. The login cookie is {@code LOGIN_COOKIE=<session_id>}.
     */
    public synchronized String qqLoginJson(String deviceImei) {
        return Json.write(qqLogin(deviceImei).loginJson("QQ登录成功"));
    }

    // ------------------------------------------------------------------ plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Reply reply;
            try {
                Request req = new Request(ex);
                synchronized (this) {
                    reply = route(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.text(500, "服务器内部错误: " + e);
            }
            reply.send(ex);
        } finally {
            ex.close();
        }
    }

    private Reply route(Request req) throws Exception {
        String path = req.path;
        switch (path) {
            case "/login.php":
                return login(req);
            case "/api/register.php":
                return register(req);
            case "/getpass.php":
                return getpass(req);
            case "/users/users_do.php":
                return usersDo(req);
            case "/users/users_index.php":
                return userInfo(req);
            case "/api/sdk.php":
                return sdk(req);
            case "/api/app.php":
                return app(req);
            case "/api/timestamp.php":
                return Reply.text(200, String.valueOf(System.currentTimeMillis() / 1000));
            case "/api/qq_group.php":
                return qqGroup(req);
            case "/api/qq.php":
                return qqPage(req);
            case "/api/tj.php":
                reports.add(new LinkedHashMap<>(req.params));
                return ok("已记录");
            case "/api/user_info_jsonp.php":
                return loginCheck(req);
            case "/api/data_json.php":
                return dataJson(req);
            case "/pay.php":
                return pay(req);
            case "/swiftpass/gateway":
            case "/pay/gateway":
                return gateway(req);
            case "/tg/sdk_question/":
                return html("充值问题", "<h3>充值问题</h3><p>支付后未到账：请稍候刷新，订单以支付结果通知为准。</p>"
                        + "<p>仍未到账：请在个人中心查看充值记录，并联系客服。</p>");
            case "/h5/game.html":
                return gamePage();
            case "/h5/notice.html":
                return noticePage(req);
            case "/h5/avatar.png":
                return new Reply(200, "image/png", avatar());
            default:
                if (path.startsWith(ICON_PATH) && path.endsWith(".png")) {
                    return icon(path.substring(ICON_PATH.length(), path.length() - ".png".length()));
                }
                if (path.startsWith("/download/") && path.endsWith(".apk")) {
                    return download(req, path.substring("/download/".length(), path.length() - ".apk".length()));
                }
                return Reply.text(404, "not found: " + path);
        }
    }

    // ------------------------------------------------------------------ /login.php

    private Reply login(Request req) {
        if (!"login".equals(req.get("do"))) {
            return fail("未知操作");
        }
        String name = req.get("username");
        String password = req.get("password");
        User u = users.get(name);
        if (u == null) {
            return fail("用户不存在");
        }
        boolean passwordOk = u.password != null && u.password.equals(password);
        if (!passwordOk && !phoneTokenOk(u, password, req.get("device_imei"))) {
            return fail("用户名或密码错误");
        }
        Session s = newSession(u, req.get("gid"));
        return loginReply(s, "登录成功");
    }

    /**
     * The auto-login token of a phone account: AES(device_imei + "|" + a timestamp.php answer) under the
     * client's key; good when it names the device that sends it and that device logged in to this phone account.
     */
    private static boolean phoneTokenOk(User u, String token, String deviceImei) {
        if (!"phone".equals(u.type) || isEmpty(token) || isEmpty(deviceImei)) {
            return false;
        }
        String plain = aes(Cipher.DECRYPT_MODE, token, PHONE_TOKEN_KEY);
        if (plain == null) {
            return false;
        }
        int bar = plain.lastIndexOf('|');
        return bar > 0 && plain.substring(0, bar).equals(deviceImei) && u.devices.contains(deviceImei)
                && plain.substring(bar + 1).matches("[0-9]{1,13}");
    }

    // ------------------------------------------------------------------ /api/register.php

    private Reply register(Request req) {
        if ("1".equals(req.get("cellphone"))) {
            return phoneLogin(req);
        }
        String name = req.get("username");
        String password = req.get("password");
        User u = users.get(name);
        if (u != null) {
            // 老设备再次快速注册：账号密码一致即视为登录
            if (u.password != null && u.password.equals(password)) {
                return loginReply(newSession(u, req.get("game_id")), "登录成功");
            }
            return fail("用户名已存在");
        }
        if (name == null || !USER_NAME.matcher(name).matches()) {
            return fail("用户名须为4-20位字母、数字或下划线");
        }
        if (password == null || !PASSWORD.matcher(password).matches()) {
            return fail("密码须为6-20位字母、数字或下划线");
        }
        u = newUser(name, "account");
        u.password = password;
        return loginReply(newSession(u, req.get("game_id")), "注册成功");
    }

    private Reply phoneLogin(Request req) {
        String phone = req.get("username");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return fail("手机号码格式不正确");
        }
        if ("1".equals(req.get("send_captcha"))) {
            issueCode(phone, "手机登录");
            return ok("验证码已发送至" + mask(phone));
        }
        if (!takeCode(phone, req.get("captcha"))) {
            return fail("验证码错误");
        }
        User u = userByPhone(phone);
        if (u == null) {
            u = users.get(phone);
            if (u != null) {
                return fail("该手机号已被其他账号使用");
            }
            u = newUser(phone, "phone");
            u.phone = phone;
        }
        if (!isEmpty(req.get("device_imei"))) {
            u.devices.add(req.get("device_imei"));
        }
        return loginReply(newSession(u, req.get("game_id")), "登录成功");
    }

    // ------------------------------------------------------------------ /getpass.php

    private Reply getpass(Request req) {
        String how = req.get("do");
        if ("answer".equals(how)) {
            User u = users.get(req.get("username"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (u.question.isEmpty()) {
                return fail("该账号未设置密保问题");
            }
            if (!u.question.equals(req.get("question")) || !u.answer.equals(trim(req.get("answer")))) {
                return fail("密保问题或答案错误");
            }
            String error = checkNewPassword(req.get("password"), req.get("password1"));
            if (error != null) {
                return fail(error);
            }
            u.password = req.get("password");
            return ok("密码修改成功");
        }
        boolean byPhone = "cellphone".equals(how);
        if (!byPhone && !"email".equals(how)) {
            return fail("未知操作");
        }
        String step = String.valueOf(req.get("step"));
        if ("2".equals(step)) {
            User u = users.get(req.get("username"));
            if (u == null) {
                return fail("用户不存在");
            }
            String target = byPhone ? u.phone : u.email;
            if (target.isEmpty()) {
                return fail(byPhone ? "该账号没有绑定手机号" : "该账号没有绑定邮箱");
            }
            String id = req.cookie(FIND_COOKIE);
            if (id == null || !recoveries.containsKey(id)) {
                id = hex(randomBytes(16));
            }
            Recovery r = new Recovery();
            r.user = u;
            r.target = target;
            r.byPhone = byPhone;
            recoveries.put(id, r);
            Reply reply = byPhone ? ok("该账号已绑定手机" + mask(target))
                    : json(Json.obj("status", "0", "msg", "该账号已绑定邮箱", "email", target));
            return reply.cookie(FIND_COOKIE, id);
        }
        Recovery r = recoveries.get(req.cookie(FIND_COOKIE));
        if (r == null || r.byPhone != byPhone) {
            return fail("请重新输入账号找回密码");
        }
        switch (step) {
            case "3":
                issueCode(r.target, "找回密码");
                return ok(byPhone ? "验证码已发送至" + mask(r.target) : "验证码已发送至邮箱" + r.target);
            case "4":
                // 验证过的码在设好新密码前仍然有效(新密码格式不对时会再验一次)
                if (!isLiveCode(r.target, req.get("captcha"))) {
                    return fail("验证码错误");
                }
                r.verified = true;
                return ok("验证成功，请设置新密码");
            case "6":
                if (!r.verified) {
                    return fail("请先完成验证");
                }
                String error = checkNewPassword(req.get("password"), req.get("password2"));
                if (error != null) {
                    return fail(error);
                }
                r.user.password = req.get("password");
                liveCodes.remove(r.target);
                recoveries.remove(req.cookie(FIND_COOKIE));
                return ok("密码修改成功");
            default:
                return fail("未知操作");
        }
    }

    // ------------------------------------------------------------------ /users/users_do.php

    private Reply usersDo(Request req) {
        Session s = who(req);
        if (s == null) {
            return fail("请先登录");
        }
        User u = s.user;
        String how = String.valueOf(req.get("do"));
        switch (how) {
            case "bind_cellphone": {
                String phone = req.get("cellphone");
                if (phone == null || !PHONE.matcher(phone).matches()) {
                    return fail("手机号码格式不正确");
                }
                User owner = userByPhone(phone);
                if (owner != null && owner != u) {
                    return fail("该手机号已绑定其他账号");
                }
                if ("1".equals(req.get("step"))) {
                    pendingBinds.put(u.id, phone);
                    issueCode(phone, "绑定手机");
                    return ok("验证码已发送至" + mask(phone));
                }
                if (!"2".equals(req.get("step"))) {
                    return fail("未知操作");
                }
                if (!phone.equals(pendingBinds.get(u.id)) || !takeCode(phone, req.get("captcha"))) {
                    return fail("验证码错误");
                }
                pendingBinds.remove(u.id);
                u.phone = phone;
                return ok("手机绑定成功");
            }
            case "userinfo_up": {
                String email = trim(req.get("email"));
                if (!EMAIL.matcher(email).matches()) {
                    return fail("邮箱格式不正确");
                }
                u.email = email;
                return ok("邮箱绑定成功");
            }
            case "pwd_bh": {
                String question = trim(req.get("question"));
                String answer = trim(req.get("answer"));
                if (question.isEmpty() || answer.isEmpty()) {
                    return fail("密保问题和答案不能为空");
                }
                u.question = question;
                u.answer = answer;
                return ok("密保问题设置成功");
            }
            case "pwd_up": {
                if (u.password == null || !u.password.equals(req.get("password_old"))) {
                    return fail("原密码错误");
                }
                String error = checkNewPassword(req.get("password"), req.get("password1"));
                if (error != null) {
                    return fail(error);
                }
                u.password = req.get("password");
                return ok("密码修改成功");
            }
            default:
                return fail("未知操作");
        }
    }

    // ------------------------------------------------------------------ /users/users_index.php

    private Reply userInfo(Request req) {
        Session s = who(req);
        if (s == null) {
            return json(Json.obj("status", "-1", "msg", "请先登录", "question", "", "email", ""));
        }
        User u = s.user;
        return json(Json.obj("status", "0", "msg", "获取成功", "user_id", String.valueOf(u.id), "username", u.name,
                "bind_cellphone", u.phone.isEmpty() ? 0 : 1, "phone", u.phone,
                "photo", BASE_URL + "/h5/avatar.png?uid=" + u.id, "question", u.question, "email", u.email));
    }

    // ------------------------------------------------------------------ /api/sdk.php

    private Reply sdk(Request req) {
        String how = String.valueOf(req.get("do"));
        switch (how) {
            case "get_message": {
                List<Object> list = new ArrayList<>();
                String postfix = req.get("postfix");
                String[] game = postfix != null && postfix.startsWith("msg_") ? gameById(postfix.substring(4)) : null;
                if (game != null) {
                    list.add(Json.obj("title", "欢迎来到" + game[2] + "，新服火爆开启，登录即送新手礼包！",
                            "url", BASE_URL + "/h5/notice.html?game_id=" + game[0]));
                }
                return json(list);
            }
            case "pay_logs":
                return payLogsPage(req);
            case "h5_url": {
                if (gameById(req.get("game_id")) == null) {
                    return fail("游戏不存在");
                }
                return json(Json.obj("status", "0", "game_url", BASE_URL + "/h5/game.html"));
            }
            default:
                return fail("未知操作");
        }
    }

    private Reply payLogsPage(Request req) {
        Session s = sessions.get(req.get("session_id"));
        StringBuilder rows = new StringBuilder();
        if (s == null) {
            rows.append("<p>请先登录</p>");
        } else {
            rows.append("<table border=\"1\"><tr><th>时间</th><th>订单号</th><th>金额</th><th>方式</th><th>状态</th></tr>");
            int n = 0;
            for (Order o : orders.values()) {
                if (o.user == s.user) {
                    rows.append("<tr><td>").append(o.time).append("</td><td>").append(o.id).append("</td><td>")
                            .append(o.payAmount).append("元</td><td>").append("wx".equals(o.channel) ? "微信" : "支付宝")
                            .append("</td><td>未支付</td></tr>");
                    n++;
                }
            }
            rows.append("</table>");
            if (n == 0) {
                rows.setLength(0);
                rows.append("<p>暂无充值记录</p>");
            }
        }
        return html("充值记录", rows.toString());
    }

    // ------------------------------------------------------------------ /api/app.php

    private Reply app(Request req) {
        String how = String.valueOf(req.get("do"));
        switch (how) {
            case "kf":
                if (req.get("game_id") != null && gameById(req.get("game_id")) == null) {
                    return fail("游戏不存在");
                }
                return json(Json.obj("status", "0", "msg", "获取成功", "phone", "400-820-0015",
                        "email", "kefu@example.com"));
            case "download": {
                String sign = md5(req.get("referer") + req.get("game_id") + req.get("imei") + "YOUR_SIGN_KEY");
                if (!sign.equalsIgnoreCase(String.valueOf(req.get("sign")))) {
                    return fail("签名错误");
                }
                downloads.add(new LinkedHashMap<>(req.params));
                return ok("已记录");
            }
            case "get_ip":
                return json(Json.obj("status", "0", "ip", req.remoteIp));
            default:
                return fail("未知操作");
        }
    }

    // ------------------------------------------------------------------ /api/qq_group.php

    private Reply qqGroup(Request req) {
        String alias = req.get("game");
        if ("kefu".equals(alias)) {
            return Reply.text(200, onlineService ? "1" : "0");
        }
        String[] game = alias != null ? gameByAlias(alias) : null;
        if (game == null && alias == null) {
            Session s = who(req);
            game = s != null ? gameById(s.gameId) : null;
        }
        return Reply.text(200, game != null ? game[4] : "");
    }

    // ------------------------------------------------------------------ /api/qq.php

    private Reply qqPage(Request req) {
        if (!"login".equals(req.get("_qq_action"))) {
            return Reply.text(404, "未知操作");
        }
        Map<String, String> sp = parseQuery(req.get("_sp_param"));
        Session s = qqLogin(sp.get("device_imei"));
        s.gameId = sp.get("gid");
        String js = Json.write(s.loginJson("QQ登录成功"))
                .replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\u003c");
        String body = "<p>QQ授权成功，正在登录：" + escapeHtml(s.user.name) + "</p>\n"
                + "<script>\nvar result = '" + js + "';\n"
                + "if (window.android && window.android.qqCallback) { window.android.qqCallback(result); }\n</script>";
        return html("QQ登录", body).cookie(LOGIN_COOKIE, s.id);
    }

    private Session qqLogin(String deviceImei) {
        boolean known = !isEmpty(deviceImei) && !"null".equals(deviceImei);
        User u = known ? qqUsersByDevice.get(deviceImei) : null;
        if (u == null) {
            u = newUser("qq_" + nextUserId, "qq");
            if (known) {
                qqUsersByDevice.put(deviceImei, u);
                u.devices.add(deviceImei);
            }
        }
        return newSession(u, null);
    }

    // ------------------------------------------------------------------ login check, games, downloads

    private Reply loginCheck(Request req) {
        Session s = sessions.get(req.get("session_id"));
        if (s == null) {
            return fail("登录已失效，请重新登录");
        }
        return json(Json.obj("status", "0", "user_id", String.valueOf(s.user.id), "username", s.user.name));
    }

    private Reply dataJson(Request req) {
        List<Object> list = new ArrayList<>();
        if ("all-game".equals(req.get("name"))) {
            for (String[] g : GAMES) {
                String url = "1".equals(g[5]) ? BASE_URL + "/download/" + g[1] + ".apk" : "";
                list.add(Json.obj("name", g[2], "type", g[3], "alias", g[1], "config", Json.obj("downLoadUrl", url)));
            }
        }
        return json(list);
    }

    private Reply download(Request req, String alias) throws IOException {
        String[] game = gameByAlias(alias);
        if (game == null || !"1".equals(game[5])) {
            return Reply.text(404, "not found: " + alias + ".apk");
        }
        byte[] apk = apks.get(alias);
        if (apk == null) {
            apk = makeApk(game);
            apks.put(alias, apk);
        }
        int from = 0;
        int to = apk.length - 1;
        String range = req.headers.getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] fromTo = range.substring(6).split("-", -1);
            from = Integer.parseInt(fromTo[0].trim());
            if (fromTo.length > 1 && !fromTo[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(fromTo[1].trim()));
            }
            if (from > to) {
                return new Reply(416, "text/plain; charset=utf-8", new byte[0])
                        .header("Content-Range", "bytes */" + apk.length);
            }
        }
        byte[] part = Arrays.copyOfRange(apk, from, to + 1);
        Reply reply = new Reply(partial ? 206 : 200, "application/vnd.android.package-archive", part)
                .header("Accept-Ranges", "bytes");
        if (partial) {
            reply.header("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        }
        reply.head = "HEAD".equals(req.method);
        reply.rate = downloadRate;
        return reply;
    }

    /** The big icon of a game in the "more games" list: a square in a colour of its own. */
    private static Reply icon(String alias) throws IOException {
        if (gameByAlias(alias) == null) {
            return Reply.text(404, "not found: " + alias + ".png");
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(alias.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** A small zip (an .apk is one) with a text entry and some tens of KB of data, the same for each alias. */
    private static byte[] makeApk(String[] game) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/readme.txt"));
            zip.write(("本地替身安装包：" + game[2] + " (" + game[1] + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            byte[] data = new byte[APK_DATA_SIZE];
            new Random(game[1].hashCode()).nextBytes(data);
            zip.putNextEntry(new ZipEntry("assets/data.bin"));
            zip.write(data);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ /pay.php

    /** Games whose Alipay channel is not open (the client then offers UnionPay instead). */
    private static final Set<String> NO_ALIPAY_GAMES = Set.of("mhxd");

    private Reply pay(Request req) {
        User u = users.get(req.get("username"));
        if (u == null) {
            return fail("用户不存在");
        }
        BigDecimal amount = amount(req.get("amount"));
        if (amount == null) {
            return fail("充值金额错误");
        }
        String[] game = gameByAlias(req.get("game"));
        if (game == null) {
            return fail("游戏不存在");
        }
        // 满100元打9.5折
        boolean discounted = amount.compareTo(DISCOUNT_FROM) >= 0;
        BigDecimal payAmount = discounted
                ? amount.multiply(new BigDecimal(DISCOUNT)).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP)
                : amount;
        String discountAmount = discounted ? plain(payAmount) : "";
        String discount = discounted ? DISCOUNT : "";
        String pid = req.get("pid");
        if (!"1".equals(req.get("paymode"))) {
            if (pid == null) {
                List<Object> payway = new ArrayList<>();
                payway.add(Json.obj("id", "176", "name", "微信支付"));
                if (!NO_ALIPAY_GAMES.contains(game[1])) {
                    payway.add(Json.obj("id", "30", "name", "支付宝"));
                }
                payway.add(Json.obj("id", "227", "name", "平台币"));
                return json(Json.obj("status", "0", "payway", payway, "amount", plain(amount),
                        "discount_amount", discountAmount, "discount", discount));
            }
            String server = serverName(req);
            if (server == null) {
                return fail("区服信息缺失");
            }
            return json(Json.obj("status", "0", "game", game[2], "server", server, "username", u.name,
                    "amount", plain(amount)));
        }
        String server = serverName(req);
        if (server == null) {
            return fail("区服信息缺失");
        }
        boolean wx = "176".equals(pid) || "263".equals(pid);
        boolean ali = ("30".equals(pid) || "261".equals(pid)) && !NO_ALIPAY_GAMES.contains(game[1]);
        if (!wx && !ali) {
            return fail("不支持的支付方式");
        }
        Order o = new Order();
        o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        o.user = u;
        o.pid = pid;
        o.channel = wx ? "wx" : "alipay";
        o.amount = plain(amount);
        o.payAmount = plain(payAmount);
        o.fen = payAmount.movePointRight(2).intValueExact();
        o.game = game[1];
        o.server = server;
        o.extraInfo = trim(req.get("extra_info"));
        o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        orders.put(o.id, o);
        String orderName = game[2] + "-充值" + o.amount + "元";
        if (wx) {
            Map<String, String> gw = new TreeMap<>();
            gw.put("body", orderName);
            gw.put("device_info", trim(req.get("device_info")));
            gw.put("mch_app_id", trim(req.get("mch_app_id")));
            gw.put("mch_app_name", trim(req.get("mch_app_name")));
            gw.put("mch_create_ip", req.remoteIp);
            gw.put("mch_id", MCH_ID);
            gw.put("nonce_str", hex(randomBytes(16)));
            gw.put("notify_url", BASE_URL + "/pay/notify.php");
            gw.put("out_trade_no", o.id);
            gw.put("service", "unified.trade.pay");
            gw.put("total_fee", String.valueOf(o.fen));
            gw.put("version", "1.0");
            Map<String, Object> reply = Json.obj("status", "0", "msg", "下单成功");
            reply.putAll(gw);
            reply.put("sign", swiftSign(gw));
            reply.put("mchId", MCH_ID);
            reply.put("amount", o.amount);
            reply.put("discount_amount", discountAmount);
            reply.put("order_id", o.id);
            reply.put("order_name", orderName);
            reply.put("key", aes(Cipher.ENCRYPT_MODE, mchKey, PAY_KEY_KEY));
            return json(reply);
        }
        String param = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"pay@example.com\"&out_trade_no=\"" + o.id
                + "\"&subject=\"" + orderName + "\"&body=\"" + clean(o.extraInfo.isEmpty() ? orderName : o.extraInfo)
                + "\"&total_fee=\"" + o.payAmount + "\"&notify_url=\"" + BASE_URL + "/pay/alipay_notify.php"
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        return json(Json.obj("status", "0", "msg", "下单成功", "order_id", o.id, "order_name", orderName,
                "amount", o.amount, "discount_amount", discountAmount, "param", param,
                "pkcs8", Base64.getEncoder().encodeToString(alipayKey.getPrivate().getEncoded())));
    }

    private static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text.trim()).stripTrailingZeros();
            if (a.signum() <= 0 || a.scale() > 2 || a.compareTo(MAX_AMOUNT) > 0) {
                return null;
            }
            return a;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String serverName(Request req) {
        String s = !isEmpty(req.get("_server")) ? req.get("_server") : req.get("server");
        return isEmpty(s) ? null : s + "服";
    }

    // ------------------------------------------------------------------ SwiftPass gateway (stand-in)

    private Reply gateway(Request req) throws Exception {
        Map<String, String> in = parseXml(req.body);
        Map<String, String> out = new TreeMap<>();
        Order o = orders.get(in.get("out_trade_no"));
        String error = null;
        if (isEmpty(in.get("service"))) {
            error = "缺少参数service";
        } else if (!MCH_ID.equals(in.get("mch_id"))) {
            error = "商户号不存在";
        } else if (isEmpty(in.get("sign")) || !swiftSign(in).equals(in.get("sign"))) {
            error = "签名错误";
        } else if (o == null || !"wx".equals(o.channel)) {
            error = "订单不存在";
        } else if (!String.valueOf(o.fen).equals(in.get("total_fee"))) {
            error = "订单金额不符";
        }
        if (error != null) {
            out.put("status", "400");
            out.put("message", error);
        } else {
            o.tokenId = hex(randomBytes(16));
            out.put("status", "0");
            out.put("message", "OK");
            out.put("result_code", "0");
            out.put("mch_id", MCH_ID);
            out.put("nonce_str", hex(randomBytes(16)));
            out.put("token_id", o.tokenId);
            out.put("sign", swiftSign(out));
        }
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : out.entrySet()) {
            xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></")
                    .append(e.getKey()).append('>');
        }
        xml.append("</xml>");
        return new Reply(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** SwiftPass signing: non-empty fields except sign, sorted, k=v&..., then &key=, MD5 in upper case. */
    private String swiftSign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (String k : new TreeSet<>(fields.keySet())) {
            String v = fields.get(k);
            if (!"sign".equals(k) && !isEmpty(v)) {
                sb.append(k).append('=').append(v).append('&');
            }
        }
        sb.append("key=").append(mchKey);
        return md5(sb.toString()).toUpperCase();
    }

    private static Map<String, String> parseXml(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Map<String, String> map = new HashMap<>();
        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                map.put(n.getNodeName(), n.getTextContent());
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ pages

    private Reply gamePage() {
        String body = "<h3>H5 游戏</h3>\n<p id=\"who\">未登录</p>\n"
                + "<button onclick=\"SiPuSDKApi.login('onLogin')\">登录</button>\n"
                + "<script>\nfunction onLogin() {\n"
                + "  document.getElementById('who').innerText = '欢迎你，' + SiPuSDKApi.getUserName();\n}\n</script>";
        return html("H5 游戏", body);
    }

    private Reply noticePage(Request req) {
        String[] game = gameById(req.get("game_id"));
        if (game == null) {
            return html("公告", "<p>暂无公告</p>");
        }
        return html(game[2] + "公告", "<h3>" + game[2] + "</h3><p>新服火爆开启，登录即送新手礼包！</p>");
    }

    private synchronized byte[] avatar() throws IOException {
        if (avatar == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(0xFF8A3D));
            g.fillOval(0, 0, 96, 96);
            g.setColor(Color.WHITE);
            g.fillOval(30, 16, 36, 36);
            g.fillOval(16, 56, 64, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            avatar = out.toByteArray();
        }
        return avatar;
    }

    // ------------------------------------------------------------------ state helpers

    private User newUser(String name, String type) {
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.type = type;
        users.put(name, u);
        return u;
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private Session newSession(User u, String gameId) {
        Session s = new Session();
        s.id = hex(randomBytes(16));
        s.token = hex(randomBytes(16));
        s.user = u;
        s.seq = ++sessionSeq;
        s.timestamp = System.currentTimeMillis() / 1000;
        s.gameId = gameId;
        sessions.put(s.id, s);
        return s;
    }

    /** The newest live session among the login cookies sent, else the session_id parameter. */
    private Session who(Request req) {
        Session best = null;
        for (String v : req.cookies(LOGIN_COOKIE)) {
            Session s = sessions.get(v);
            if (s != null && (best == null || s.seq > best.seq)) {
                best = s;
            }
        }
        if (best == null && req.get("session_id") != null) {
            best = sessions.get(req.get("session_id"));
        }
        return best;
    }

    private void issueCode(String target, String what) {
        String code = String.format("%06d", random.nextInt(1000000));
        liveCodes.put(target, code);
        issuedCodes.put(target, code);
        log(what + "验证码 " + target + " : " + code);
    }

    /** True when the code is the live one for the target; it is used up then. */
    private boolean takeCode(String target, String code) {
        if (!isLiveCode(target, code)) {
            return false;
        }
        liveCodes.remove(target);
        return true;
    }

    /** True when the code is the live one for the target; it stays live. */
    private boolean isLiveCode(String target, String code) {
        return !isEmpty(code) && code.trim().equals(liveCodes.get(target));
    }

    private static String checkNewPassword(String password, String again) {
        if (password == null || !PASSWORD.matcher(password).matches()) {
            return "密码须为6-20位字母、数字或下划线";
        }
        if (!password.equals(again)) {
            return "两次输入的密码不一致";
        }
        return null;
    }

    private static String[] gameById(String id) {
        for (String[] g : GAMES) {
            if (g[0].equals(id)) {
                return g;
            }
        }
        return null;
    }

    private static String[] gameByAlias(String alias) {
        for (String[] g : GAMES) {
            if (g[1].equals(alias)) {
                return g;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ replies

    private Reply loginReply(Session s, String msg) {
        return json(s.loginJson(msg)).cookie(LOGIN_COOKIE, s.id);
    }

    private static Reply ok(String msg) {
        return json(Json.obj("status", "0", "msg", msg));
    }

    private static Reply fail(String msg) {
        return json(Json.obj("status", "-1", "msg", msg));
    }

    private static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escapeHtml(title) + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ small utilities

    private static void log(String line) {
        System.out.println("[PlatformServer] " + line);
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * AES/ECB/PKCS5Padding with Base64 text, the key's UTF-8 bytes zero-padded or cut to 16 (as the client's
     * Security does); null when the text is not of this key.
     */
    static String aes(int mode, String text, String key) {
        try {
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(text));
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
        } catch (GeneralSecurityException | IllegalArgumentException | CharacterCodingException e) {
            return null;
        }
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String plain(BigDecimal a) {
        return a.stripTrailingZeros().toPlainString();
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static String clean(String s) {
        return s.replace("\"", "").replace("&", "");
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ types

    private static final class User {
        int id;
        String name;
        String type;
        String password;
        String phone = "";
        String email = "";
        String question = "";
        String answer = "";
        final Set<String> devices = new TreeSet<>();
    }

    private static final class Session {
        String id;
        String token;
        User user;
        long seq;
        long timestamp;
        String gameId;

        Map<String, Object> loginJson(String msg) {
            return Json.obj("status", "0", "msg", msg, "user_id", String.valueOf(user.id), "username", user.name,
                    "session_id", id, "sessionId", id, "token", token, "timestamp", timestamp);
        }
    }

    private static final class Recovery {
        User user;
        String target;
        boolean byPhone;
        boolean verified;
    }

    private static final class Order {
        String id;
        User user;
        String pid;
        String channel;
        String amount;
        String payAmount;
        int fen;
        String game;
        String server;
        String extraInfo;
        String time;
        String tokenId;

        Map<String, String> toMap() {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("order_id", id);
            m.put("username", user.name);
            m.put("pid", pid);
            m.put("channel", channel);
            m.put("amount", amount);
            m.put("pay_amount", payAmount);
            m.put("total_fee", String.valueOf(fen));
            m.put("game", game);
            m.put("server", server);
            m.put("extra_info", extraInfo);
            m.put("time", time);
            m.put("token_id", tokenId);
            m.put("paid", "0");
            return m;
        }
    }

    /** One request: method, path, GET and POST parameters (UTF-8), headers, cookies, raw body. */
    private static final class Request {
        final String method;
        final String path;
        final Headers headers;
        final Map<String, String> params = new LinkedHashMap<>();
        final String body;
        final String remoteIp;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            remoteIp = ex.getRemoteAddress().getAddress().getHostAddress();
            params.putAll(parseQuery(ex.getRequestURI().getRawQuery()));
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(body));
            }
        }

        String get(String key) {
            return params.get(key);
        }

        List<String> cookies(String name) {
            List<String> values = new ArrayList<>();
            List<String> lines = headers.get("Cookie");
            if (lines != null) {
                for (String line : lines) {
                    for (String part : line.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                            values.add(part.substring(eq + 1).trim());
                        }
                    }
                }
            }
            return values;
        }

        String cookie(String name) {
            List<String> values = cookies(name);
            return values.isEmpty() ? null : values.get(values.size() - 1);
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final List<String[]> headers = new ArrayList<>();
        boolean head;
        /** Bytes a second the body is sent at; 0: at once. */
        int rate;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply text(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        Reply cookie(String name, String value) {
            return header("Set-Cookie", name + "=" + value + "; Path=/");
        }

        void send(HttpExchange ex) throws IOException {
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", type);
            // 每个请求一个连接: 客户端不会复用一个服务端可能已关闭的空闲连接
            h.set("Connection", "close");
            for (String[] kv : headers) {
                h.add(kv[0], kv[1]);
            }
            if (head) {
                h.set("Content-Length", String.valueOf(body.length));
                ex.sendResponseHeaders(code, -1);
                return;
            }
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0 && rate > 0) {
                // 每100毫秒发送十分之一秒的量
                int chunk = Math.max(1, rate / 10);
                for (int from = 0; from < body.length; from += chunk) {
                    ex.getResponseBody().write(body, from, Math.min(chunk, body.length - from));
                    ex.getResponseBody().flush();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            } else if (body.length > 0) {
                ex.getResponseBody().write(body);
            }
        }
    }
}
