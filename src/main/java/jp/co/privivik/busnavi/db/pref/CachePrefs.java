/*
 * Remembers screen and notification state between launches in the preferences file named
 * CachePrefs. Each value has one key constant and a getter and setter that go through PrefManager.
 * Each getter supplies its own unset value, so callers must compare against the matching default:
 * -1 for the reset date, selected date, tab position and update-dialog snooze; 0 for place ids and
 * time mode; 1 for the stime flag; false for flags; and empty text, "-1" or "[]" for strings.
 * Values stay until overwritten; only the notification id set has a remove method.
 */
package jp.co.privivik.busnavi.db.pref;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * キャッシュ系のPrefs
 */
public class CachePrefs {

    private static final String PREF_NAME = "CachePrefs";
    private static CachePrefs instance = null;
    private final PrefManager prefManager;

    private CachePrefs(Context c) {
        prefManager = new PrefManager(c, PREF_NAME);
    }

    /**
     * Built from the first caller's Context and shared afterwards; synchronized so that concurrent
     * first calls create only one PrefManager.
     */
    public static synchronized CachePrefs getInstance(Context c) {
        if (instance == null) {
            instance = new CachePrefs(c);
        }
        return instance;
    }

    private static final String RESET_DATE = "resetDate";

    /**
     * -1 means that no reset time has been stored.
     */
    public long getResetDate() {
        return prefManager.get(RESET_DATE, (long) -1);
    }

    public void setResetDate(long resetDate) {
        prefManager.set(RESET_DATE, resetDate);
    }

    // FROMの currentState を保持
    private static final String CURRENT_FROM_PLACE_ID = "currentFromPlaceId";

    public long getCurrentFromPlaceId() {
        // 0 is returned when no origin has been stored; the destination getter below uses the same
        // 0 default.
        return prefManager.get(CURRENT_FROM_PLACE_ID, 0L);
    }

    public void setCurrentFromPlaceId(long currentId) {
        prefManager.set(CURRENT_FROM_PLACE_ID, currentId);
    }

    // TOの currentState を保持
    private static final String CURRENT_TO_PLACE_ID = "currentToPlaceId";

    public long getCurrentToPlaceId() {
        return prefManager.get(CURRENT_TO_PLACE_ID, 0L);
    }

    public void setCurrentToPlaceId(long currentId) {
        prefManager.set(CURRENT_TO_PLACE_ID, currentId);
    }

    // 選択日時 を currentStateとして保持
    private static final String CURRENT_SELECTED_DATE = "currentSelectedDate";

    public long getCurrentSelectedDate() {
        // -1 means that nothing has been selected yet.
        return prefManager.get(CURRENT_SELECTED_DATE, (long) -1);
    }

    public void setCurrentSelectedDate(long currentDate) {
        prefManager.set(CURRENT_SELECTED_DATE, currentDate);
    }

    // 時刻指定の種類 を currentStateとして保持
    private static final String CURRENT_TIME_MODE = "currentTimeMode";

    public int getCurrentTimeMode() {
        return prefManager.get(CURRENT_TIME_MODE, 0);
    }

    public void setCurrentTimeMode(int currentTimeMode) {
        prefManager.set(CURRENT_TIME_MODE, currentTimeMode);
    }

    // 出発や到着 を currentStateとして保持
    private static final String CURRENT_STIME_FLG = "currentStimeFlg";

    public int getCurrentStimeFlg() {
        // Unlike the time mode, which defaults to 0, this flag defaults to 1 when nothing is
        // stored.
        return prefManager.get(CURRENT_STIME_FLG, 1);
    }

    public void setCurrentStimeFlg(int currentStimeFlg) {
        prefManager.set(CURRENT_STIME_FLG, currentStimeFlg);
    }

    // 運行タイプ を currentState として保持
    private static final String OPERATE_TYPES = "operateTypes";

    public String getOperateTypes() {
        // Unset reads as the text "-1", not an empty JSON array; QueryOperator.getOperateTypes
        // passes "-1" through unchanged because its minus sign fails the digit check.
        return prefManager.get(OPERATE_TYPES, "-1");
    }

    public void setOperateTypes(String operateTypes) {
        prefManager.set(OPERATE_TYPES, operateTypes);
    }

    // タブ を currentState として保持
    private static final String TAB_POSITION = "tabPosition";

    public int getTabPosition() {
        // -1 means that no tab is stored, which keeps it distinct from position 0.
        return prefManager.get(TAB_POSITION, -1);
    }

    public void setTabPosition(int position) {
        prefManager.set(TAB_POSITION, position);
    }

    // タブの選択状態 を currentState として保持
    private static final String TAB_POSITION2 = "tabPosition2";

    public String getTabPosition2() {
        // Stored as a string rather than an int, with empty text as the unset value.
        return prefManager.get(TAB_POSITION2, "");
    }

    public void setTabPosition2(String position) {
        prefManager.set(TAB_POSITION2, position);
    }

    // 通知メッセージIDのセットを保持
    private static final String NOTIFICATION_MSG_ID_SET = "notificationMsgIdSet";

    public Set<String> getNotificationMsgIdSet() {
        // A new empty set is passed as the default on every call.
        return prefManager.get(NOTIFICATION_MSG_ID_SET, new HashSet<String>(0));
    }

