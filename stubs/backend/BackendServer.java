// Stand-in for the app's backend (HttpRequest.URL_BA, /wxApi/...): an in-memory server over the question bank questions.json.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final int FREE_SEARCHES = 5;
    private static final String[] TYPES = {"单选题", "多选题", "判断题"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** priceId -> {price in fen, order name}; a paid plan gives a year of membership (vipType 1) */
    private static final Map<String, String[]> PLANS = new HashMap<>();

    static {
        PLANS.put("4", new String[]{"3600", "畅享年卡（36元）"});
        PLANS.put("5", new String[]{"4900", "畅享年卡（49元）"});
    }

    private static class Member {
        String id, code, nickname, avatar, phone = "", token, endDate = "";
        int vipType, xfjfCount = FREE_SEARCHES;
        final LinkedHashMap<String, LocalDate> mistakes = new LinkedHashMap<>(); // question id -> day added, oldest first
        final LinkedHashMap<String, JSONObject> stats = new LinkedHashMap<>();
        final Map<String, JSONArray> statsItems = new HashMap<>();
        final List<JSONObject> orders = new ArrayList<>();
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> bank = new ArrayList<>();
    private final Map<String, JSONObject> questions = new HashMap<>();
    private final Map<String, Member> byToken = new HashMap<>();
    private final Map<String, Member> byLogin = new HashMap<>();   // "wx:<code>" or "phone:<number>"
    private final Map<String, String> smsCodes = new HashMap<>();  // phone -> code not yet used
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Member> orderOwners = new HashMap<>();
    private final Map<String, String> signatures = new HashMap<>(); // upload signature -> dir
    private final Map<String, byte[]> uploads = new HashMap<>();    // key -> image bytes
    private int nextMemberId = 10001;
    private int nextStatsId = 1;
    private int nextOrder = 1;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/questions.json")) {
            if (in == null) {
                throw new IOException("/backend/questions.json is not on the class path");
            }
            for (Object o : JSON.parseArray(new String(readAll(in), StandardCharsets.UTF_8))) {
                JSONObject q = (JSONObject) o;
                if ("判断题".equals(q.getString("questionType"))) {
                    q.put("option1", "对");
                    q.put("option2", "错");
                }
                bank.add(q);
                questions.put(q.getString("id"), q);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh data on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code made for this phone (the SMS service is not rebuilt). */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        String type = "application/json;charset=utf-8";
        String outcome;
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/oss/")) {
                String key = path.substring(5);
                synchronized (this) {
                    if ("GET".equals(ex.getRequestMethod())) {
                        out = uploads.get(key);
                        status = out == null ? 404 : 200;
                        type = "image/jpeg";
                    } else {
                        String dir = signatures.get(ex.getRequestHeaders().getFirst("signature"));
                        status = dir != null && key.startsWith(dir) && body.length > 0 ? 200 : 403;
                        if (status == 200) {
                            uploads.put(key, body);
                        }
                        out = null;
                    }
                }
                if (out == null) {
                    out = new byte[0];
                }
                outcome = "HTTP " + status;
            } else {
                JSONObject p = new JSONObject();
                String raw = ex.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        p.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                    }
                }
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    p.putAll(JSON.parseObject(text));
                }
                String ocrText = null;
                if (path.equals("/wxApi/third/ocrExamQuestions3")) {
                    byte[] image;
                    synchronized (this) {
                        image = uploads.get(keyOf(p.getString("url")));
                    }
                    ocrText = image == null ? null : tesseract(image);
                }
                JSONObject reply;
                String host = ex.getRequestHeaders().getFirst("Host");
                synchronized (this) {
                    reply = route(path, p, byToken.get(ex.getRequestHeaders().getFirst("token")),
                            host == null ? "127.0.0.1:" + port() : host, ocrText);
                }
                out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
                outcome = reply.getString("code") + " " + reply.getString("message");
            }
        } catch (Exception e) {
            out = JSON.toJSONString(reply(500, "服务器错误：" + e, null)).getBytes(StandardCharsets.UTF_8);
            outcome = "500 " + e;
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + outcome);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject route(String path, JSONObject p, Member m, String host, String ocrText) {
        switch (path) {
            case "/wxApi/member/wxLogin2":
                if (p.getString("jsCode") == null || p.getString("jsCode").isEmpty()) {
                    return reply(500, "缺少授权码", null);
                }
                return ok(tokenOf(login("wx:" + p.getString("jsCode"), p.getString("nickname"), p.getString("avatar"), "")));
            case "/wxApi/member/sms": {
                String phone = p.getString("mobile");
                if (phone == null || !phone.matches("\\d{11}")) {
                    return reply(500, "手机号格式不正确", null);
                }
                // No text message is sent, unlike a real SMS endpoint: the six-digit code is only
                // kept for the next /wxApi/member/wxLogin check and printed to standard output,
                // and the test code reads it back through lastSmsCode.
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                lastSms.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return reply(200, "验证码已发送", null);
            }
            case "/wxApi/member/wxLogin": {
                String phone = p.getString("phone");
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(p.getString("smsCode"))) {
                    return reply(500, "验证码错误", null);
                }
                smsCodes.remove(phone);
                return ok(tokenOf(login("phone:" + phone, p.getString("nickname"), p.getString("avatar"), phone)));
            }
            case "/wxApi/examination/examinationList": {
                List<JSONObject> list = new ArrayList<>();
                String topic = p.getString("topicType");
                for (JSONObject q : bank) {
                    if (topic == null || topic.isEmpty() || topic.equals(q.getString("topicType"))) {
                        list.add(q);
                    }
                }
                if ("rand".equals(p.getString("sort"))) {
                    Collections.shuffle(list, random);
                }
                JSONArray result = new JSONArray();
                for (JSONObject q : list.subList(0, Math.max(0, Math.min(list.size(), intOf(p, "pageSize", list.size()))))) {
                    result.add(q.clone());
                }
                return ok(result);
            }
            case "/wxApi/examination/specialIndex": {
                Map<String, Integer> totals = new LinkedHashMap<>();
                for (JSONObject q : bank) {
                    totals.merge(q.getString("topicType"), 1, Integer::sum);
                }
                JSONArray result = new JSONArray();
                for (Map.Entry<String, Integer> e : totals.entrySet()) {
                    result.add(object("name", e.getKey(), "total", e.getValue()));
                }
                return ok(result);
            }
            default:
                break;
        }
        if (path.equals("/wxApi/member/getAccountInfo") && m == null) {
            return reply(401, "请先登录", object("xfjfCount", 0));
        }
        if (m == null) {
            return reply(path.startsWith("/wxApi/third/search") || path.startsWith("/wxApi/third/ocr") ? 500 : 401, "请先登录", null);
        }
        switch (path) {
            case "/wxApi/member/memberInfo": {
                boolean vip = isVip(m);
                return ok(object("id", m.id, "code", m.code, "nickname", m.nickname, "avatar", m.avatar, "phone", m.phone,
                        "vipType", vip ? m.vipType : 0, "endDate", vip ? m.endDate : ""));
            }
            case "/wxApi/member/getAccountInfo":
                return ok(object("xfjfCount", m.xfjfCount));
            case "/wxApi/member/delMemberInfo":
                byToken.values().remove(m);
                byLogin.values().remove(m);
                orderOwners.values().removeAll(Collections.singleton(m));
                return ok(null);
            case "/wxApi/third/getOssSignature": {
                String dir = p.getString("dir") == null || p.getString("dir").isEmpty() ? "uploads" : p.getString("dir");
                dir = dir.endsWith("/") ? dir : dir + "/";
                String signature = UUID.randomUUID().toString().replace("-", "");
                signatures.put(signature, dir);
                return ok(object("host", "http://" + host + "/oss", "dir", dir, "signature", signature));
            }
            case "/wxApi/third/ocrExamQuestions3":
                if (ocrText == null) {
                    return reply(500, "图片不存在", null);
                }
                if (ocrText.trim().isEmpty()) {
                    return reply(500, "未识别到题目文字", null);
                }
                return search(m, ocrText);
            case "/wxApi/third/searchExamQuestions": {
                String text = p.getString("searchText") == null ? "" : p.getString("searchText");
                try {
                    text = URLDecoder.decode(text, "UTF-8"); // the app encodes searchText itself before HttpManager encodes the query
                } catch (Exception e) {
                    // not encoded a second time: keep it
                }
                return text.trim().isEmpty() ? reply(500, "请输入题目内容", null) : search(m, text);
            }
            case "/wxApi/searchOrder2/createExaminationSearchOrder": {
                String[] plan = PLANS.get(p.getString("priceId"));
                if (plan == null) {
                    return reply(500, "套餐不存在", null);
                }
                String code = "SO" + LocalDate.now().toString().replace("-", "") + String.format("%04d", nextOrder++);
                m.orders.add(0, object("orderCode", code, "orderName", plan[1], "price", plan[0], "priceId", p.getString("priceId"),
                        "payType", "wx", "status", 1, "createTime", LocalDateTime.now().format(TIME)));
                orderOwners.put(code, m);
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                return ok(object("orderCode", code, "partnerId", "standin", "prepayId", "standin_" + code, "nonceStr", nonce,
                        "timestamp", timestamp, "sign", md5(code + nonce + timestamp)));
            }
            case "/wxApi/searchOrder2/list": {
                JSONArray result = new JSONArray();
                result.addAll(m.orders);
                return ok(result);
            }
            case "/wxApi/examination/mistake": {
                String id = p.getString("examinationId");
                if (!questions.containsKey(id)) {
                    return reply(500, "题目不存在", null);
                }
                m.mistakes.remove(id);
                m.mistakes.put(id, LocalDate.now());
                return ok(null);
            }
            case "/wxApi/examination/delMistake":
                m.mistakes.remove(p.getString("examinationId"));
                return ok(null);
            case "/wxApi/examination/mistakeIndex": {
                JSONObject result = object("todayCount", 0, "all", section(), "single", section(), "mutiple", section(), "tf", section());
                for (Map.Entry<String, LocalDate> e : m.mistakes.entrySet()) {
                    JSONObject q = questions.get(e.getKey());
                    if (e.getValue().equals(LocalDate.now())) {
                        result.put("todayCount", result.getIntValue("todayCount") + 1);
                    }
                    count(result.getJSONObject("all"), q);
                    int t = typeIndex(q.getString("questionType"));
                    count(result.getJSONObject(new String[]{"single", "mutiple", "tf"}[t]), q);
                }
                return ok(result);
            }
            case "/wxApi/examination/mistakeList": {
                String type = p.getString("questionType");
                String topic = p.getString("topicType");
                boolean today = "1".equals(p.getString("isCurrent"));
                List<String> ids = new ArrayList<>(m.mistakes.keySet());
                Collections.reverse(ids);
                JSONArray result = new JSONArray();
                for (String id : ids) {
                    JSONObject q = questions.get(id);
                    if ((type == null || type.isEmpty() || type.equals(q.getString("questionType")))
                            && (topic == null || topic.isEmpty() || topic.equals(q.getString("topicType")))
                            && (!today || m.mistakes.get(id).equals(LocalDate.now()))
                            && result.size() < intOf(p, "pageSize", ids.size())) {
                        result.add(q.clone());
                    }
                }
                return ok(result);
            }
            case "/wxApi/examination/submitNew":
                return submit(m, p);
            case "/wxApi/examination/statsList": {
                List<JSONObject> list = new ArrayList<>(m.stats.values());
                Collections.reverse(list);
                return ok(new JSONArray(new ArrayList<Object>(list)));
            }
            case "/wxApi/examination/statsIndex": {
                JSONObject s = m.stats.get(p.getString("id"));
                if (s == null) {
                    return reply(500, "记录不存在", null);
                }
                JSONObject result = s.clone();
                result.put("correctCount", s.getIntValue("correctNum"));
                result.put("mistakeCount", s.getIntValue("totalNum") - s.getIntValue("correctNum"));
                return ok(result);
            }
            case "/wxApi/examination/statsInfoList": {
                JSONArray items = m.statsItems.get(p.getString("id"));
                if (items == null) {
                    return reply(500, "记录不存在", null);
                }
                String flag = p.getString("tfFlag");
                JSONArray result = new JSONArray();
                for (Object o : items) {
                    if (flag == null || flag.isEmpty() || flag.equals(((JSONObject) o).getString("tfFlag"))) {
                        result.add(o);
                    }
                }
                return ok(result);
            }
            case "/wxApi/examination/delStats":
                if (m.stats.remove(p.getString("id")) == null) {
                    return reply(500, "记录不存在", null);
                }
                m.statsItems.remove(p.getString("id"));
                return ok(null);
            default:
                return reply(404, "未知接口：" + path, null);
        }
    }

    /** Stores a practice submission; the counts, end time and duration are worked out here. */
    private JSONObject submit(Member m, JSONObject p) {
        JSONArray list = p.getJSONArray("list");
        if (list == null || list.isEmpty()) {
            return reply(500, "没有提交题目", null);
        }
        JSONArray items = new JSONArray();
        int correct = 0;
        int blank = 0;
        for (Object o : list) {
            JSONObject in = (JSONObject) o;
            JSONObject q = questions.get(in.getString("examinationId"));
            if (q == null) {
                return reply(500, "题目不存在：" + in.getString("examinationId"), null);
            }
            String answer = in.getString("memberAnswer") == null ? "" : in.getString("memberAnswer");
            boolean right = !answer.isEmpty() && answer.equals(q.getString("answer"));
            correct += right ? 1 : 0;
            blank += answer.isEmpty() ? 1 : 0;
            JSONObject item = q.clone();
            item.put("memberAnswer", answer);
            item.put("tfFlag", right ? "1" : "0");
            items.add(item);
        }
        LocalDateTime end = LocalDateTime.now();
        LocalDateTime start;
        try {
            start = LocalDateTime.parse(p.getString("startTime"), TIME);
        } catch (Exception e) {
            start = end;
        }
        String id = String.valueOf(nextStatsId++);
        m.stats.put(id, object("id", id, "name", p.getString("name") == null ? "" : p.getString("name"),
                "type", p.getString("type") == null ? "" : p.getString("type"),
                "startTime", start.format(TIME), "endTime", end.format(TIME),
                "time", (int) Math.max(0, Duration.between(start, end).getSeconds()),
                "totalNum", items.size(), "correctNum", correct, "mistakeNum", items.size() - correct - blank, "blankNum", blank));
        m.statsItems.put(id, items);
        return ok(object("id", id));
    }

    /** Takes one free search (members with a valid membership search freely), then answers the bank's best matches. */
    private JSONObject search(Member m, String text) {
        if (!isVip(m)) {
            if (m.xfjfCount < 1) {
                return reply(500, "剩余次数不足", null);
            }
            m.xfjfCount--;
        }
        Set<String> wanted = grams(text);
        List<Object[]> scored = new ArrayList<>();
        for (JSONObject q : bank) {
            Set<String> have = grams(q.getString("question") + q.getString("option1") + q.getString("option2")
                    + q.getString("option3") + q.getString("option4"));
            int shared = 0;
            for (String g : wanted) {
                shared += have.contains(g) ? 1 : 0;
            }
            double rate = wanted.isEmpty() ? 0 : (double) shared / wanted.size();
            if (rate >= 0.15) {
                scored.add(new Object[]{rate, q});
            }
        }
        scored.sort((a, b) -> Double.compare((Double) b[0], (Double) a[0]));
        int[] perType = new int[TYPES.length];
        JSONArray result = new JSONArray();
        for (Object[] s : scored) {
            JSONObject q = (JSONObject) s[1];
            int t = typeIndex(q.getString("questionType"));
            if (perType[t]++ >= 3) {
                continue;
            }
            JSONObject item = q.clone();
            item.put("question", "<p>" + html(q.getString("question")) + "</p>");
            item.put("explain", "<p>" + html(q.getString("explain")) + "</p>");
            item.put("answer", answerText(q));
            item.put("rateStr", Math.round((Double) s[0] * 100) + "%");
            item.put("pic", "");
            result.add(item);
        }
        return ok(result);
    }

    /** Search results mark the right options by their text: the text of each lettered option, joined. */
    private static String answerText(JSONObject q) {
        if ("判断题".equals(q.getString("questionType"))) {
            return q.getString("answer");
        }
        StringBuilder sb = new StringBuilder();
        for (String letter : q.getString("answer").split(",")) {
            int i = letter.trim().charAt(0) - 'A' + 1;
            sb.append(sb.length() > 0 ? "；" : "").append(q.getString("option" + i));
        }
        return sb.toString();
    }

    /** Character pairs of the text without blanks and punctuation (single characters for a one-character text). */
    private static Set<String> grams(String text) {
        String s = text.replaceAll("[\\s\\p{P}\\p{S}]", "");
        Set<String> set = new HashSet<>();
        if (s.length() == 1) {
            set.add(s);
        }
        for (int i = 0; i + 2 <= s.length(); i++) {
            set.add(s.substring(i, i + 2));
        }
        return set;
    }

    private static String tesseract(byte[] image) throws IOException, InterruptedException {
        File file = File.createTempFile("scan", ".img");
        try {
            Files.write(file.toPath(), image);
            Process proc = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", "chi_sim")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(readAll(proc.getInputStream()), StandardCharsets.UTF_8);
            return proc.waitFor() == 0 ? text : "";
        } finally {
            file.delete();
        }
    }

    private Member login(String key, String nickname, String avatar, String phone) {
        Member m = byLogin.get(key);
        if (m == null) {
            m = new Member();
            m.id = String.valueOf(nextMemberId++);
            m.code = "JF" + m.id;
            m.nickname = nickname != null && !nickname.isEmpty() ? nickname : "用户" + phone.substring(Math.max(0, phone.length() - 4));
            m.avatar = avatar == null ? "" : avatar;
            m.phone = phone;
            m.token = UUID.randomUUID().toString().replace("-", "");
            byLogin.put(key, m);
            byToken.put(m.token, m);
        }
        return m;
    }

    private static JSONObject tokenOf(Member m) {
        return object("token", m.token);
    }

    private static boolean isVip(Member m) {
        return !m.endDate.isEmpty() && !LocalDate.parse(m.endDate).isBefore(LocalDate.now());
    }

    private static int typeIndex(String questionType) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(questionType)) {
                return i;
            }
        }
        return 0;
    }

    private static JSONObject section() {
        return object("count", 0, "result", new JSONObject(true));
    }

    private static void count(JSONObject section, JSONObject q) {
        section.put("count", section.getIntValue("count") + 1);
        JSONObject topics = section.getJSONObject("result");
        topics.put(q.getString("topicType"), topics.getIntValue(q.getString("topicType")) + 1);
    }

    /** Only the oss key of an uploaded image URL (host/oss/key) counts. */
    private static String keyOf(String url) {
        int i = url == null ? -1 : url.indexOf("/oss/");
        return i < 0 ? "" : url.substring(i + 5).replaceAll("[?#].*$", "");
    }

    private static int intOf(JSONObject p, String key, int fallback) {
        try {
            return Integer.parseInt(p.getString(key).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static JSONObject object(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(Object result) {
        return reply(200, "ok", result);
    }

    private static JSONObject reply(int code, String message, Object result) {
        return object("code", code, "message", message, "result", result);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
