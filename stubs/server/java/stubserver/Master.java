package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in server (see StubServer), standing in for the master-data host's bus-stop
 * master: every version whose tei.{version}.csv and hyo.{version}.csv lie in one of the given
 * folders (the first-run master in src/main/assets/master, the newer one in stubs/server/data).
 * It builds the full zip of a version and the difference zip between two versions (ins, upd and
 * del files for stops and poles, and the summary of the newer version) from those CSVs.
 */
final class Master {

    private static final Pattern TEI = Pattern.compile("tei\\.(\\d{8})\\.csv");

    private final TreeMap<String, Path> dirs = new TreeMap<>();
    private final Map<String, String[]> stops = new HashMap<>();
    private final Map<String, String[]> poles = new HashMap<>();

    Master(Path... folders) throws IOException {
        for (Path folder : folders) {
            try (Stream<Path> files = Files.list(folder)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Matcher m = TEI.matcher(file.getFileName().toString());
                    if (m.matches()) {
                        dirs.put(m.group(1), folder);
                    }
                }
            }
        }
        // Newer versions overwrite older rows, so a name is the latest one and a deleted stop
        // still has its last row.
        for (String v : dirs.keySet()) {
            for (String[] row : rows("tei", v)) {
                stops.put(row[0] + "," + row[1], row);
            }
            for (String[] row : rows("hyo", v)) {
                poles.put(row[0] + "," + row[1] + "," + row[3], row);
            }
        }
    }

    List<String> versions() {
        return new ArrayList<>(dirs.keySet());
    }

    boolean has(String version) {
        return dirs.containsKey(version);
    }

    /** A stop row (company, code, name, kana, romaji, city, kind, lat, lon, ...), or null. */
    String[] stop(String jigyosha, String code) {
        return stops.get(jigyosha + "," + code);
    }

    /** A pole row (company, code, code2, pole, lat, lon), or null. */
    String[] pole(String jigyosha, String code, String hyochu) {
        return poles.get(jigyosha + "," + code + "," + hyochu);
    }

    List<String[]> rows(String kind, String version) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dirs.get(version).resolve(kind + "." + version + ".csv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    /** tei, hyo and summary of one version. */
    byte[] zip(String version) throws IOException {
        Map<String, String> files = new LinkedHashMap<>();
        files.put("tei." + version + ".csv", csv(rows("tei", version)));
        files.put("hyo." + version + ".csv", csv(rows("hyo", version)));
        files.put("summary." + version + ".csv", summary(version));
        return zip(files);
    }

    /** What turns the older version into the newer one, and the newer one's summary. */
    byte[] diffZip(String newer, String older) throws IOException {
        Map<String, String> files = new LinkedHashMap<>();
        diff(files, "tei", newer, older, 2);
        diff(files, "hyo", newer, older, 4);
        files.put("summary." + newer + ".csv", summary(newer));
        return zip(files);
    }

    /**
     * Rows keyed by their first keyColumns columns (a stop by company and code, a code starting
     * with D by code alone; a pole by company, both codes and pole): new keys go to ins, changed
     * rows to upd, missing keys to del.
     */
    private void diff(Map<String, String> files, String kind, String newer, String older, int keyColumns) throws IOException {
        Map<String, String[]> before = keyed(rows(kind, older), keyColumns);
        Map<String, String[]> after = keyed(rows(kind, newer), keyColumns);
        List<String[]> ins = new ArrayList<>(), upd = new ArrayList<>(), del = new ArrayList<>();
        for (Map.Entry<String, String[]> e : after.entrySet()) {
            String[] old = before.get(e.getKey());
            if (old == null) {
                ins.add(e.getValue());
            } else if (!Arrays.equals(old, e.getValue())) {
                upd.add(e.getValue());
            }
        }
        for (Map.Entry<String, String[]> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                del.add(e.getValue());
            }
        }
        String prefix = kind + "." + newer + "-" + older;
        files.put(prefix + "-ins.csv", csv(ins));
        files.put(prefix + "-upd.csv", csv(upd));
        files.put(prefix + "-del.csv", csv(del));
    }

    private static Map<String, String[]> keyed(List<String[]> rows, int keyColumns) {
        Map<String, String[]> map = new LinkedHashMap<>();
        for (String[] row : rows) {
            String key = keyColumns == 2 && row[1].startsWith("D") ? row[1]
                    : String.join(",", Arrays.copyOf(row, keyColumns));
            map.put(key, row);
        }
        return map;
    }

    /**
     * a,stops,poles; then j,company,stops,poles for each company; then t,company,kind,stops for
     * each company and kind. Poles count distinct (company, code, code2, pole).
     */
    String summary(String version) throws IOException {
        List<String[]> tei = rows("tei", version);
        TreeSet<String> poleKeys = new TreeSet<>();
        for (String[] row : rows("hyo", version)) {
            poleKeys.add(String.join(",", Arrays.copyOf(row, 4)));
        }
        TreeMap<String, int[]> companies = new TreeMap<>();
        TreeMap<String, Integer> kinds = new TreeMap<>();
        for (String[] row : tei) {
            companies.computeIfAbsent(row[0], c -> new int[2])[0]++;
            kinds.merge(row[0] + "," + row[6], 1, Integer::sum);
        }
        for (String key : poleKeys) {
            companies.computeIfAbsent(key.substring(0, key.indexOf(',')), c -> new int[2])[1]++;
        }
        StringBuilder sb = new StringBuilder("a," + keyed(tei, 2).size() + "," + poleKeys.size() + "\n");
        companies.forEach((c, n) -> sb.append("j,").append(c).append(',').append(n[0]).append(',').append(n[1]).append('\n'));
        kinds.forEach((k, n) -> sb.append("t,").append(k).append(',').append(n).append('\n'));
        return sb.toString();
    }

    private static String csv(List<String[]> rows) {
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows) {
            sb.append(String.join(",", row)).append('\n');
        }
        return sb.toString();
    }

    private static byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