    public void setNotificationMsgIdSet(Set<String> msgIdSet) {
        prefManager.set(NOTIFICATION_MSG_ID_SET, msgIdSet);
    }

    public void removeNotificationMsgIdSet() {
        // Deletes the key instead of storing an empty set, so the next read falls back to the
        // empty default.
        prefManager.remove(NOTIFICATION_MSG_ID_SET);
    }

    // 通知タップ状態
    private static final String NOTIFICATION_TAPPED = "notificationTapped";

    public boolean getNotificationTapped() {
        return prefManager.get(NOTIFICATION_TAPPED, false);
    }

    public void setNotificationTapped(boolean tapped) {
        prefManager.set(NOTIFICATION_TAPPED, tapped);
    }

    // ピンメッセージフラグ
    private static final String PIN_MESSAGE = "pinMessage";

    public boolean getPinMessage() {
        return prefManager.get(PIN_MESSAGE, false);
    }

    public void setPinMessage(boolean tapped) {
        prefManager.set(PIN_MESSAGE, tapped);
    }

    // 結果詳細の凡例非表示フラグ
    private static final String RESULT_DETAIL_LEGEND_HIDE = "resultDetailLegendHide";

    public boolean getResultDetailLegendHide() {
        return prefManager.get(RESULT_DETAIL_LEGEND_HIDE, false);
    }

    public void setResultDetailLegendHide(boolean tapped) {
        prefManager.set(RESULT_DETAIL_LEGEND_HIDE, tapped);
    }

    // 注意タブを表示済みフラグ
    private static final String ATTENTION_TAB_SHOWN = "attentionTabShown";

    public boolean getAttentionTabShown() {
        return prefManager.get(ATTENTION_TAB_SHOWN, false);
    }

    public void setAttentionTabShown(boolean tapped) {
        prefManager.set(ATTENTION_TAB_SHOWN, tapped);
    }

    // 位置情報許可リクエストを既に表示済みフラグ
    private static final String LOCATION_PERMISSION_ASKED = "locationPermissionAsked";

    public boolean getLocationPermissionAsked() {
        return prefManager.get(LOCATION_PERMISSION_ASKED, false);
    }

    public void setLocationPermissionAsked(boolean tapped) {
        prefManager.set(LOCATION_PERMISSION_ASKED, tapped);
    }

    // 坂道選択済みフラグ
    private static final String IS_SLOPE_SELECTED = "isSlopeSelected";

    public boolean getIsSlopeSelected() {
        return prefManager.get(IS_SLOPE_SELECTED, false);
    }

    public void setIsSlopeSelected(boolean tapped) {
        prefManager.set(IS_SLOPE_SELECTED, tapped);
    }

    // 坂道選択のリセット済みフラグ
    private static final String IS_SLOPE_RESET = "isSlopeReset";

    public boolean getIsSlopeReset() {
        return prefManager.get(IS_SLOPE_RESET, false);
    }

    public void setIsSlopeReset(boolean isReset) {
        prefManager.set(IS_SLOPE_RESET, isReset);
    }

    // 検索一覧の条件 を currentState として保持
    private static final String SEARCHLIST_CONDITION = "searchlistCondition";

    public String getSearchlistCondition() {
        // Defaults to "[]", an empty JSON array, unlike getOperateTypes, which defaults to "-1".
        return prefManager.get(SEARCHLIST_CONDITION, "[]");
    }

    public void setSearchlistCondition(String json) {
        prefManager.set(SEARCHLIST_CONDITION, json);
    }

    // お知らせ通知を最後に開いた日付
    private static final String NOTIFICATION_LAST_OPEN_DATE = "notificationLastOpenDate";

    public String getNotificationLastOpenDate() {
        return prefManager.get(NOTIFICATION_LAST_OPEN_DATE, "");
    }

    public void setNotificationLastOpenDate(String date) {
        prefManager.set(NOTIFICATION_LAST_OPEN_DATE, date);
    }

    // アップデートダイアログのスヌーズ
    private static final String SNOOZE_UPDATE_DIALOG = "snoozeUpdateDialog";

    public Long getSnoozeUpdateDialog() {
        // Unlike the other long values in this class, this one uses a boxed Long in both
        // directions; the -1 default is boxed on return.
        return prefManager.get(SNOOZE_UPDATE_DIALOG, (long) -1);
    }

    public void setSnoozeUpdateDialog(Long snoozeUpdateDialog) {
        prefManager.set(SNOOZE_UPDATE_DIALOG, snoozeUpdateDialog);
    }

    // マイ位置情報使用許可
    private static final String MY_LOCATION_AUTHORITY = "myLocationAuthority";

    public boolean getMyLocationAuthority() {
        // Reads false until it is set to true.
        return prefManager.get(MY_LOCATION_AUTHORITY, false);
    }

    public void setMyLocationAuthority(boolean myLocationAuthority) {
        prefManager.set(MY_LOCATION_AUTHORITY, myLocationAuthority);
    }

    private static final String IS_SERVER_STATUS_CHECKED = "isServerStatusChecked";

    public boolean getIsServerStatusChecked() {
        return prefManager.get(IS_SERVER_STATUS_CHECKED, false);
    }

    public void setIsServerStatusChecked(boolean isChecked) {
        prefManager.set(IS_SERVER_STATUS_CHECKED, isChecked);
    }
}
