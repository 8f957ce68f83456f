/*
 * Keeps bus timetable bookkeeping in the preferences file named BusInfoPrefs: an update time and a
 * master version, both stored as strings, plus two upgrade flags. The strings read as empty text
 * until first stored, and the flags read false until set.
 */
package jp.co.privivik.busnavi.db.pref;

import android.content.Context;

/**
 * バス時刻情報に関するPrefs
 */
public class BusInfoPrefs {

    private static final String PREF_NAME = "BusInfoPrefs";
    private static BusInfoPrefs instance = null;
    private final PrefManager prefManager;

    private BusInfoPrefs(Context c) {
        prefManager = new PrefManager(c, PREF_NAME);
    }

    /**
     * The first caller's Context builds the single instance; contexts passed on later calls are
     * ignored.
     */
    public static synchronized BusInfoPrefs getInstance(Context c) {
        if (instance == null) {
            instance = new BusInfoPrefs(c);
        }
        return instance;
    }

    private static final String UPDATED_AT = "updatedAt";

    public String getUpdatedAt() {
        return prefManager.get(UPDATED_AT, "");
    }

    public void setUpdatedAt(String updatedAt) {
        prefManager.set(UPDATED_AT, updatedAt);
    }


    private static final String CURRENT_MASTER_VER = "currentMasterVer";

    public String getCurrentMasterVer() {
        return prefManager.get(CURRENT_MASTER_VER, "");
    }

    public void setCurrentMasterVer(String currentMasterVer) {
        prefManager.set(CURRENT_MASTER_VER, currentMasterVer);
    }

    /**
     * アップグレード時の処理実行済みフラグ
     */
    private static final String INITILIZE103 = "initilize103";

    public boolean getInitilize103() {
        // A false reading means this upgrade step has not yet been recorded as done; the second
        // flag below follows the same rule.
        return prefManager.get(INITILIZE103, false);
    }

    public void setInitilize103(boolean initilize103) {
        prefManager.set(INITILIZE103, initilize103);
    }

    /**
     * アップグレード時の処理実行済みフラグ
     */
    private static final String INITILIZE1012 = "initilize1012";

    public boolean getInitilize1012() {
        return prefManager.get(INITILIZE1012, false);
    }

    public void setInitilize1012(boolean initilize1012) {
        prefManager.set(INITILIZE1012, initilize1012);
    }
}
