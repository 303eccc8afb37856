package parentapi;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ParentAPI server (not reachable here), on the JDK's HTTP server: every endpoint
 * the app calls under /ParentAPI/v1/, its help page, the uploaded files, and the object storage the
 * homework courses name (path-style GET /bucket/object). State lives in memory, seeded from
 * stubs/parentapi/data (or the directory in the system property parentapi.data).
 */
public final class ParentApiServer {

    private static final String API = "/ParentAPI/";
    private static final long CODE_TTL = 10 * 60_000L;
    private static final long TOKEN_TTL = 30L * 24 * 3600_000L;
    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();

    /** A wrong request: answered with HTTP 200 and {"error_code": code, ...}. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Account {
        String password;
        final String uid;
        final List<String> watchlist = new ArrayList<>();

        Account(String password, String uid) {
            this.password = password;
            this.uid = uid;
        }
    }

    private static final class Device {
        final String imei;
        final String mac;
        String student;

        Device(String imei, String mac, String student) {
            this.imei = imei;
            this.mac = mac;
            this.student = student;
        }
    }

    /** A request with its path groups, query and form fields, and the signed-in user. */
    private static final class Req {
        final HttpExchange exchange;
        final Matcher path;
        final Map<String, String> args = new HashMap<>();
        byte[] body;
        String uid;

        Req(HttpExchange exchange, Matcher path) {
            this.exchange = exchange;
            this.path = path;
        }

        String arg(String name) {
            return args.get(name);
        }

