package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Timetable.Leg;
import stubserver.Timetable.Trip;

/**
 * Stand-in server for the outside services the app calls, which can't be had here: the bus API
 * (/jikoku/naviapp/...: route search, live bus state, notices, push reservations), the
 * master-data host (history_android.csv, all_history.txt, master zips, kaishibi4 route CSVs,
 * information.json), the push-config host (push-config.json), the feedback host (POST /reports)
 * and the Zmap place search (.../poi/word, .../address/word; its signature is not checked).
 * One server answers all of them on one loopback port; the app reaches it through the
 * busnavi.server system property. Answers are computed from the request, the clock and the small
 * data set in stubs/server/data plus the first-run master in src/main/assets/master;
 * push reservations are kept in memory only; a report is checked and answered with a new id, and
 * kept nowhere.
 *
 * <pre>StubServer server = StubServer.start();  // free port on 127.0.0.1
 * server.url();                                // http://127.0.0.1:PORT
 * server.stop();</pre>
 * or by hand: mvn -q test-compile exec:java@stub -Dstub.port=8080
 */
public final class StubServer {

    // Live bus states, as sent in okure, now_here and genzaich.
    static final String ON_SCHEDULE = "定刻";
    static final String PASSED = "通過済み";
    static final String NOT_STARTED = "始発前";
    static final String ARRIVING = "まもなく到着";
    static final String STOPS_BEFORE = "%d停前";

    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final Pattern ZIP = Pattern.compile("/(\\d{8})(?:-(\\d{8}))?\\.zip");
    private static final Pattern ROSEN = Pattern.compile("/kaishibi4/(\\d{8})/(\\w+)/(\\w+)_(\\w+)\\.csv");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService executor;
    private final Master master;
    private final Timetable timetable;
    private final JsonObject content;
    private final List<String[]> places = new ArrayList<>();
    private final Map<String, Map<String, String>> reservations = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private volatile Clock clock = Clock.systemDefaultZone();
    private volatile Instant informationTo;
    private volatile boolean criticalShown = true;

