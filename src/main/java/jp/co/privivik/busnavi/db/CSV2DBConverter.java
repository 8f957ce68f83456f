/*
 * Loads bus master data, delivered as CSV files in the app cache directory, into the local
 * greenDAO tables for bus stops, Hyochu rows and places. A full import (initBusstopDB, sync) runs
 * updateBusstopDB, which writes each file straight to the database and then removes stops that no
 * replacement file contained. The incremental path (rapidSync) chains diff downloads through
 * rapidSyncPart into rapidUpdateBusstopDB, which stages changes in memory, commits them in one
 * transaction and then checks row counts against a summary file. After a successful import the
 * route tables are emptied and the master version is saved in preferences and on the app object,
 * and downloaded files are deleted from the cache whether or not the import succeeded.
 */
package jp.co.privivik.busnavi.db;

import android.content.Context;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.HyochuOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.util.KanaUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.webapi.HistoryAndroidResponse;
import jp.co.privivik.busnavi.webapi.MasterDataService;

import org.greenrobot.greendao.database.Database;

public class CSV2DBConverter {

    /**
     * Process-wide singleton created lazily by getInstance; it keeps the Context passed on the
     * first call for its whole life.
     */
    private static CSV2DBConverter instance;

    private static final String BUSSOP_KEY = "BusStop";
    private static final String PLACE_KEY = "Place";

    /**
     * File-type prefixes, matched with startsWith against each downloaded file name to choose how
     * that CSV is parsed.
     */
    private static final String CSV_TEI = "tei";
    private static final String CSV_EKI = "eki";
    private static final String CSV_LND = "lnd";
    private static final String CSV_HYO = "hyo";
    private static final String CSV_SUMMARY = "summary";

    /**
     * Collaborators looked up once in the constructor and shared by every import method below.
     */
    AppImpl app;
    Context context;
    BusInfoPrefs busInfoPrefs;
    PlaceOperator placeOperator;
    HyochuOperator hyochuOperator;
    BusstopOperator busstopOperator;
    DebugPrefs debugPrefs;
    // 全件置換で更新・追加されたバス停のID（置換ファイルがなければnull）
    private Set<Long> keptBusstopIds;

    /**
     * Every collaborator is fetched from its own singleton here, so this object holds no
     * per-import state except keptBusstopIds.
     */
    public CSV2DBConverter(Context context) {
        this.context = context;
        app = AppImpl.getInstance();
        busInfoPrefs = BusInfoPrefs.getInstance(this.context);
        placeOperator = PlaceOperator.getInstance();
        hyochuOperator = HyochuOperator.getInstance();
        busstopOperator = BusstopOperator.getInstance();
        debugPrefs = DebugPrefs.getInstance(app.getApplicationContext());
    }

    /**
     * Synchronized so two threads calling this at the same time cannot build two converters; later
     * calls ignore their context argument.
     */
    public static synchronized CSV2DBConverter getInstance(Context context) {
        if (instance == null) {
            instance = new CSV2DBConverter(context);
        }
        return instance;
    }

    public interface InitBusstopDBCallback {
        void onResponse();
        void onFailure();
    }