        String need(String name) {
            String value = args.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(20001, "missing " + name);
            }
            return value;
        }
    }

    private interface Handler {
        Object handle(Req req) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** A non-JSON answer. */
    private static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "parentapi");
        t.setDaemon(true);
        return t;
    });
    private final Path data;
    private final JsonObject config;
    private final Exercise exercise;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonObject> students = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeExpiry = new HashMap<>();
    private final List<Device> devices = new ArrayList<>();
    private final Map<String, Raw> files = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Set<String> stsTokens = new HashSet<>();
    private final List<String> feedback = new ArrayList<>();

    private ParentApiServer(int port) throws IOException {
        data = Paths.get(System.getProperty("parentapi.data", "stubs/parentapi/data"));
        config = JsonParser.parseString(Files.readString(data.resolve("parentapi.json"))).getAsJsonObject();
        for (JsonElement e : config.getAsJsonArray("students")) {
            students.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : config.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account account = new Account(a.get("password").getAsString(), "u" + (accounts.size() + 1));
            a.getAsJsonArray("watchlist").forEach(id -> account.watchlist.add(id.getAsString()));
            accounts.put(a.get("phone_number").getAsString(), account);
        }
        for (JsonElement e : config.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            devices.add(new Device(d.get("imei").getAsString(), d.get("mac_address").getAsString(),
                    d.has("student_id") ? d.get("student_id").getAsString() : null));
        }
        exercise = new Exercise(data.resolve("records.csv"), config, students, ZoneId.systemDefault());
        addRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at the port (0 = any free port). */
    public static ParentApiServer start(int port) {
        try {
            return new ParentApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("ParentAPI stand-in did not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The host root, e.g. http://127.0.0.1:8099; the API is under baseUrl() + "/ParentAPI/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
    }

    /** The last verification code "sent" to the phone (the SMS gateway is this log), or null. */
    public static String lastCode(String phone) {
        return LAST_CODES.get(phone);
    }

    public static void main(String[] args) {
        ParentApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("[parentapi] listening on " + server.baseUrl() + API + " (data: " + server.data.toAbsolutePath() + ")");
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok() {
        return map("result", "ok");
    }

    private void route(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private void addRoutes() {
        route("POST", "v1/auth/access_token", false, this::signIn);
        route("POST", "v1/account", false, this::signUp);
        route("POST", "v1/account/password", false, this::resetPassword);
        route("POST", "v1/account/password2", true, this::changePassword);
        route("GET", "v1/verification_code", false, this::requestCode);
        route("GET", "v1/received_verification_code", false, r -> {
            checkCode(r.need("phone_number"), r.need("use"), r.need("verification_code"));
            return ok();
        });
        route("POST", "v1/feedback", true, r -> {
            feedback.add(r.need("content"));
            System.out.println("[parentapi] feedback from " + r.uid + ": " + r.arg("content"));
            return ok();
        });
        route("GET", "v1/version", false, r -> {
            JsonObject v = config.getAsJsonObject("version").deepCopy();
            v.addProperty("update_date", exercise.millis(Exercise.date(v.get("update_date").getAsString()).atStartOfDay()));
            return v;
        });
        route("GET", "v1/aliyun/sts/token", true, r -> {
            String token = hex(32);
            stsTokens.add(token);
            String expiration = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
                    .format(LocalDateTime.now(ZoneOffset.UTC).plusHours(1));
            return map("access_key_id", "STS." + hex(8), "access_key_secret", hex(16), "security_token", token,
                    "expiration", expiration);
        });
        route("POST", "v1/(images|audios|videos)", true, this::upload);
        route("GET", "v1/files/([0-9a-f]+)/.*", false, r -> fileOr404(files.get(r.path.group(1))));
        route("GET", "v1/web/images/(\\w+)\\.png", false, r -> new Raw(200, "image/png", image(r.path.group(1))));
        route("GET", "v1/web/help", false, this::help);
        route("GET", "v1/projects", false, r -> {
            List<Map<String, Object>> projects = new ArrayList<>();
            for (JsonElement e : config.getAsJsonArray("projects")) {
                projects.add(map("base_url", baseUrl(), "name", e.getAsJsonObject().get("name").getAsString()));
            }
            return map("projects", projects);
        });
        String s = "v1/students/([^/]+)/";
        route("GET", s + "profile", true, r -> student(watched(r)));
        route("POST", s + "profile", true, this::saveProfile);
        route("GET", s + "track", true, this::track);
        route("GET", s + "bmi", true, r -> exercise.bmi(watched(r)));
        for (String period : new String[] {"daily", "weekly", "monthly"}) {
            String param = period.equals("daily") ? "date" : period.equals("weekly") ? "week_start_date" : "year_month";
            route("GET", s + "effective_exercise_duration/" + period, true,
                    r -> exercise.effectiveDuration(watched(r), period, r.need(param)));
            route("GET", s + "calories/" + period, true, r -> exercise.calories(watched(r), period, r.need(param)));
            route("GET", s + "steps/" + period, true, r -> exercise.steps(watched(r), period, r.need(param)));
        }
        route("GET", s + "monitoring_device", true, r -> {
            Device d = deviceOf(watched(r));
            return d == null ? map() : map("imei", d.imei, "mac_address", d.mac);
        });
        route("POST", s + "monitoring_device", true, this::bindDevice);
        route("DELETE", s + "monitoring_device", true, r -> {
            Device d = deviceOf(watched(r));
            if (d == null) {
                throw new ApiError(30201, "no device bound");
            }
            d.student = null;
            return ok();
        });
        route("GET", s + "homework/daily/contents", true, r -> homework(watched(r), Exercise.date(r.need("date"))));
        route("GET", s + "homework/daily", true, r -> homework(watched(r), Exercise.date(r.need("date"))));
        route("GET", s + "homework/weekly", true, this::homeworkWeekly);
        route("POST", s + "homework/daily/reports", true, this::report);
        route("GET", s + "homework/calendar/weekly", true, this::homeworkCalendar);
        route("GET", s + "exercise/daily", true, r -> exercise.daily(watched(r), Exercise.date(r.need("date"))));
        route("GET", s + "exercise/daily/score", true, r -> exercise.dailyScore(watched(r), Exercise.date(r.need("date"))));
        route("GET", s + "exercise/weekly", true,
                r -> exercise.weekly(watched(r), Exercise.date(r.need("week_start_date")), imageBase()));
        route("GET", s + "exercise/weekly/extention", true,
                r -> exercise.weeklyExtension(watched(r), Exercise.date(r.need("week_start_date")), imageBase()));
        route("GET", s + "exercise/calendar/weekly", true,
                r -> exercise.calendar(watched(r), Exercise.date(r.need("week_start_date"))));
        route("GET", "v1/user/([^/]+)/watchlist", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (String id : account(r).watchlist) {
                list.add(student(id));
            }
            return map("students", list);
        });
        route("POST", "v1/user/([^/]+)/watchlist", true, r -> {
            String id = matchStudent(r.need("student_code"), r.need("student_name"));
            List<String> watchlist = account(r).watchlist;
            if (!watchlist.contains(id)) {
                watchlist.add(id);
            }
            return student(id);
        });
        route("DELETE", "v1/user/([^/]+)/watchlist", true, r -> {
            account(r).watchlist.remove(r.need("student_id"));
            return ok();
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object result;
        try {
            synchronized (this) {
                result = path.startsWith(API) ? dispatch(exchange, path.substring(API.length())) : object(exchange, path);
            }
        } catch (RuntimeException e) {
            ApiError error = e instanceof ApiError ? (ApiError) e
                    : e instanceof NumberFormatException ? new ApiError(20003, "bad number: " + e.getMessage())
                    : new ApiError(10001, String.valueOf(e));
            if (error.code == 10001) {
                e.printStackTrace();
            }
            result = map("error_code", error.code, "error", error.getMessage(), "request", exchange.getRequestMethod() + " " + path);
        }
        Raw raw = result instanceof Raw ? (Raw) result
                : new Raw(200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", raw.type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(raw.status, head ? -1 : raw.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(raw.bytes);
            }
        }
    }

    private Object dispatch(HttpExchange exchange, String path) throws IOException {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches() || !route.method.equals(exchange.getRequestMethod())) {
                continue;
            }
            Req req = new Req(exchange, m);
            parse(exchange.getRequestURI().getRawQuery(), req.args);
            req.body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(req.body, StandardCharsets.UTF_8), req.args);
            }
            if (route.auth) {
                req.uid = user(exchange.getRequestHeaders().getFirst("Authorization"));
            }
            return route.handler.handle(req);
        }
        throw new ApiError(10003, "no such API");
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private String imageBase() {
        return baseUrl() + API + "v1/web/images/";
    }

    // Accounts, codes and tokens

    private static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(30006, "bad phone number");
        }
        return phone;
    }

    private Object requestCode(Req r) {
        String phone = phone(r.need("phone_number"));
        String use = r.need("use");
        if ("0".equals(use) && accounts.containsKey(phone)) {
            throw new ApiError(30005, "already registered");
        }
        if ("1".equals(use) && !accounts.containsKey(phone)) {
            throw new ApiError(30001, "not registered");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone + "/" + use, code);
        codeExpiry.put(phone + "/" + use, System.currentTimeMillis() + CODE_TTL);
        LAST_CODES.put(phone, code);
        System.out.println("[parentapi] SMS to " + phone + ": verification code " + code + " (use " + use + ")");
        return ok();
    }

    private void checkCode(String phone, String use, String code) {
        String key = phone + "/" + use;
        if (!code.equals(codes.get(key)) || codeExpiry.get(key) < System.currentTimeMillis()) {
            throw new ApiError(30008, "wrong or expired verification code");
        }
    }

    private Map<String, Object> issueToken(String phone) {
        String token = hex(20);
        tokens.put(token, accounts.get(phone).uid);
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_TTL);
        return map("access_token", token, "uid", accounts.get(phone).uid, "username", phone);
    }

    private String user(String authorization) {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "").trim();
        if (!tokens.containsKey(token)) {
            throw new ApiError(30003, "bad access token");
        }
        if (tokenExpiry.get(token) < System.currentTimeMillis()) {
            throw new ApiError(30004, "access token expired");
        }
        return tokens.get(token);
    }

    private Account account(Req r) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(r.uid) && a.uid.equals(r.path.group(1))) {
                return a;
            }
        }
        throw new ApiError(10004, "not your watchlist");
    }

    private Object signIn(Req r) {
        String phone = r.need("username");
        Account account = accounts.get(phone);
        if (account == null) {
            throw new ApiError(30001, "not registered");
        }
        if (!account.password.equalsIgnoreCase(r.need("password"))) {
            throw new ApiError(30002, "wrong username or password");
        }
        return issueToken(phone);
    }

    private Object signUp(Req r) {
        String phone = phone(r.need("phone_number"));
        String password = r.need("password");
        if (accounts.containsKey(phone)) {
            throw new ApiError(30005, "already registered");
        }
        checkCode(phone, "0", r.need("verification_code"));
        String student = r.arg("student_code") == null ? null : matchStudent(r.arg("student_code"), r.need("student_name"));
        Account account = new Account(password, "u" + (accounts.size() + 1));
        if (student != null) {
            account.watchlist.add(student);
        }
        accounts.put(phone, account);
        codes.remove(phone + "/0");
        return issueToken(phone);
    }

    private Object resetPassword(Req r) {
        String phone = phone(r.need("phone_number"));
        if (!accounts.containsKey(phone)) {
            throw new ApiError(30001, "not registered");
        }
        checkCode(phone, "1", r.need("verification_code"));
        accounts.get(phone).password = r.need("password");
        codes.remove(phone + "/1");
        return ok();
    }

    private Object changePassword(Req r) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(r.uid)) {
                if (!a.password.equalsIgnoreCase(r.need("original_password"))) {
                    throw new ApiError(30002, "wrong password");
                }
                a.password = r.need("new_password");
            }
        }
        return ok();
    }

    // Students

    private String matchStudent(String code, String name) {
        for (JsonObject s : students.values()) {
            if (s.getAsJsonObject("school_roll").get("student_code").getAsString().equals(code.trim())
                    && s.get("name").getAsString().equals(name.trim())) {
                return s.get("id").getAsString();
            }
        }
        throw new ApiError(30101, "no student with this code and name");
    }

    /** The student id of the path, if it is on the caller's watchlist. */
    private String watched(Req r) {
        String id = r.path.group(1);
        for (Account a : accounts.values()) {
            if (a.uid.equals(r.uid) && a.watchlist.contains(id)) {
                return id;
            }
        }
        throw new ApiError(10004, "student not on the watchlist");
    }

    private JsonObject student(String id) {
        JsonObject s = students.get(id).deepCopy();
        String avatar = s.has("avatar") ? s.get("avatar").getAsString() : "";
        if (!avatar.isEmpty() && !avatar.startsWith("http")) {
            s.addProperty("avatar", baseUrl() + API + "v1/web/" + avatar);
        }
        return s;
    }

    private Object saveProfile(Req r) {
        JsonObject s = students.get(watched(r));
        try {
            if (r.arg("birthday") != null) {
                s.addProperty("birthday", LocalDate.parse(r.arg("birthday")).toString());
            }
            if (r.arg("height") != null) {
                s.getAsJsonObject("body_index").addProperty("height", Integer.parseInt(r.arg("height")));
            }
            if (r.arg("weight") != null) {
                s.getAsJsonObject("body_index").addProperty("weight", Float.parseFloat(r.arg("weight")));
            }
            if (r.arg("steps_goal") != null) {
                s.getAsJsonObject("exercise_goal").addProperty("steps", Integer.parseInt(r.arg("steps_goal")));
            }
            if (r.arg("calories_goal") != null) {
                s.getAsJsonObject("exercise_goal").addProperty("calories", Integer.parseInt(r.arg("calories_goal")));
            }
            if (r.arg("school_time") != null) {
                String[] times = r.arg("school_time").split(",");
                JsonObject time = new JsonObject();
                time.addProperty("start", LocalTime.parse(times[0].trim()).toString());
                time.addProperty("end", LocalTime.parse(times[1].trim()).toString());
                s.add("school_time", time);
            }
        } catch (DateTimeException | ArrayIndexOutOfBoundsException e) {
            throw new ApiError(20003, "bad profile value");
        }
        if (r.arg("avatar_imgid") != null) {
            s.addProperty("avatar", r.arg("avatar_imgid"));
        }
        return ok();
    }

    private Object track(Req r) {
        String id = watched(r);
        int page = Integer.parseInt(r.need("page"));
        int count = Integer.parseInt(r.need("page_count"));
        long anchor = r.arg("timestamp") == null ? -1 : Long.parseLong(r.arg("timestamp"));
        anchor = anchor <= 0 ? System.currentTimeMillis() : anchor;
        List<Object[]> points = new ArrayList<>();
        LocalDate today = LocalDate.now(exercise.zone);
        for (LocalDate day = exercise.firstDay; !day.isAfter(today); day = day.plusDays(1)) {
            boolean schoolDay = day.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) <= 0;
            for (JsonElement e : config.getAsJsonArray("places")) {
                JsonObject p = e.getAsJsonObject();
                String who = p.get("student_id").getAsString();
                long time = exercise.millis(day.atStartOfDay().plusMinutes(p.get("minute").getAsInt()));
                if ((who.equals("*") || who.equals(id)) && (schoolDay || !p.has("school_day")) && time <= anchor) {
                    points.add(new Object[] {time, p.get("lat").getAsLong() + "," + p.get("lng").getAsLong(), p.get("address").getAsString()});
                }
            }
        }
        points.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<String> latlngs = new ArrayList<>();
        List<String> details = new ArrayList<>();
        List<Long> timestamps = new ArrayList<>();
        for (int i = page * count; i < Math.min(points.size(), (page + 1) * count); i++) {
            timestamps.add((Long) points.get(i)[0]);
            latlngs.add((String) points.get(i)[1]);
            details.add((String) points.get(i)[2]);
        }
        return map("timestamp", anchor, "total_count", points.size(),
                "track", map("latlngs", latlngs, "details", details, "timestamps", timestamps));
    }

    // Monitoring devices

    private Device deviceOf(String student) {
        for (Device d : devices) {
            if (student.equals(d.student)) {
                return d;
            }
        }
        return null;
    }

    private Object bindDevice(Req r) {
        String id = watched(r);
        String imei = r.arg("imei");
        String mac = r.arg("mac_address");
        if ((imei == null || imei.isEmpty()) && (mac == null || mac.isEmpty())) {
            throw new ApiError(20001, "missing imei or mac_address");
        }
        Device device = null;
        for (Device d : devices) {
            if (imei != null ? imei.equals(d.imei) : mac.equalsIgnoreCase(d.mac)) {
                device = d;
            }
        }
        if (device == null) {
            if (imei != null && !imei.matches("\\d{1,18}")) {
                throw new ApiError(20003, "bad imei");
            }
            // A device not in the data file: its MAC address is taken from the IMEI's digits.
            device = new Device(imei, imei != null ? String.format("%012X", Long.parseLong(imei) & 0xFFFFFFFFFFFFL) : mac, null);
            devices.add(device);
        }
        if (device.student != null && !device.student.equals(id)) {
            throw new ApiError(30202, "device already bound to another student");
        }
        Device old = deviceOf(id);
        if (old != null) {
            old.student = null;
        }
        device.student = id;
        return ok();
    }

    // Homework

    private JsonObject plan(LocalDate date) {
        JsonObject homework = config.getAsJsonObject("homework");
        JsonElement plan = homework.getAsJsonObject("weekdays").get(String.valueOf(date.getDayOfWeek().getValue()));
        return plan == null ? null : homework.getAsJsonObject("plans").getAsJsonObject(plan.getAsString());
    }

    private int homeworkDone(String student, LocalDate date) {
        return exercise.day(student, date).effectiveByKind.getOrDefault(Exercise.HOMEWORK, 0);
    }

    private int progress(String student, LocalDate date) {
        JsonObject plan = plan(date);
        return plan == null ? 0 : Math.min(100, homeworkDone(student, date) * 100 / plan.get("effective_exercise_duration").getAsInt());
    }

    private Object homework(String student, LocalDate date) {
        JsonObject plan = plan(date);
        if (plan == null) {
            return map("homework", map(), "courses", List.of());
        }
        JsonObject content = plan.deepCopy();
        content.remove("courses");
        content.addProperty("video_thumbnail", baseUrl() + API + "v1/web/" + plan.get("video_thumbnail").getAsString());
        String bucket = config.getAsJsonObject("homework").get("bucket").getAsString();
        List<JsonObject> courses = new ArrayList<>();
        for (JsonElement e : plan.getAsJsonArray("courses")) {
            JsonObject course = e.getAsJsonObject().deepCopy();
            String object = course.get("object_name").getAsString();
            course.addProperty("service_provider", "aliyun");
            course.addProperty("bucket_name", bucket);
            course.addProperty("endpoint", baseUrl());
            course.addProperty("file_size", objectFile(bucket, object).toFile().length());
            course.addProperty("video_thumbnail", baseUrl() + API + "v1/web/" + course.get("video_thumbnail").getAsString());
            courses.add(course);
        }
        int done = homeworkDone(student, date);
        int rank = students.size();
        for (String other : students.keySet()) {
            rank -= homeworkDone(other, date) < done ? 1 : 0;
        }
        return map("homework", content, "courses", courses, "completion", map(
                "effective_exercise_duration", done, "progress", progress(student, date),
                "ranking", map("ranking", rank, "range_name", config.get("ranking_range").getAsString(), "ranking_base", students.size())));
    }

    private Object homeworkWeekly(Req r) {
        String id = watched(r);
        LocalDate start = Exercise.date(r.need("week_start_date"));
        List<Long> dates = new ArrayList<>();
        List<Integer> done = new ArrayList<>();
        List<Integer> goals = new ArrayList<>();
        for (LocalDate day = start; day.isBefore(start.plusDays(7)); day = day.plusDays(1)) {
            dates.add(exercise.millis(day.atStartOfDay()));
            done.add(homeworkDone(id, day));
            goals.add(plan(day) == null ? 0 : plan(day).get("effective_exercise_duration").getAsInt());
        }
        return map("dates", dates, "effective_exercise_durations", done, "effective_exercise_goals", goals);
    }

    private Object homeworkCalendar(Req r) {
        String id = watched(r);
        LocalDate start = Exercise.date(r.need("week_start_date"));
        List<Long> dates = new ArrayList<>();
        List<Integer> completion = new ArrayList<>();
        for (LocalDate day = start; day.isBefore(start.plusDays(7)); day = day.plusDays(1)) {
            dates.add(exercise.millis(day.atStartOfDay()));
            completion.add(progress(id, day));
        }
        return map("dates", dates, "completion", completion);
    }

    /**
     * Stores a reported homework session and answers its report. The heart-rate series is a formula
     * standing in for the monitoring device's readings, which this server doesn't have: the rate
     * rises from the student's resting rate (lowest of the records) to the middle of the homework's
     * zone in two minutes and falls back in the last minute; the zones, calories (by weight) and
     * effective time follow from it.
     */
    private Object report(Req r) {
        String id = watched(r);
        long start = Long.parseLong(r.need("start_datetime"));
        long end = Long.parseLong(r.need("end_datetime"));
        long duration = Long.parseLong(r.need("exercise_duration"));
        LocalDateTime startTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(start), exercise.zone);
        JsonObject plan = plan(startTime.toLocalDate());
        int low = plan == null ? 120 : plan.get("heart_rate_min").getAsInt();
        int high = plan == null ? 160 : plan.get("heart_rate_max").getAsInt();
        int rest = exercise.restingHeartRate(id);
        float weight = students.get(id).getAsJsonObject("body_index").get("weight").getAsFloat();
        long step = Math.max(30_000, duration / 120);
        long[] zoneMillis = new long[3];
        int[] zoneMin = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] zoneMax = new int[3];
        List<Long> datetimes = new ArrayList<>();
        List<Integer> values = new ArrayList<>();
        double kcal = 0;
        long hrSum = 0;
        for (long t = 0; t < duration; t += step) {
            double level = Math.min(1, Math.min(t / 120_000.0, (duration - t) / 60_000.0));
            int hr = (int) Math.round(rest + ((low + high) / 2.0 - rest) * level + 10 * Math.sin(t / 45_000.0) * level);
            long span = Math.min(step, duration - t);
            int zone = hr < low ? 0 : hr <= high ? 1 : 2;
            zoneMillis[zone] += span;
            zoneMin[zone] = Math.min(zoneMin[zone], hr);
            zoneMax[zone] = Math.max(zoneMax[zone], hr);
            double met = 2 + 8 * Math.max(0, Math.min(1, (hr - rest) / (double) (high - rest)));
            kcal += met * weight * span / 3_600_000.0;
            hrSum += hr;
            datetimes.add(start + t);
            values.add(hr);
        }
        List<Map<String, Object>> effects = new ArrayList<>();
        List<JsonElement> zones = new ArrayList<>();
        config.getAsJsonArray("report_zones").forEach(zones::add);
        for (int z = 0; z < 4; z++) {
            JsonObject zone = zones.get(z).getAsJsonObject();
            boolean all = z == 3;
            int min = all ? values.stream().mapToInt(Integer::intValue).min().orElse(0) : zoneMin[z] == Integer.MAX_VALUE ? 0 : zoneMin[z];
            int max = all ? values.stream().mapToInt(Integer::intValue).max().orElse(0) : zoneMax[z];
            effects.add(map("name", zone.get("name").getAsString(), "color", zone.get("color").getAsString(),
                    "durationInMillis", all ? duration : zoneMillis[z], "heart_rate_min", min, "heart_rate_max", max));
        }
        if (duration > 0) {
            exercise.add(new Exercise.Record(id, startTime, LocalDateTime.ofInstant(Instant.ofEpochMilli(end), exercise.zone), 0,
                    (int) Math.round(kcal), (int) (duration / 1000), (int) (zoneMillis[1] / 1000),
                    (int) (hrSum / values.size()), Exercise.HOMEWORK));
        }
        return map("exercise_duration", duration, "date", exercise.millis(startTime.toLocalDate().atStartOfDay()),
                "calories", (int) Math.round(kcal), "start_datetime", start, "end_datetime", end, "effect", effects,
                "heart_rates", map("datetimes", datetimes, "values", values));
    }

    // Files, images, the help page and the object storage

    private Object upload(Req r) {
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            throw new ApiError(20003, "not multipart");
        }
        // Multipart parts split on the boundary; ISO-8859-1 keeps one char per byte.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        Map<String, Object> result = null;
        Long timestamp = null;
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher partType = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
            String field = name.find() ? name.group(1) : "";
            if (field.equals("timestamp")) {
                timestamp = Long.parseLong(content.trim());
            } else if (field.equals("data")) {
                String id = hex(8);
                String file = filename.find() ? filename.group(1) : "data";
                files.put(id, new Raw(200, partType.find() ? partType.group(1) : "application/octet-stream",
                        content.getBytes(StandardCharsets.ISO_8859_1)));
                result = map("id", id, "url", baseUrl() + API + "v1/files/" + id + "/" + file);
            }
        }
        if (result == null) {
            throw new ApiError(20001, "missing part data");
        }
        if (r.path.group(1).equals("audios")) {
            result.put("timestamp", timestamp != null ? timestamp : System.currentTimeMillis());
        }
        return result;
    }

    private static Raw fileOr404(Raw file) {
        return file != null ? file : new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A plain PNG tile whose colour comes from the name (avatars, thumbnails, icons, chartlets). */
    private byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
            g.fillRect(0, 0, 96, 96);
            g.setColor(Color.WHITE);
            g.fillOval(24, 24, 48, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            images.put(name, png);
        }
        return png;
    }

    private Object help(Req r) {
        JsonObject help = config.getAsJsonObject("help");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(help.get("title").getAsString())).append("</title></head><body>");
        for (JsonElement e : help.getAsJsonArray("sections")) {
            html.append("<h3>").append(escape(e.getAsJsonArray().get(0).getAsString())).append("</h3><p>")
                    .append(escape(e.getAsJsonArray().get(1).getAsString())).append("</p>");
        }
        html.append("<p><small>").append(escape(r.arg("source") + " " + r.arg("version"))).append("</small></p></body></html>");
        return new Raw(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Path objectFile(String bucket, String object) {
        Path root = data.resolve("objects").normalize();
        Path file = root.resolve(bucket).resolve(object).normalize();
        return file.startsWith(root) ? file : root.resolve("-");
    }

    /** Path-style object storage GET /bucket/object; the request must carry an STS token this server issued. */
    private Object object(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.substring(1).split("/", 2);
        String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
        // Real Alibaba Cloud OSS checks a signed Authorization header computed with the STS key
        // pair. This stub checks only that the x-oss-security-token header equals a token it
        // issued. It ignores the signature, the access key and the token's expiration, so the key
        // id and secret it hands out are never checked.
        if (parts.length < 2 || !stsTokens.contains(token)) {
            return ossError(403, "AccessDenied", "no valid security token");
        }
        Path file = objectFile(parts[0], parts[1]);
        if (!Files.isRegularFile(file)) {
            return ossError(404, "NoSuchKey", "The specified key does not exist.");
        }
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(file.toString().hashCode()) + "\"");
        // Real OSS honours a Range header with a 206 partial response. This stub ignores Range and
        // always returns the whole object with status 200.
        return new Raw(200, file.toString().endsWith(".mp4") ? "video/mp4" : "application/octet-stream", Files.readAllBytes(file));
    }

    private Raw ossError(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        return new Raw(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}