    private StubServer(int port) throws IOException {
        Path root = root();
        Path data = root.resolve("stubs/server/data");
        master = new Master(root.resolve("src/main/assets/master"), data);
        timetable = new Timetable(data.resolve("keito.csv"));
        content = JsonParser.parseString(Files.readString(data.resolve("content.json"))).getAsJsonObject();
        for (String line : Files.readAllLines(data.resolve("places.csv"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                places.add(line.split(","));
            }
        }
        informationTo = clock.instant().minus(1, ChronoUnit.DAYS);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free loopback port. */
    public static StubServer start() {
        return start(0);
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** http://127.0.0.1:PORT, the value for the busnavi.server property. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The clock that live bus states, notice windows and dates are taken from. */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /** The displayed_to of information.json; by default a day before the start, so no dialog. */
    public void setInformationDisplayedTo(Instant to) {
        this.informationTo = to;
    }

    /** Whether the critical announcement (oshirase) is in its window; by default it is. */
    public void setCriticalAnnounceShown(boolean shown) {
        this.criticalShown = shown;
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.url() + " (Ctrl-C stops it)");
    }

    /** The project folder: the first of basedir, the working folder and their parents that holds stubs/server/data. */
    private static Path root() {
        Path dir = Paths.get(System.getProperty("basedir", System.getProperty("user.dir"))).toAbsolutePath();
        for (Path p = dir; p != null; p = p.getParent()) {
            if (Files.isDirectory(p.resolve("stubs/server/data"))) {
                return p;
            }
        }
        return dir;
    }

    // ---------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------

    /** An answer: HTTP status, content type and body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String type, String body) {
        return new Reply(200, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            reply = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), q);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private Reply answer(String method, String path, Map<String, String> q) throws IOException {
        if ("POST".equals(method)) {
            return "/reports".equals(path) ? reports(q) : notFound();
        }
        switch (path) {
            case "/jikoku/naviapp/route":
                return route(q);
            case "/jikoku/naviapp/busnavi":
                return busnavi(q);
            case "/jikoku/naviapp/searchlist":
                return searchlist();
            case "/jikoku/naviapp/oshirase":
                return oshirase();
            case "/jikoku/naviapp/oshiraselist":
                return oshiraseList();
            case "/jikoku/naviapp/pushchase":
                return pushChase(q);
            case "/jikoku/naviapp/pushfavorite":
                return pushFavorite(q);
            case "/jikoku/naviapp/pushrelease":
                return pushRelease(q);
            case "/history_android.csv": {
                List<String> v = master.versions();
                String prev = v.size() > 1 ? v.get(v.size() - 2) : v.get(0);
                return text("text/csv", v.get(v.size() - 1) + "," + prev + "," + content.get("app_version").getAsString() + "\n");
            }
            case "/all_history.txt":
                return text("text/plain", String.join("\n", master.versions()) + "\n");
            case "/information.json":
                return information();
            case "/push-config.json":
                return json(200, content.get("push_config"));
            case "/zmaps/api/apicore/core/v1_0/poi/word":
                return zmap("poi", q);
            case "/zmaps/api/apicore/core/v1_0/address/word":
                return zmap("address", q);
            default:
                break;
        }
        Matcher zip = ZIP.matcher(path);
        if (zip.matches()) {
            String newer = zip.group(1), older = zip.group(2);
            if (!master.has(newer) || older != null && (!master.has(older) || older.compareTo(newer) >= 0)) {
                return notFound();
            }
            byte[] body = older == null ? master.zip(newer) : master.diffZip(newer, older);
            return new Reply(200, "application/zip", body);
        }
        Matcher rosen = ROSEN.matcher(path);
        if (rosen.matches() && rosen.group(1).equals(content.get("kaiseibi").getAsString())) {
            String csv = timetable.rosenCsv(rosen.group(2), rosen.group(3), rosen.group(4));
            return csv == null ? notFound() : text("text/csv", csv);
        }
        return notFound();
    }

    // ---------------------------------------------------------------------------------------
    // Bus API: route search and live state
    // ---------------------------------------------------------------------------------------

    private LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    private static int minuteOfDay(LocalDateTime t) {
        return t.getHour() * 60 + t.getMinute();
    }

    private static String hm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The stop of the bus company as it is; a station, landmark or other stop: the served stop nearest to it. */
    private String servedStop(String jigyosha, String code) {
        if (jigyosha == null || code == null || timetable.runs(jigyosha)) {
            return code;
        }
        String[] stop = master.stop(jigyosha, code);
        return stop == null ? null : nearest(Double.parseDouble(stop[7]), Double.parseDouble(stop[8]));
    }

    /** The served stop nearest to a point, if it lies within 2 km. */
    private String nearest(double lat, double lon) {
        String best = null;
        double bestMetres = 2000;
        for (Timetable.Keito k : timetable.keitos) {
            for (String code : k.stops) {
                String[] s = master.stop(k.jigyosha, code);
                double dy = (Double.parseDouble(s[7]) - lat) * 111000;
                double dx = (Double.parseDouble(s[8]) - lon) * 111000 * Math.cos(Math.toRadians(lat));
                double metres = Math.sqrt(dx * dx + dy * dy);
                if (metres < bestMetres) {
                    best = code;
                    bestMetres = metres;
                }
            }
        }
        return best;
    }

    /** The from (prefix f) or to (t) stop of a request: a stop code, or the stop nearest to lat/lon. */
    private String endpoint(Map<String, String> q, String prefix) {
        if (q.containsKey(prefix + "tei_cd")) {
            return servedStop(q.get(prefix + "jigyosha_cd"), q.get(prefix + "tei_cd"));
        }
        try {
            return nearest(Double.parseDouble(q.get(prefix + "lat")), Double.parseDouble(q.get(prefix + "lon")));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * Route search: the day's ways between the two stops (direct, or with one transfer when
     * noritsugicnt is not 0 and no direct trip runs), leaving out the operate kinds named in
     * jkn_shubetsu and, with jkn_slope=1, buses without slope. Then, up to count of them: the
     * first ones (jkn_firstlast=1), the last ones (2), those arriving by the time (sort=0) or those
     * leaving from the time. 404 when none.
     */
    private Reply route(Map<String, String> q) {
        LocalDateTime now = now();
        String from = endpoint(q, "f"), to = endpoint(q, "t");
        String via = servedStop(q.get("jkn_vjigyosha_cd"), q.get("jkn_vtei_cd"));
        LocalDate date;
        int time, count;
        try {
            date = q.containsKey("sdate") ? LocalDate.parse(q.get("sdate"), DateTimeFormatter.BASIC_ISO_DATE) : now.toLocalDate();
            time = q.containsKey("stime_h") ? Integer.parseInt(q.get("stime_h")) * 60 + Integer.parseInt(q.get("stime_m")) : minuteOfDay(now);
            count = Integer.parseInt(q.getOrDefault("count", "10"));
        } catch (RuntimeException e) {
            return json(200, obj("response", 400, "time", now.format(HM), "list", List.of()));
        }
        List<List<Leg>> ways = from == null || to == null ? new ArrayList<>()
                : timetable.plan(Timetable.yobi(date), from, to, via,
                !"0".equals(q.getOrDefault("noritsugicnt", "0")), usable(q));
        Comparator<List<Leg>> byDeparture = Comparator.comparingInt(w -> w.get(0).dep());
        Comparator<List<Leg>> byArrival = Comparator.comparingInt(w -> w.get(w.size() - 1).arr());
        String firstLast = q.getOrDefault("jkn_firstlast", "0");
        if ("1".equals(firstLast)) {
            ways.sort(byDeparture);
        } else if ("2".equals(firstLast)) {
            ways.sort(byDeparture.reversed());
        } else if ("0".equals(q.get("sort"))) {
            ways.removeIf(w -> w.get(w.size() - 1).arr() > time);
            ways.sort(byArrival.reversed());
        } else {
            ways.removeIf(w -> w.get(0).dep() < time);
            ways.sort(byDeparture);
        }
        ways = new ArrayList<>(ways.subList(0, Math.min(count, ways.size())));
        ways.sort(byDeparture);
        boolean live = date.equals(now.toLocalDate()) && !"0".equals(q.get("jkn_busnavi"));
        List<Object> list = new ArrayList<>();
        for (List<Leg> way : ways) {
            List<Object> legs = new ArrayList<>();
            int fare = 0;
            for (Leg leg : way) {
                legs.add(legJson(leg, legs.size(), live ? leg.f : -1, minuteOfDay(now)));
                fare += fare(leg);
            }
            int dep = way.get(0).dep(), arr = way.get(way.size() - 1).arr();
            list.add(obj("no", String.valueOf(list.size() + 1), "time_s", hm(dep), "time_e", hm(arr),
                    "fun", String.valueOf(arr - dep), "norikaecnt", way.size() - 1, "fare", String.valueOf(fare),
                    "routelist", legs, "list_info", List.of()));
        }
        return json(200, obj("response", list.isEmpty() ? 404 : 200, "time", now.format(HM), "list", list));
    }

    /** Trips allowed by the request's jkn_shubetsu (codes of the searchlist) and jkn_slope. */
    private Predicate<Trip> usable(Map<String, String> q) {
        Set<String> leftOut = new TreeSet<>();
        List<String> codes = List.of(q.getOrDefault("jkn_shubetsu", "").split(","));
        for (JsonElement e : content.getAsJsonObject("searchlist").getAsJsonArray("jkn_shubetsu")) {
            if (codes.contains(e.getAsJsonObject().get("operate_cd").getAsString())) {
                leftOut.add(e.getAsJsonObject().get("leaves_out").getAsString());
            }
        }
        boolean slope = "1".equals(q.get("jkn_slope"));
        return t -> !leftOut.contains(t.k.operate) && (!slope || "1".equals(t.k.busType));
    }

    /** 150 yen and 30 yen for each stop passed. */
    private static int fare(Leg leg) {
        return 150 + 30 * (leg.t - leg.f);
    }

    /**
     * One leg as the app's LegJson (and LegResponse) reads it. With a target stop index the live
     * fields come from the clock: before the first stop's time "始発前"; after the target's time
     * "通過済み"; else on schedule at the last stop reached, n stops before the target or
     * arriving. The order numbers are the stops' teisha_jun in the route CSV (index + 1).
     */
    private Map<String, Object> legJson(Leg leg, int no, int target, int now) {
        Trip trip = leg.trip;
        Timetable.Keito k = trip.k;
        String[] from = master.stop(k.jigyosha, k.stops[leg.f]), to = master.stop(k.jigyosha, k.stops[leg.t]);
        String[] fromPole = master.pole(k.jigyosha, k.stops[leg.f], k.poles[leg.f]);
        String[] toPole = master.pole(k.jigyosha, k.stops[leg.t], k.poles[leg.t]);
        String[] des = master.stop(k.jigyosha, k.stops[trip.last()]);
        String[] via = trip.last() >= 2 ? master.stop(k.jigyosha, k.stops[trip.last() / 2]) : null;
        String kaiseibi = content.get("kaiseibi").getAsString();
        JsonElement info = content.getAsJsonObject("route_info").get(k.cd);
        Map<String, Object> m = obj("norikae_no", no, "time_s", hm(leg.dep()), "time_e", hm(leg.arr()),
                "jigyosha_cd", k.jigyosha,
                "use_st_date", kaiseibi.substring(0, 4) + "-" + kaiseibi.substring(4, 6) + "-" + kaiseibi.substring(6),
                "keito_cd", k.cd, "yobi_cd", trip.yobi, "bin_no", trip.bin, "keito_no", k.no, "bus_no", trip.busNo,
                "forder_cd", leg.f + 1, "torder_cd", leg.t + 1,
                "ftei_cd", from[1], "ftei_type", "0", "ftei_name", from[2], "ftei_name_foreign", from[4],
                "fhyo_cd", k.poles[leg.f], "fnoriba_cd", k.poles[leg.f],
                "fhyo_name", Integer.parseInt(k.poles[leg.f]) + "番のりば", "fhyo_name_foreign", "Stop " + Integer.parseInt(k.poles[leg.f]),
                "flat", Double.parseDouble(fromPole[4]), "flon", Double.parseDouble(fromPole[5]),
                "ttei_cd", to[1], "ttei_type", "0", "ttei_name", to[2], "ttei_name_foreign", to[4],
                "thyo_cd", k.poles[leg.t], "tnoriba_cd", k.poles[leg.t],
                "thyo_name", Integer.parseInt(k.poles[leg.t]) + "番のりば", "thyo_name_foreign", "Stop " + Integer.parseInt(k.poles[leg.t]),
                "tlat", Double.parseDouble(toPole[4]), "tlon", Double.parseDouble(toPole[5]),
                "des_no", k.desNo, "des_name", des[2], "des_name_foreign", des[4],
                "via_name", via == null ? "" : via[2] + "経由", "via_name_foreign", via == null ? "" : "via " + via[4],
                "fare", String.valueOf(fare(leg)), "data_type", "0", "bus_type", k.busType, "operate_name", k.operate,
                "op_jigyosha_name", content.getAsJsonObject("companies").get(k.jigyosha).getAsString(),
                "list_info", info == null ? List.of() : info,
                "navi_type", target < 0 ? "0" : "1", "okure", "", "genzaich", "", "now_here", "", "now_here_foreign", "",
                "chaku_order_cd", 0);
        if (target >= 0 && now < trip.time(0)) {
            m.put("genzaich", NOT_STARTED);
        } else if (target >= 0) {
            int reached = 0;
            while (reached < trip.last() && trip.time(reached + 1) <= now) {
                reached++;
            }
            m.put("chaku_order_cd", reached + 1);
            if (trip.time(target) < now) {
                m.put("now_here", PASSED);
                m.put("now_here_foreign", "Passed");
                m.put("genzaich", PASSED);
            } else {
                String[] here = master.stop(k.jigyosha, k.stops[reached]);
                m.put("okure", ON_SCHEDULE);
                m.put("now_here", here[2]);
                m.put("now_here_foreign", here[4]);
                m.put("genzaich", target - reached <= 1 ? ARRIVING : String.format(STOPS_BEFORE, target - reached));
            }
        }
        return m;
    }

    /**
     * Live state of a leg: by bus_no, the trip that bus runs now or next today (ridden from its
     * first to its last stop, the state taken towards the last); else the trip named by its keys,
     * the state taken towards forder_cd. 400 for missing keys or an unknown trip or bus; 404 when
     * the trip does not run today or has ended, or the bus has no trip left today.
     */
    private Reply busnavi(Map<String, String> q) {
        LocalDateTime now = now();
        int minute = minuteOfDay(now);
        String today = Timetable.yobi(now.toLocalDate());
        Leg leg;
        int target;
        if (q.containsKey("bus_no")) {
            Trip best = null;
            boolean known = false;
            for (Trip t : timetable.trips) {
                if (t.busNo.equals(q.get("bus_no"))) {
                    known = true;
                    if (t.yobi.equals(today) && t.time(t.last()) >= minute && (best == null || t.start < best.start)) {
                        best = t;
                    }
                }
            }
            if (best == null) {
                return json(200, obj("response", known ? 404 : 400, "time", now.format(HM)));
            }
            leg = new Leg(best, 0, best.last());
            target = best.last();
        } else {
            Trip trip;
            int f, t;
            try {
                trip = q.get("use_st_date").equals(content.get("kaiseibi").getAsString())
                        ? timetable.trip(q.get("jigyosha_cd"), q.get("keito_cd"), q.get("yobi_cd"), Integer.parseInt(q.get("bin_no")))
                        : null;
                f = Integer.parseInt(q.getOrDefault("forder_cd", "1")) - 1;
                t = Integer.parseInt(q.getOrDefault("torder_cd", "0")) - 1;
            } catch (RuntimeException e) {
                trip = null;
                f = t = 0;
            }
            if (trip == null || f < 0 || f > trip.last()) {
                return json(200, obj("response", 400, "time", now.format(HM)));
            }
            if (!trip.yobi.equals(today) || trip.time(trip.last()) < minute) {
                return json(200, obj("response", 404, "time", now.format(HM)));
            }
            leg = new Leg(trip, f, t <= f || t > trip.last() ? trip.last() : t);
            target = f;
        }
        Map<String, Object> m = legJson(leg, 0, target, minute);
        m.put("response", 200);
        m.put("time", now.format(HM));
        return json(200, m);
    }

    private Reply searchlist() {
        JsonObject list = content.getAsJsonObject("searchlist");
        List<Object> kinds = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray("jkn_shubetsu")) {
            JsonObject o = e.getAsJsonObject();
            kinds.add(obj("operate_cd", o.get("operate_cd").getAsString(), "operate_name", o.get("operate_name").getAsString(),
                    "operate_name_en", o.get("operate_name_en").getAsString()));
        }
        return json(200, obj("response", "200", "updtime", list.get("updtime").getAsString(), "jkn_shubetsu", kinds));
    }

    // ---------------------------------------------------------------------------------------
    // Notices
    // ---------------------------------------------------------------------------------------

    /**
     * The critical announcement, its window counted in days from today (an empty window when
     * switched off): 200 inside it, 404 outside.
     */
    private Reply oshirase() {
        JsonObject c = content.getAsJsonObject("critical");
        ZoneId zone = clock.getZone();
        LocalDate today = LocalDate.now(clock);
        long from = today.plusDays(c.get("from_days").getAsLong()).atStartOfDay(zone).toInstant().toEpochMilli();
        long to = criticalShown ? today.plusDays(c.get("to_days").getAsLong()).atStartOfDay(zone).toInstant().toEpochMilli() : from;
        long now = clock.millis();
        boolean shown = from <= now && now < to;
        return json(200, obj("response", shown ? 200 : 404, "subject", c.get("subject").getAsString(),
                "description", c.get("description").getAsString(), "url", c.get("url").getAsString(),
                "displayed_from", from, "displayed_to", to, "created_at", from));
    }

    /** The notices, newest first; their areas named as in the push config. */
    private Reply oshiraseList() {
        JsonObject areas = content.getAsJsonObject("push_config").getAsJsonObject("area");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : content.getAsJsonArray("oshirase")) {
            JsonObject o = e.getAsJsonObject();
            List<String> areaNames = new ArrayList<>();
            for (JsonElement area : o.getAsJsonArray("area")) {
                areaNames.add(areas.getAsJsonObject(area.getAsString()).get("desc").getAsString());
            }
            list.add(obj("msg_id", o.get("msg_id").getAsString(), "msg_type", o.get("msg_type").getAsString(),
                    "area_type", areaNames, "title", o.get("title").getAsString(), "comment", o.get("comment").getAsString(),
                    "opentime", o.get("opentime").getAsString(), "url", o.get("url").getAsString(),
                    "push_type", o.get("push_type").getAsString()));
        }
        list.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("opentime")).reversed());
        return json(200, obj("list", list));
    }

    private Reply information() {
        JsonObject i = content.getAsJsonObject("information");
        String to = informationTo.atZone(clock.getZone()).truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        return json(200, obj("subject", i.get("subject").getAsString(), "description", i.get("description").getAsString(),
                "displayed_to", to));
    }

    // ---------------------------------------------------------------------------------------
    // Push reservations
    // ---------------------------------------------------------------------------------------

    /** ["1","3"] as sent by the app, as its items. */
    private static List<String> items(String list) {
        List<String> items = new ArrayList<>();
        for (String item : list.replaceAll("[\\[\\]\" ]", "").split(",")) {
            if (!item.isEmpty()) {
                items.add(item);
            }
        }
        return items;
    }

    private String reserve(String prefix, String id, String endpoint, String key) {
        Map<String, String> before = id == null ? null : reservations.get(id);
        if (before == null || !before.get("endpoint").equals(endpoint)) {
            id = null;
            for (Map.Entry<String, Map<String, String>> e : reservations.entrySet()) {
                if (e.getValue().get("endpoint").equals(endpoint) && e.getValue().get("key").equals(key)) {
                    id = e.getKey();
                }
            }
        }
        if (id == null) {
            id = String.format("%s%06d", prefix, sequence.incrementAndGet());
        }
        reservations.put(id, Map.of("endpoint", endpoint, "key", key));
        return id;
    }

    /**
     * Arrival notices on a trip: the requested stop orders that the trip has, under one
     * reservation per endpoint and trip. 400 for missing keys or no valid order, 404 for an
     * unknown trip.
     */
    private Reply pushChase(Map<String, String> q) {
        for (String key : List.of("endpoint_id", "jigyosha_cd", "use_st_date", "keito_cd", "yobi_cd", "bin_no", "tsuchi_juni_list")) {
            if (q.get(key) == null || q.get(key).isEmpty()) {
                return json(200, obj("response", "400"));
            }
        }
        Trip trip;
        try {
            trip = q.get("use_st_date").equals(content.get("kaiseibi").getAsString())
                    ? timetable.trip(q.get("jigyosha_cd"), q.get("keito_cd"), q.get("yobi_cd"), Integer.parseInt(q.get("bin_no")))
                    : null;
        } catch (NumberFormatException e) {
            return json(200, obj("response", "400"));
        }
        if (trip == null) {
            return json(200, obj("response", "404"));
        }
        TreeSet<String> orders = new TreeSet<>();
        for (String item : items(q.get("tsuchi_juni_list"))) {
            try {
                int order = Integer.parseInt(item);
                if (order >= 1 && order <= trip.last() + 1) {
                    orders.add(String.format("%03d", order));
                }
            } catch (NumberFormatException e) {
                // not a stop order: left out
            }
        }
        if (orders.isEmpty()) {
            return json(200, obj("response", "400"));
        }
        String id = reserve("C", null, q.get("endpoint_id"),
                String.join("/", "chase", trip.k.jigyosha, trip.k.cd, trip.yobi, String.valueOf(trip.bin)));
        return json(200, obj("response", "200", "reserve_id", id, "tsuchi_juni_list", new ArrayList<>(orders)));
    }

    /**
     * Approach notices for a usual trip (reserve_type 0 previews, 1 reserves). Over the ways
     * leaving the from stop between stime and etime on the repeat days' day types (today's when
     * none): for each lead time, the stops where the bus is that many minutes before it reaches the
     * from stop, grouped by how many stops before it they are, and the first-stop times of the
     * trips that have not started by then. 400 for missing or bad values, a start after the end
     * or no lead time; 413 for a window over 60 minutes; 404 when no trip leaves in the window.
     */
    private Reply pushFavorite(Map<String, String> q) {
        for (String key : List.of("endpoint_id", "reserve_type", "fjigyosha_cd", "ftei_cd", "tjigyosha_cd", "ttei_cd",
                "stime_h", "stime_m", "etime_h", "etime_m", "repeat_list", "time_list")) {
            if (q.get(key) == null || q.get(key).isEmpty()) {
                return json(200, obj("response", "400"));
            }
        }
        int start, end;
        List<Integer> leads = new ArrayList<>(), days = new ArrayList<>();
        try {
            start = Integer.parseInt(q.get("stime_h")) * 60 + Integer.parseInt(q.get("stime_m"));
            end = Integer.parseInt(q.get("etime_h")) * 60 + Integer.parseInt(q.get("etime_m"));
            for (String item : items(q.get("time_list"))) {
                leads.add(Integer.parseInt(item));
            }
            for (String item : items(q.get("repeat_list"))) {
                days.add(Integer.parseInt(item));
            }
        } catch (NumberFormatException e) {
            return json(200, obj("response", "400"));
        }
        if (leads.isEmpty() || start > end || days.stream().anyMatch(d -> d < 0 || d > 6) || leads.stream().anyMatch(l -> l <= 0)) {
            return json(200, obj("response", "400"));
        }
        if (end - start > 60) {
            return json(200, obj("response", "413"));
        }
        LocalDate today = LocalDate.now(clock);
        Set<String> yobis = new TreeSet<>();
        if (days.isEmpty()) {
            yobis.add(Timetable.yobi(today));
        }
        for (int d : days) {
            yobis.add(Timetable.yobi(today.with(DayOfWeek.of(d == 0 ? 7 : d))));
        }
        String from = servedStop(q.get("fjigyosha_cd"), q.get("ftei_cd"));
        String to = servedStop(q.get("tjigyosha_cd"), q.get("ttei_cd"));
        String via = servedStop(q.get("jkn_vjigyosha_cd"), q.get("jkn_vtei_cd"));
        TreeMap<Integer, TreeMap<Integer, Set<String>>> stops = new TreeMap<>();
        TreeMap<Integer, Set<String>> firstTimes = new TreeMap<>();
        boolean any = false;
        for (String yobi : yobis) {
            List<List<Leg>> ways = from == null || to == null ? List.of() : timetable.plan(yobi, from, to, via, true, t -> true);
            for (List<Leg> way : ways) {
                Leg leg = way.get(0);
                if (leg.dep() < start || leg.dep() > end) {
                    continue;
                }
                any = true;
                for (int lead : leads) {
                    int at = leg.dep() - lead;
                    if (at < leg.trip.time(0)) {
                        firstTimes.computeIfAbsent(lead, l -> new TreeSet<>()).add(hm(leg.trip.time(0)));
                    } else {
                        int s = 0;
                        while (s + 1 < leg.f && leg.trip.time(s + 1) <= at) {
                            s++;
                        }
                        String[] stop = master.stop(leg.trip.k.jigyosha, leg.trip.k.stops[s]);
                        stops.computeIfAbsent(lead, l -> new TreeMap<>()).computeIfAbsent(leg.f - s, g -> new LinkedHashSet<>()).add(stop[2]);
                    }
                }
            }
        }
        if (!any) {
            return json(200, obj("response", "404"));
        }
        LocalDate endDate = !days.isEmpty() ? today.plusDays(30) : minuteOfDay(now()) > end ? today.plusDays(1) : today;
        String id = q.getOrDefault("reserve_id", "");
        if ("1".equals(q.get("reserve_type"))) {
            id = reserve("F", id, q.get("endpoint_id"), String.join("/", "favorite", from, to, String.valueOf(via),
                    String.valueOf(start), String.valueOf(end), days.toString(), leads.toString()));
        }
        return json(200, obj("response", "200", "reserve_id", id,
                "end_date", endDate.getYear() + "/" + endDate.getMonthValue() + "/" + endDate.getDayOfMonth(),
                "tsuchi_tei_list", stops, "shihatsu_time_list", firstTimes));
    }

    /** 200 and removed when the endpoint holds the reservation, 404 when not, 400 for missing values. */
    private Reply pushRelease(Map<String, String> q) {
        String endpoint = q.get("endpoint_id"), id = q.get("reserve_id");
        if (endpoint == null || endpoint.isEmpty() || id == null || id.isEmpty()) {
            return json(200, obj("response", "400"));
        }
        Map<String, String> r = reservations.get(id);
        if (r == null || !r.get("endpoint").equals(endpoint)) {
            return json(200, obj("response", "404"));
        }
        reservations.remove(id);
        return json(200, obj("response", "200"));
    }

    // ---------------------------------------------------------------------------------------
    // Feedback and place search
    // ---------------------------------------------------------------------------------------

    /** A usage report: a new id, or HTTP 400 with error_code 1 when one of the three fields is missing. */
    private Reply reports(Map<String, String> q) {
        for (String key : List.of("report[favorite]", "report[history]", "report[place]")) {
            if (!q.containsKey(key)) {
                return json(400, obj("result", obj("id", "", "error_code", 1, "vallid", false)));
            }
        }
        String id = String.format("R%06d", sequence.incrementAndGet());
        return json(200, obj("result", obj("id", id, "error_code", 0, "vallid", true)));
    }

    /** Places of the kind whose name or kana holds the word, up to limit; code 4000 without a word. */
    private Reply zmap(String kind, Map<String, String> q) {
        String word = q.getOrDefault("word", "").trim();
        if (word.isEmpty()) {
            return json(200, obj("status", obj("code", "4000", "text", "word is missing"), "info", obj("hit", 0), "item", List.of()));
        }
        List<Object> hits = new ArrayList<>();
        for (String[] p : places) {
            if (p[0].equals(kind) && (p[1].contains(word) || p[2].contains(word))) {
                hits.add(obj("text", p[1], "kana", p[2], "lat", Double.parseDouble(p[3]), "lon", Double.parseDouble(p[4])));
            }
        }
        int limit;
        try {
            limit = Integer.parseInt(q.getOrDefault("limit", "5"));
        } catch (NumberFormatException e) {
            limit = 5;
        }
        return json(200, obj("status", obj("code", "0000", "text", "OK"), "info", obj("hit", hits.size()),
                "item", hits.subList(0, Math.min(limit, hits.size()))));
    }
}
