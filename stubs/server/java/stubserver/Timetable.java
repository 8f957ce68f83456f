package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Part of the stand-in server (see StubServer), standing in for the bus operator's timetable: it
 * reads the routes (keito) of stubs/server/data/keito.csv, lays out their trips (bins) for each
 * day type (yobi), finds trips between two stops with at most one transfer, and writes the route
 * CSV that the master-data host serves under kaishibi4/.
 */
final class Timetable {

    /** One route: its stops in order, the pole used at each stop and the minutes from the first stop. */
    static final class Keito {
        String jigyosha, cd, no, desNo, operate, busType;
        String[] buses, stops, poles;
        int[] offsets;
        final Map<String, int[]> dia = new LinkedHashMap<>(); // yobi -> first, last, every (minutes)
    }

    /** One run of a route on a day type; bin is its trip number in the route CSV. */
    static final class Trip {
        Keito k;
        String yobi, busNo;
        int bin, start;

        int time(int i) {
            return start + k.offsets[i];
        }

        int last() {
            return k.stops.length - 1;
        }
    }

    /** The part of a trip ridden from stop index f to stop index t. */
    static final class Leg {
        final Trip trip;
        final int f, t;

        Leg(Trip trip, int f, int t) {
            this.trip = trip;
            this.f = f;
            this.t = t;
        }

        int dep() {
            return trip.time(f);
        }

        int arr() {
            return trip.time(t);
        }

        boolean covers(String stop) {
            for (int i = f; i <= t; i++) {
                if (trip.k.stops[i].equals(stop)) {
                    return true;
                }
            }
            return false;
        }
    }

    final List<Keito> keitos = new ArrayList<>();
    final List<Trip> trips = new ArrayList<>();

    Timetable(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] c = line.split(",");
            Keito k = new Keito();
            k.jigyosha = c[0];
            k.cd = c[1];
            k.no = c[2];
            k.desNo = c[3];
            k.operate = c[4];
            k.busType = c[5];
            k.buses = c[6].split(" ");
            for (String d : c[7].split(" ")) {
                String[] p = d.split("[=\\-/]");
                k.dia.put(p[0], new int[]{minutes(p[1]), minutes(p[2]), Integer.parseInt(p[3])});
            }
            String[] stops = c[8].split(" ");
            k.stops = new String[stops.length];
            k.poles = new String[stops.length];
            k.offsets = new int[stops.length];
            for (int i = 0; i < stops.length; i++) {
                String[] p = stops[i].split("/");
                k.stops[i] = p[0];
                k.poles[i] = p[1];
                k.offsets[i] = Integer.parseInt(p[2]);
            }
            keitos.add(k);
            for (Map.Entry<String, int[]> e : k.dia.entrySet()) {
                int[] d = e.getValue();
                int bin = 0;
                for (int start = d[0]; start <= d[1]; start += d[2]) {
                    Trip t = new Trip();
                    t.k = k;
                    t.yobi = e.getKey();
                    t.bin = ++bin;
                    t.start = start;
                    t.busNo = k.buses[(bin - 1) % k.buses.length];
                    trips.add(t);
                }
            }
        }
    }

    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2));
    }

    /** Day type of a date: "1" Monday to Friday, "2" Saturday and Sunday. */
    static String yobi(LocalDate date) {
        DayOfWeek d = date.getDayOfWeek();
        return d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY ? "2" : "1";
    }

    boolean runs(String jigyosha) {
        return keitos.stream().anyMatch(k -> k.jigyosha.equals(jigyosha));
    }

    boolean serves(String stop) {
        return keitos.stream().anyMatch(k -> List.of(k.stops).contains(stop));
    }

    Trip trip(String jigyosha, String keito, String yobi, int bin) {
        for (Trip t : trips) {
            if (t.k.jigyosha.equals(jigyosha) && t.k.cd.equals(keito) && t.yobi.equals(yobi) && t.bin == bin) {
                return t;
            }
        }
        return null;
    }

    /** The ride on trip t from one stop to a later one, or null when t does not run so. */
    static Leg leg(Trip t, String yobi, String from, String to, Predicate<Trip> ok) {
        if (!t.yobi.equals(yobi) || !ok.test(t)) {
            return null;
        }
        int f = List.of(t.k.stops).indexOf(from);
        int e = List.of(t.k.stops).lastIndexOf(to);
        return f >= 0 && e > f ? new Leg(t, f, e) : null;
    }

    /**
     * All ways of the day type from one stop to another: the direct trips, or, when there is none
     * and a transfer is allowed, a first trip and the connecting trip that arrives first, keeping
     * for each connecting trip only the first trip that leaves last. With a via stop, one of the
     * legs must pass it.
     */
    List<List<Leg>> plan(String yobi, String from, String to, String via, boolean transfer, Predicate<Trip> ok) {
        List<List<Leg>> direct = new ArrayList<>();
        for (Trip t : trips) {
            Leg l = leg(t, yobi, from, to, ok);
            if (l != null && (via == null || l.covers(via))) {
                direct.add(List.of(l));
            }
        }
        if (!direct.isEmpty() || !transfer) {
            return direct;
        }
        Map<Trip, List<Leg>> bySecond = new LinkedHashMap<>();
        for (Trip a : trips) {
            int f = a.yobi.equals(yobi) && ok.test(a) ? List.of(a.k.stops).indexOf(from) : -1;
            if (f < 0) {
                continue;
            }
            List<Leg> best = null;
            for (int x = f + 1; x <= a.last(); x++) {
                for (Trip b : trips) {
                    Leg second = b.k == a.k ? null : leg(b, yobi, a.k.stops[x], to, ok);
                    if (second != null && second.dep() >= a.time(x)
                            && (best == null || second.arr() < best.get(1).arr())) {
                        best = List.of(new Leg(a, f, x), second);
                    }
                }
            }
            if (best != null && (via == null || best.get(0).covers(via) || best.get(1).covers(via))) {
                List<Leg> before = bySecond.get(best.get(1).trip);
                if (before == null || before.get(0).dep() < best.get(0).dep()) {
                    bySecond.put(best.get(1).trip, best);
                }
            }
        }
        return new ArrayList<>(bySecond.values());
    }

    /**
     * The route CSV of a route and day type: six header names, then the trip numbers; one row per
     * stop with its order, codes, pole, boarding kind (1 board only, 2 alight only, 0 both), the
     * route variant and the time of each trip. Null when the route does not run on that day type.
     */
    String rosenCsv(String jigyosha, String keito, String yobi) {
        List<Trip> ts = new ArrayList<>();
        for (Trip t : trips) {
            if (t.k.jigyosha.equals(jigyosha) && t.k.cd.equals(keito) && t.yobi.equals(yobi)) {
                ts.add(t);
            }
        }
        if (ts.isEmpty()) {
            return null;
        }
        Keito k = ts.get(0).k;
        StringBuilder sb = new StringBuilder("teisha_jun,busstop_cd,busstop_cd2,hyochu_cd,joko_kbn,keito_renban");
        for (Trip t : ts) {
            sb.append(String.format(",%03d", t.bin));
        }
        sb.append('\n');
        for (int i = 0; i < k.stops.length; i++) {
            String joko = i == 0 ? "1" : i == k.stops.length - 1 ? "2" : "0";
            sb.append(String.join(",", String.valueOf(i + 1), k.stops[i], k.stops[i], k.poles[i], joko, k.no));
            for (Trip t : ts) {
                sb.append(String.format(",%02d%02d", t.time(i) / 60, t.time(i) % 60));
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