    /**
     * DBの初期化
     */
    public void initBusstopDB(final InitBusstopDBCallback callback) {
        // The initial data files are expected in the cache directory and are deleted from it in
        // the finally block once the import ends.
        File cacheDir = app.getCacheDir();
        DBInitilizeData.get(app, cacheDir, fileNames -> {
            try {
                // The version is taken as the second dot-separated part of the first file name,
                // e.g. "tei.v2.csv" gives "v2". An empty list or a name without a dot throws here,
                // before the database is touched, and the catch below turns that into onFailure.
                String version = fileNames.get(0).split("\\.")[1];
                // Full import with deleteMissing true, so stops not listed in any replacement file
                // of this batch are removed afterwards.
                updateBusstopDB(cacheDir, fileNames, true);
                // 経路はクリア
                clearRosen();
                // お気に入りアラームは期限切れへ
                expireAllFavoriteAlarm();
                // マスタバージョンを更新
                busInfoPrefs.setUpdatedAt(version);
                app.setBusMasterVersion(version);
                if (callback != null) {
                    callback.onResponse();
                }
            } catch (Exception e) {
                // Any failure, including the RuntimeException that updateBusstopDB wraps around an
                // IOException, ends here; the version preferences are not written on this path.
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure();
                }
            } finally {
                // 削除
                for (String fileName : fileNames) {
                    File deleteFile = new File(cacheDir, fileName);
                    deleteFile.delete();
                }
            }
        });
    }

    public interface UpdateHistoryCallback {
        void onResponse(HistoryAndroidResponse response);

        void onFailure();
    }

    /**
     * 履歴を取得して、最新のマスタバージョンを保存
     */
    public void updateHistory(UpdateHistoryCallback callback) {
        // The debug flag is passed to the service on every call, so each request follows the
        // current debug setting.
        MasterDataService.getHistoryAndroid(debugPrefs.getDbDebugMode(), new MasterDataService.GetHistoryAndroidCallback() {
            @Override
            public void onResponse(HistoryAndroidResponse response) {
                // The latest version reported by the server is stored before the caller is
                // notified, even though no data has been imported yet.
                busInfoPrefs.setCurrentMasterVer(response.getLatest());
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public interface RapidSyncCallback {
        void onResponse();

        void onFailure(Throwable throwable);
    }

    /**
     * Collects the server versions after nowDate and up to newDate, pairs each with the version
     * before it, and hands the pairs to rapidSyncPart for one diff download per pair.
     */
    public void rapidSync(final String newDate, final String nowDate, final RapidSyncCallback callback) {
        // 履歴を取得して、差分部分を作る
        MasterDataService.getAllHistory(debugPrefs.getDbDebugMode(), new MasterDataService.GetAllHistoryCallback() {
            @Override
            public void onResponse(List<String> histories) {
                // 履歴を見て差分を作る
                List<String[]> diffList = Lists.newArrayList();
                // currentから順に、{新しい版, 一つ前の版} の組に分割していく
                String currentVersion = nowDate;
                // Versions are compared as strings, and the chaining assumes the history list is
                // in ascending order. Example: nowDate "v1", newDate "v3", histories
                // ["v1","v2","v3","v4"] gives pairs {"v2","v1"} and {"v3","v2"}; "v1" fails the
                // lower bound and "v4" the upper bound.
                for (String history : histories) {
                    if (history.compareTo(nowDate) > 0 && history.compareTo(newDate) <= 0) {
                        String[] diffDef = {history, currentVersion};
                        diffList.add(diffDef);
                        currentVersion = history;
                    }
                }
                // More than ten steps are rejected through this anonymous callback's own
                // onFailure, which forwards the exception to the caller; nothing is downloaded in
                // that case.
                if (diffList.size() > 10) {
                    onFailure(new Exception("差分が10個を超えてる"));
                } else {
                    rapidSyncPart(diffList, callback);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
    }

    /**
     * Consumes diffList from the front, one pair per call: it downloads the diff for {newer,
     * older}, applies it, and either finishes or calls itself again from the download callback.
     * The list is mutated, so the caller must not reuse it.
     */
    void rapidSyncPart(List<String[]> diffList, final RapidSyncCallback callback) {
        // An empty list on the first call means no version lay between the two dates; that is
        // reported as a failure, not as success.
        if (diffList == null || diffList.isEmpty()) {
            if (callback != null) {
                callback.onFailure(new Exception("差分定義が空"));
            }
            return;
        }
        String[] diffDef = diffList.remove(0);
        if (diffDef == null || diffDef.length < 2) {
            if (callback != null) {
                callback.onFailure(new Exception("差分定義が不正"));
            }
            return;
        }
        // Index 0 is the newer version and index 1 the older one, matching how rapidSync builds
        // each pair.
        String currentVersion = diffDef[0];
        String oldVersion = diffDef[1];
        // ファイルを取得
        final File cachedir = app.getCacheDir();
        app.trackEvent("バス停マスタ取込", "log_バス停マスタ取込_差分DL開始", String.format("%s-%s.zip", currentVersion, oldVersion));
        MasterDataService.getLatestDiff(debugPrefs.getDbDebugMode(), currentVersion, oldVersion, cachedir, new MasterDataService.GetLatestDiffCallback() {
            @Override
            public void onResponse(List<String> fileNames) {
                try {
                    // Applies this step's diff inside its own transaction; a thrown
                    // DbUpdateException stops the chain, leaving earlier steps applied and the
                    // saved version unchanged.
                    rapidUpdateBusstopDB(cachedir, fileNames);
                    app.trackEvent("バス停マスタ取込", "log_バス停マスタ取込_差分DL終了", String.format("%s-%s.zip", currentVersion, oldVersion));
                    // Only after the last pair has been applied are routes cleared and the version
                    // advanced, so currentVersion here is the newest version of the whole chain.
                    if (diffList.isEmpty()) {
                        // 経路はクリア
                        clearRosen();
                        // マスタバージョンを更新
                        busInfoPrefs.setUpdatedAt(currentVersion);
                        app.setBusMasterVersion(currentVersion);
                        if (callback != null) {
                            callback.onResponse();
                        }
                    } else {
                        // The next step starts from inside this callback, so steps run strictly
                        // one after another and each one's files are deleted by its own finally
                        // block.
                        rapidSyncPart(diffList, callback);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                } finally {
                    // 削除
                    for (String fileName : fileNames) {
                        File deleteFile = new File(cachedir, fileName);
                        deleteFile.delete();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
    }

    /**
     * データベース同期
     */
    public interface SyncCallback {
        void onResponse();
        void onFailure();
    }

    public void sync(final String latest, final SyncCallback callback) {
        // ファイルを取得
        final File cachedir = app.getCacheDir();
        app.trackEvent("バス停マスタ取込", "log_バス停マスタ取込_全件DL開始", String.format("%s.zip", latest));
        // Downloads the full master archive for the given version into the cache directory and
        // imports every extracted file.
        MasterDataService.getLatest(debugPrefs.getDbDebugMode(), latest, cachedir, new MasterDataService.GetLatestCallback() {
            @Override
            public void onResponse(List<String> fileNames) {
                try {
                    // Full replacement with deleteMissing true, the same path initBusstopDB uses.
                    updateBusstopDB(cachedir, fileNames, true);
                    // 経路はクリア
                    clearRosen();
                    // マスタバージョンを更新
                    busInfoPrefs.setUpdatedAt(latest);
                    app.setBusMasterVersion(latest);
                    app.trackEvent("バス停マスタ取込", "log_バス停マスタ取込_全件DL終了", String.format("%s.zip", latest));
                    if (callback != null) {
                        callback.onResponse();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Calls the anonymous callback's onFailure, which forwards to the caller, so
                    // success and failure are reported through one path.
                    onFailure();
                } finally {
                    // 削除
                    for (String fileName : fileNames) {
                        File deleteFile = new File(cachedir, fileName);
                        deleteFile.delete();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Applies one diff set. Stop changes are staged against an in-memory map of all stops and
     * Hyochu changes against an in-memory copy of the Hyochu table, then written in one
     * transaction; afterwards the totals are compared with the summary file and any mismatch
     * throws DbUpdateException.
     */
    public void rapidUpdateBusstopDB(File directory, List<String> fileNames) throws DbUpdateException {
        // ちゃんと更新できたかどうかの指標用
        int expectedStopTotal = -1;
        int expectedHyochuTotal = -1;
        Map<String, Integer> expectedStopCounts = new HashMap<>();
        Map<String, Integer> expectedHyochuCounts = new HashMap<>();
        Map<String, Integer> expectedKindCounts = new HashMap<>();


        Map<String, Integer> actualStopCounts = new HashMap<>();
        Map<String, Integer> actualKindCounts = new HashMap<>();

        BusStopDao busStopDao = app.getBusStopDao();
        List<BusStop> updatedBusstops = Lists.newArrayList(); // updateList
        List<BusStop> insertBusstops = Lists.newArrayList(); // insertList
        List<BusStop> deleteBusstops = Lists.newArrayList(); // deleteList
        List<Hyochu> deleteHyochus = Lists.newArrayList();
        List<Hyochu> updatedHyochus = Lists.newArrayList();
        List<Hyochu> insertedHyochus = Lists.newArrayList();

        // totalBefore mirrors the Hyochu table through every file of the batch, so later files see
        // rows added, replaced or removed by earlier ones.
        List<Hyochu> totalBefore = hyochuOperator.getHyochuAll();
        List<BusStop> allBusstop = busstopOperator.getBusstopAll();
        Map<String, BusStop> allBusstopMap = new HashMap<>();
        for (BusStop busStop : allBusstop) {
            // Stops whose code starts with "D" are keyed by code alone, all others by
            // "operatorCode,stopCode"; every lookup below must build keys the same way or it will
            // miss.
            if (busStop.getBusstopCd().startsWith("D")) {
                allBusstopMap.put(busStop.getBusstopCd(), busStop);
            } else {
                allBusstopMap.put(busStop.getJigyoshaCd() + "," + busStop.getBusstopCd(), busStop);
            }
        }
        expectedStopCounts.clear();
        expectedHyochuCounts.clear();
        expectedKindCounts.clear();
        for (String fileName : fileNames) {
            try (CSVReader reader = new CSVReader(new BufferedReader(new FileReader(directory + "/" + fileName)))) {
                String type = null;
                if (fileName.startsWith(CSV_TEI) || fileName.startsWith(CSV_EKI) || fileName.startsWith(CSV_LND)) {
                    if (fileName.startsWith(CSV_TEI)) {
                        type = CSV_TEI;
                    } else if (fileName.startsWith(CSV_EKI)) {
                        type = CSV_EKI;
                    } else if (fileName.startsWith(CSV_LND)) {
                        type = CSV_LND;
                    }
                    // indexOf(...) > 0 requires "del" somewhere after the first character, so a
                    // name that merely starts with "del" is not treated as a delete file.
                    if (fileName.indexOf("del") > 0) {
                        // 削除
                        for (String[] line : reader) {
                            BusStop busstop = null;
                            if (line[1].startsWith("D")) {
                                busstop = allBusstopMap.get(line[1]);
                                // Removing the key keeps allBusstopMap equal to the set of stops
                                // that should exist after the commit, which the total check later
                                // relies on.
                                allBusstopMap.remove(line[1]);
                            } else {
                                busstop = allBusstopMap.get(line[0] + "," + line[1]);
                                allBusstopMap.remove(line[0] + "," + line[1]);
                            }
                            if (busstop != null) {
                                deleteBusstops.add(busstop);
                            }
                        }
                    } else {
                        // 置換
                        for (final String[] csvLine : reader) {
                            BusStop busstop;
                            if (csvLine[1].startsWith("D")) {
                                busstop = allBusstopMap.get(csvLine[1]);
                            } else {
                                busstop = allBusstopMap.get(csvLine[0] + "," + csvLine[1]);
                            }
                            if (busstop != null) {
                                // TODO: ここでplace更新を行うべき
                                busstop = setupBusstop(busstop, csvLine, type);
                                updatedBusstops.add(busstop);
                            } else {
                                busstop = setupBusstop(new BusStop(), csvLine, type);
                                insertBusstops.add(busstop);
                            }
                            if (csvLine[1].startsWith("D")) {
                                allBusstopMap.put(csvLine[1], busstop);
                            } else {
                                allBusstopMap.put(csvLine[0] + "," + csvLine[1], busstop);
                            }
                        }
                    }
                } else if (fileName.startsWith("hyo")) {
                    if (fileName.indexOf("upd") > 0) {
                        // 置換
                        for (String[] line : reader) {
                            String jigyoshaCd = line[0];    // 事業者コード
                            String busstopCd = line[1];     // 系統ごとのバス停コード
                            String busstopCd2 = line[2];    // 全系統バス停コード
                            String hyochuCd = line[3];      // 標柱コード

                            // findHyochu is a linear scan over the whole list, so each row costs
                            // time proportional to the table size.
                            FindHyochuResult findResult = findHyochu(totalBefore, jigyoshaCd, busstopCd, busstopCd2, hyochuCd);
                            if (findResult.mIsHit) {
                                // あった場合は置換
                                Hyochu hyochu = setupHyochu(findResult.mHitHyochu, line);
                                totalBefore.set(findResult.mHitIndex, hyochu);

                                // 次に前に作っていたものへのツッコミを行う
                                FindHyochuResult findResult2 = findHyochu(updatedHyochus, jigyoshaCd, busstopCd, busstopCd2, hyochuCd);
                                if (findResult2.mIsHit) {
                                    // あったらそれを更新
                                    updatedHyochus.set(findResult2.mHitIndex, hyochu);
                                } else {
                                    updatedHyochus.add(hyochu);
                                }
                            } else {
                                // なかった場合は追加
                                Hyochu hyochu = setupHyochu(new Hyochu(), line);
                                insertedHyochus.add(hyochu);
                                // Added to the mirror so that later "upd" or "del" rows in the
                                // same batch can find it.
                                totalBefore.add(hyochu);
                            }
                        }
                    } else if (fileName.indexOf("del") > 0) {
                        // 削除
                        for (String[] line : reader) {
                            String jigyoshaCd = line[0];    // 事業者コード
                            String busstopCd = line[1];     // 系統ごとのバス停コード
                            String busstopCd2 = line[2];    // 全系統バス停コード
                            String hyochuCd = line[3];      // 標柱コード

                            FindHyochuResult findResult = findHyochu(totalBefore, jigyoshaCd, busstopCd, busstopCd2, hyochuCd);
                            if (findResult.mIsHit) {
                                // あった場合は削除対象に追加
                                deleteHyochus.add(findResult.mHitHyochu);
                                // Removal by index is safe because findHyochu returns the index of
                                // the first match in this same list.
                                totalBefore.remove(findResult.mHitIndex);
                            }
                        }
                    } else {
                        if (fileName.indexOf("ins") > 0) {
                            // 追加
                            for (String[] line : reader) {
                                Hyochu hyochu = setupHyochu(new Hyochu(), line);
                                insertedHyochus.add(hyochu);
                                totalBefore.add(hyochu);
                            }
                        } else {
                            // 全件置換
                            app.getHyochuDao().deleteAll();
                            totalBefore.clear();

                            List<Hyochu> otherList = createHyochus(reader);
                            totalBefore.addAll(otherList);

                            // Changes staged from earlier files are dropped because the table was
                            // just rebuilt from this file.
                            insertedHyochus = new ArrayList<>();
                            updatedHyochus = new ArrayList<>();
                            deleteHyochus = new ArrayList<>();
                        }
                    }
                } else if (fileName.startsWith(CSV_SUMMARY)) {
                    for (String[] line : reader) {
                        // 全事業者レコードの場合、事業者CD欄にa
                        if (line[0].equals("a")) {
                            expectedStopTotal = Integer.valueOf(line[1]);
                            expectedHyochuTotal = Integer.valueOf(line[2]);
                        } else if (line[0].equals("j")) {
                            expectedStopCounts.put(line[1], Integer.valueOf(line[2]));
                            expectedHyochuCounts.put(line[1], Integer.valueOf(line[3]));
                        } else if (line[0].equals("t")) {
                            expectedKindCounts.put(line[1] + line[2], Integer.valueOf(line[3]));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new DbUpdateException(e);
            }
        }
        try {
            // Stop inserts, updates, deletes, place removal and Hyochu changes share one
            // transaction; any exception skips setTransactionSuccessful, so endTransaction rolls
            // all of them back.
            busStopDao.getDatabase().beginTransaction();
            busStopDao.insertInTx(insertBusstops);
            busStopDao.updateInTx(updatedBusstops);
            if (deleteBusstops.size() > 0) {
                LOG.i("delete");
                busStopDao.deleteInTx(deleteBusstops);
                placeOperator.delete(deleteBusstops);
            }
            // 置換反映
            app.getHyochuDao().insertInTx(insertedHyochus);
            app.getHyochuDao().updateInTx(updatedHyochus);
            app.getHyochuDao().deleteInTx(deleteHyochus);

            busStopDao.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            throw new DbUpdateException(e);
        } finally {
            busStopDao.getDatabase().endTransaction();
        }
        // 件数確認しておく. 数が違っていたら例外投げる
        int totalHyochuNum = hyochuOperator.getHyochuCount(null);
        if (totalHyochuNum != expectedHyochuTotal) {
            throw new DbUpdateException(
                    String.format(" 標柱の件数が不一致 %1$s であるべきところが %2$s",
                            expectedHyochuTotal, totalHyochuNum));
        }
        // The stop total is taken from the in-memory map rather than from the database.
        if (allBusstopMap.size() != expectedStopTotal) {
            throw new DbUpdateException(
                    String.format(" バス停の件数が不一致 %1$s であるべきところが %2$s",
                            expectedStopTotal, allBusstopMap.size()));
        }
        // 標柱
        for (String jigyoshaCd : expectedHyochuCounts.keySet()) {
            Integer expectedCount = expectedHyochuCounts.get(jigyoshaCd);
            int realCount = hyochuOperator.getHyochuCount(jigyoshaCd);
            // An expected count of 0 also accepts an operator that has no rows; otherwise the
            // stored count must equal it exactly.
            if (expectedCount.equals(0)) {
                if (realCount != 0) {
                    throw new DbUpdateException(
                            String.format("標柱(%1$s)の件数が不一致 %2$s であるべきところが %3$s",
                                    jigyoshaCd, 0, realCount));
                }
            } else {
                if (!expectedCount.equals(realCount)) {
                    throw new DbUpdateException(
                            String.format("標柱(%1$s)の件数が不一致 %2$s であるべきところが %3$s",
                                    jigyoshaCd, expectedCount, realCount));
                }
            }
        }
        // バス停
        for (String key : allBusstopMap.keySet()) {
            BusStop busstop = allBusstopMap.get(key);
            Integer stopCount = actualStopCounts.get(busstop.getJigyoshaCd());
            stopCount = stopCount == null ?
                    Integer.valueOf(1) : Integer.valueOf(stopCount.intValue() + 1);
            actualStopCounts.put(busstop.getJigyoshaCd(), stopCount);
            String kindKey = busstop.getJigyoshaCd() + busstop.getKind();
            Integer kindCount = actualKindCounts.get(kindKey);
            kindCount = kindCount == null ?
                    Integer.valueOf(1) : Integer.valueOf(kindCount.intValue() + 1);
            actualKindCounts.put(kindKey, kindCount);
        }
        for (String jigyoshaCd : expectedStopCounts.keySet()) {
            Integer expectedCount = expectedStopCounts.get(jigyoshaCd);
            Integer realCount2 = actualStopCounts.get(jigyoshaCd);
            // An operator expected to have 0 stops may be missing from actualStopCounts; a
            // non-zero expectation against a missing operator fails because equals(null) is false.
            if (expectedCount.equals(0)) {
                if (realCount2 != null && !realCount2.equals(0)) {
                    throw new DbUpdateException(
                            String.format("バス停(%1$s)の件数が不一致 %2$s であるべきところが %3$s",
                            jigyoshaCd, expectedCount, realCount2));
                }
            } else {
                if (!expectedCount.equals(realCount2)) {
                    throw new DbUpdateException(
                            String.format("バス停(%1$s)の件数が不一致 %2$s であるべきところが %3$s",
                            jigyoshaCd, expectedCount, realCount2));
                }
            }
        }
        // These maps are local, so clearing them only releases their contents early.
        actualStopCounts.clear();
        expectedStopCounts.clear();
        // 種別
        for (String kindKey : expectedKindCounts.keySet()) {
            Integer expectedCount = expectedKindCounts.get(kindKey);
            Integer realCount3 = actualKindCounts.get(kindKey);
            if (expectedCount.equals(0)) {
                if (realCount3 != null && !realCount3.equals(0)) {
                    throw new DbUpdateException(
                            String.format("バス停(%1$s)の件数が不一致 %2$s であるべきところが %3$s",
                                    kindKey, expectedCount, realCount3));
                }
            } else {
                if (!expectedCount.equals(realCount3)) {
                    throw new DbUpdateException(
                            String.format("バス停(%1$s)の件数が不一致 %2$s であるべきところが %3$s",
                                    kindKey, expectedCount, realCount3));
                }
            }
        }
        expectedKindCounts.clear();
        actualKindCounts.clear();
    }
    // 標柱を順に探して、なければmIsHitがfalseの結果を返す
    class FindHyochuResult {
        private Hyochu mHitHyochu;
        private int mHitIndex;
        private boolean mIsHit;
    }
    /**
     * Returns the first entry matching all four codes together with its index, so callers can
     * replace or remove it in place; a miss leaves mHitHyochu null and mHitIndex 0.
     */
    FindHyochuResult findHyochu(List<Hyochu> hyochus, String jigyoshaCd, String busstopCd, String busstopCd2, String hyochuCd) {
        FindHyochuResult result = new FindHyochuResult();
        for (int i = 0; i < hyochus.size(); i++) {
            Hyochu hyochu = hyochus.get(i);
            if (hyochu.getJigyoshaCd().equals(jigyoshaCd) &&
                    hyochu.getBusstopCd().equals(busstopCd) &&
                    hyochu.getBusstopCd2().equals(busstopCd2) &&
                    hyochu.getHyochuCd().equals(hyochuCd)) {
                result.mHitHyochu = hyochu;
                result.mIsHit = true;
                result.mHitIndex = i;
                return result;
            }
        }
        result.mIsHit = false;
        return result;
    }

    /**
     * バス停データベースの更新
     */
    public void updateBusstopDB(File directory, List<String> fileNames, boolean deleteMissing) {
        // Reset before each batch; null here means no replacement file has recorded stop ids yet.
        keptBusstopIds = null;
        for (String fileName : fileNames) {
            try (CSVReader reader = new CSVReader(new BufferedReader(new FileReader(directory + "/" + fileName)))) {
                // Only files whose names start with one of the known prefixes are read; any other
                // file is opened and skipped.
                if (fileName.startsWith(CSV_TEI)) {
                    updateBusstop(fileName, reader, CSV_TEI, deleteMissing);
                } else if (fileName.startsWith(CSV_EKI)) {
                    updateBusstop(fileName, reader, CSV_EKI, deleteMissing);
                } else if (fileName.startsWith(CSV_LND)) {
                    updateBusstop(fileName, reader, CSV_LND, deleteMissing);
                } else if (fileName.startsWith("hyo")) {
                    // Hyochu files use the same index-greater-than-zero test as
                    // rapidUpdateBusstopDB: "upd" replaces, "del" deletes, "ins" adds, and a name
                    // with none of these marks replaces the whole table.
                    if (fileName.indexOf("upd") > 0) {
                        // 置換
                        replaceHyochus(reader);
                    } else if (fileName.indexOf("del") > 0) {
                        deleteHyochus(reader);
                    } else {
                        if (fileName.indexOf("ins") > 0) {
                            // 追加
                            createHyochus(reader);
                        } else {
                            // 全件置換
                            app.getHyochuDao().deleteAll();
                            createHyochus(reader);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Wrapped as an unchecked exception so the callers' catch (Exception) blocks
                // report it as a failure.
                throw new RuntimeException(e);
            }
        }
        // 全ファイルで更新・追加されなかったデータを削除
        if (deleteMissing && keptBusstopIds != null) {
            // The stops are reloaded after all files ran, so rows inserted in this batch are part
            // of the list and are kept through their recorded ids.
            Collection filtered = Collections2.filter(busstopOperator.getBusstopAll(), new Predicate<BusStop>() {
                @Override
                public boolean apply(BusStop e) {
                    return !keptBusstopIds.contains(e.getId());
                }
            });
            app.getBusStopDao().deleteInTx(filtered);
            placeOperator.delete(filtered);
        }
    }
    /**
     * Dropping and recreating both route tables empties them; the true flags make the drop
     * tolerate a missing table and the create skip an existing one.
     */
    void clearRosen() {
        Database db = app.getDaoSession().getDatabase();
        RosenStepDao.dropTable(db, true);
        RosenStepDao.createTable(db, true);
        RosenDao.dropTable(db, true);
        RosenDao.createTable(db, true);
    }

    private void updateBusstop(String fileName, CSVReader reader, String type, boolean deleteMissing) {
        // Same "del after the first character" rule as the Hyochu files; every other stop file is
        // treated as an insert-or-update.
        if(fileName.indexOf("del") > 0) {
            // 削除
            deleteBusstops(reader);
        }else{
            // 置換
            replaceBusstops(reader, type, deleteMissing);
        }
    }

    /**
     * When deleteMissing is true, the ids of stops in this CSV are recorded; updateBusstopDB then
     * deletes, along with their places, the stops that no CSV in the batch contained.
     */
    private void replaceBusstops(CSVReader reader, final String type, boolean deleteMissing){
        // Each call reloads every stop, so a file sees the rows written by earlier files in the
        // same batch.
        BusStopDao busStopDao = app.getBusStopDao();             

        List<BusStop> updateList = Lists.newArrayList();
        List<BusStop> insertList = Lists.newArrayList();

        List<BusStop> allBusstop = busstopOperator.getBusstopAll();
        // フィルタ用
        Map<String, BusStop> map = new HashMap<String, BusStop>();
        // codeMap is keyed by stop code alone for "D" codes; if several stops share a code, the
        // one loaded last wins.
        Map<String, BusStop> codeMap = new HashMap<String, BusStop>();
        for(BusStop b : allBusstop){
            map.put(b.getJigyoshaCd()+","+b.getBusstopCd(), b);
            codeMap.put(b.getBusstopCd(), b);
        }

        for (String[] csvLine : reader) {
            BusStop busstop = null;
            if(csvLine[1].startsWith("D")){
                busstop = codeMap.get(csvLine[1]);
            }else{
                busstop = map.get(csvLine[0]+","+csvLine[1]);
            }
            if (busstop != null) {
                // TODO: ここでplace更新を行うべき
                busstop = setupBusstop(busstop, csvLine, type);
                updateList.add(busstop);
            } else {
                busstop = setupBusstop(new BusStop(), csvLine, type);
                insertList.add(busstop);
            }
        }

        // Updates run before inserts, and the two batches are written as separate transactions.
        busStopDao.updateInTx(updateList);
        busStopDao.insertInTx(insertList);

        // 更新・追加されたデータを記録（削除はupdateBusstopDBで全ファイル後に行う）
        if (deleteMissing) {
            if (keptBusstopIds == null) {
                keptBusstopIds = new HashSet<>();
            }
            for (BusStop busstop : insertList) {
                // Ids of inserted stops are read after insertInTx, which sets the generated key on
                // each greenDAO entity, so new rows are kept too.
                keptBusstopIds.add(busstop.getId());
            }
            for (BusStop busstop : updateList) {
                keptBusstopIds.add(busstop.getId());
            }
        }
    }

    /**
     * Each row is looked up with a separate database query by operator and stop code; rows with no
     * match are ignored.
     */
    private void deleteBusstops(CSVReader reader){
        BusStopDao busStopDao = app.getBusStopDao();             
        List<BusStop> deleteList = Lists.newArrayList();

        for (String[] csvLine : reader) {
            LOG.i("line %s %s",  csvLine[0], csvLine[1]);
            BusStop busstop = busstopOperator.getBusstop(csvLine[0], csvLine[1]);
            if (busstop != null) {
                deleteList.add(busstop);
            }
        }
        // Places are removed only when at least one stop was found, using the same list as the
        // stop delete.
        if(deleteList.size() >0){
            LOG.i("delete");
            busStopDao.deleteInTx(deleteList);
            placeOperator.delete(deleteList);
        }
    }

    /**
     * Fills a stop from CSV columns 0 to 8, plus columns 9 to 11 (municipality name, reading and
     * romaji) only for "tei" files.
     */
    private BusStop setupBusstop(BusStop busstop, String[] csvLine, String type){
        // The operator code is zero-padded to four digits, e.g. "12" becomes "0012"; a non-numeric
        // value throws NumberFormatException.
        busstop.setJigyoshaCd(String.format("%04d", Integer.parseInt(csvLine[0])));
        busstop.setBusstopCd(csvLine[1]);
        busstop.setName(csvLine[2]);
        busstop.setNameYomi(csvLine[3]);
        // The reading must not be empty, or substring throws; its first character goes through
        // KanaUtil.convVoiceless to form the index initial.
        busstop.setNameInitial(KanaUtil.convVoiceless(busstop.getNameYomi().substring(0, 1)));
        busstop.setNameRomaji(csvLine[4]);
        // English locale keeps the uppercase result independent of the device language, e.g. "abc"
        // gives "A".
        busstop.setNameInitialRomaji(busstop.getNameRomaji().substring(0, 1).toUpperCase(Locale.ENGLISH));
        busstop.setSikuchosonCd(csvLine[5]);
        busstop.setKind(csvLine[6]);
        busstop.setLatitude(Double.parseDouble(csvLine[7]));
        busstop.setLongitude(Double.parseDouble(csvLine[8]));
        if(type.equals(CSV_TEI)) {
            busstop.setSikuchosonName(csvLine[9]);
            busstop.setSikuchosonYomi(csvLine[10]);
            busstop.setSikuchosonRomaji(csvLine[11]);
        }
        return busstop;
    }

    /**
     * Inserts every row of the file in one transaction and returns the new entities, which
     * rapidUpdateBusstopDB adds to its in-memory mirror.
     */
    private List<Hyochu> createHyochus(CSVReader reader){
        List<Hyochu> hyoList = Lists.newArrayList();

        for (String[] csvLine : reader) {
            Hyochu hyochu = setupHyochu(new Hyochu(), csvLine);
            hyoList.add(hyochu);
        }
        app.getHyochuDao().insertInTx(hyoList);
        return hyoList;
    }
    private void replaceHyochus(CSVReader reader){

        List<Hyochu> updateList = Lists.newArrayList();
        List<Hyochu> insertList = Lists.newArrayList();

        for (String[] csvLine : reader) {
            String jigyoshaCd = csvLine[0];   // 事業者コード
            String busstopCd = csvLine[1];   // 系統ごとのバス停コード
            String busstopCd2 = csvLine[2];   // 全系統バス停コード
            String hyochuCd = csvLine[3];   // 標柱コード
            // A database lookup on all four codes decides between update and insert for each row.
            Hyochu hyochu = hyochuOperator.getHyochuStrict(jigyoshaCd, busstopCd, busstopCd2, hyochuCd);

            if(hyochu != null){
                updateList.add(setupHyochu(hyochu, csvLine));
            }else{
                hyochu = new Hyochu();
                insertList.add(setupHyochu(hyochu, csvLine));
            }
        }
        // Updates and inserts are written only after the whole file is read, so a duplicate new
        // row later in the same file is inserted twice.
        app.getHyochuDao().updateInTx(updateList);
        app.getHyochuDao().insertInTx(insertList);
    }
    
    private void deleteHyochus(CSVReader reader){

        List<Hyochu> deleteList = Lists.newArrayList();
        for (String[] csvLine : reader) {
            String jigyoshaCd = csvLine[0];   // 事業者コード
            String busstopCd = csvLine[1];   // 系統ごとのバス停コード
            String busstopCd2 = csvLine[2];   // 全系統バス停コード
            String hyochuCd = csvLine[3];   // 標柱コード
            // Rows with no stored match are skipped silently.
            Hyochu hyochu = hyochuOperator.getHyochuStrict(jigyoshaCd, busstopCd, busstopCd2, hyochuCd);
            if(hyochu!=null){
                deleteList.add(hyochu);
            }
        }
        if(deleteList.size() >0){
            app.getHyochuDao().deleteInTx(deleteList);
        }
    }

    private Hyochu setupHyochu(Hyochu hyochu, String[] csvLine){
        // Same four-digit padding of the operator code as setupBusstop; columns 4 and 5 are
        // latitude and longitude.
        hyochu.setJigyoshaCd(String.format("%04d", Integer.parseInt(csvLine[0])));
        hyochu.setBusstopCd(csvLine[1]);
        hyochu.setBusstopCd2(csvLine[2]);
        hyochu.setHyochuCd(csvLine[3]);
        hyochu.setLatitude(Double.parseDouble(csvLine[4]));
        hyochu.setLongitude(Double.parseDouble(csvLine[5]));
        return hyochu;
    }

    /*
     * 全部のお気に入りアラームのEndDateを過去にするだけ
     */
    public void expireAllFavoriteAlarm(){
        FavoriteAlarm2Dao al2Dao = app.getDaoSession().getFavoriteAlarm2Dao();
        List<FavoriteAlarm2> als = al2Dao.loadAll();
        for(FavoriteAlarm2 al : als){
            // new Date(0) is the epoch, which lies before any current time, so each alarm counts
            // as expired while its other fields are kept.
            al.setEndDate(new Date(0));
        }
        // All alarms are written back in one transaction.
        al2Dao.updateInTx(als);
    }
}
