/*
 * Stores the state of one chased bus trip in the preferences file named ChasePrefs: bus number,
 * leg JSON, selected date, origin and destination place ids, badge flag, alarm time, reserve id
 * and alarm set. Most values go through PrefManager. The class also holds a SharedPreferences
 * handle opened with the same file name, so that the reserve id and the alarm set can be written
 * in a single edit. Unset ids and times read as -1, and unset strings as empty text.
 */
package jp.co.privivik.busnavi.db.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * バスチェイスに関するPrefs
 */
public class ChasePrefs {

    private static final String PREF_NAME = "ChasePrefs";
    private static ChasePrefs instance = null;
    private final PrefManager prefManager;
    private final SharedPreferences sharedPreferences;

    /**
     * Both handles are opened with the same PREF_NAME; only editReserveIdAlarms uses the raw
     * SharedPreferences.
     */
    private ChasePrefs(Context c) {
        prefManager = new PrefManager(c, PREF_NAME);
        sharedPreferences = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ChasePrefs getInstance(Context c) {
        if (instance == null) {
            instance = new ChasePrefs(c);
        }
        return instance;
    }

    private static final String BUS_NO = "busNo";

    public String getBusNo() {
        return prefManager.get(BUS_NO, "");
    }

    public void setBusNo(String type) {
        prefManager.set(BUS_NO, type);
    }

    private static final String LEGJSON = "legJson";

    public String getLegjson() {
        return prefManager.get(LEGJSON, "");
    }

    public void setLegjson(String legJson) {
        prefManager.set(LEGJSON, legJson);
    }

    private static final String SELECTED_DATE = "selectedDate";

    public long getSelectedDate() {
        return prefManager.get(SELECTED_DATE, (long) -1);
    }

    public void setSelectedDate(long selectedDate) {
        prefManager.set(SELECTED_DATE, selectedDate);
    }

    // チェイスの FROM を保持
    private static final String FROM_PLACE_ID = "fromPlaceId";

    public long getFromPlaceId() {
        // -1 means that no chase origin is stored, whereas CachePrefs uses 0 for its unset place
        // ids.
        return prefManager.get(FROM_PLACE_ID, (long) -1);
    }

    public void setFromPlaceId(long fromPlaceId) {
        prefManager.set(FROM_PLACE_ID, fromPlaceId);
    }

    // チェイスの TO を保持
    private static final String TO_PLACE_ID = "toPlaceId";

    public long getToPlaceId() {
        return prefManager.get(TO_PLACE_ID, (long) -1);
    }

    public void setToPlaceId(long toPlaceId) {
        prefManager.set(TO_PLACE_ID, toPlaceId);
    }

    // ChaseのMessageにバッジを出すか判断するためのFLG
    private static final String SHOW_BADGE = "showBadge";

    public boolean getShowBadge() {
        return prefManager.get(SHOW_BADGE, false);
    }

    public void setShowBadge(boolean showBadge) {
        prefManager.set(SHOW_BADGE, showBadge);
    }

    // チェイスの通知アラーム時刻
    private static final String ALARM_AT = "alarmAt";

    public long getAlarmAt() {
        return prefManager.get(ALARM_AT, (long) -1);
    }

    public void setAlarmAt(long alarmAt) {
        prefManager.set(ALARM_AT, alarmAt);
    }

    public void removeAlarmAt() {
        // Removing the key makes getAlarmAt return -1 again.
        prefManager.remove(ALARM_AT);
    }

    private static final String RESERVE_ID = "reserveId";

    public String getReserveId() {
        return prefManager.get(RESERVE_ID, "");
    }

    public void setReserveId(String reserveId) {
        prefManager.set(RESERVE_ID, reserveId);
    }

    // アラームのリスト保持
    private static final String ALARMS = "alarms";

    public Set<String> getAlarms() {
        // A new empty set is passed as the default on every call.
        return prefManager.get(ALARMS, new HashSet<String>(0));
    }

    public void setAlarms(Set<String> alarms) {
        prefManager.set(ALARMS, alarms);
    }

    /**
     * Writes the reserve id and the alarm set under the same keys that getReserveId and getAlarms
     * read, in one editor, so both change together. apply updates the in-memory values at once,
     * writes to disk in the background and reports no result.
     */
    public void editReserveIdAlarms(String reserveId, Set<String> alarms) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(RESERVE_ID, reserveId);
        editor.putStringSet(ALARMS, alarms);
        editor.apply();
    }
}
