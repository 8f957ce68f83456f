/*
 * Keeps developer toggles in a private preference file named "DebugPrefs" through a PrefManager.
 * Each toggle is a key constant with a getter and a setter. The getter returns false until the key
 * has been written, and the setter saves the value with PrefManager's asynchronous apply.
 * getInstance is synchronized, so two first calls from different threads still create only one
 * instance. The Context passed to that first call opens the preference file, and later calls
 * ignore their Context argument.
 */
package jp.co.privivik.busnavi.db.pref;

import android.content.Context;

public class DebugPrefs {

  private static final String PREF_NAME = "DebugPrefs";
  /**
   * Created lazily by getInstance and kept for the life of the process.
   */
  private static DebugPrefs instance = null;
  private final PrefManager prefManager;

  private DebugPrefs(Context context) {
    this.prefManager = new PrefManager(context, PREF_NAME);
  }

  synchronized static public DebugPrefs getInstance(Context context) {
    if (instance == null) {
      instance = new DebugPrefs(context);
    }
    return instance;
  }

  // WebAPIで指定するdebugパラメータ
  private static final String API_DEBUG_MODE = "apiDebugMode";

  public Boolean getApiDebugMode() {
    // The literal false is boxed to Boolean, which picks PrefManager's Boolean overload and so
    // reads the key as a boolean.
    return prefManager.get(API_DEBUG_MODE, false);
  }

  public void setApiDebugMode(Boolean value) {
    // value must not be null, because PrefManager unboxes it for putBoolean.
    prefManager.set(API_DEBUG_MODE, value);
  }

  // FavoriteDBの全削除を実行するフラグ
  private static final String DB_DEBUG_MODE = "dbDebugMode";

  public Boolean getDbDebugMode() {
    // Reads the same way as the other flags: false until setDbDebugMode stores a value.
    return prefManager.get(DB_DEBUG_MODE, false);
  }

  public void setDbDebugMode(Boolean value) {
    prefManager.set(DB_DEBUG_MODE, value);
  }

  // 自動更新の通知を有効にする
  private static final String ENABLE_AUTO_UPDATE_NOTIFICATION = "enableAutoUpdateNotification";

  public Boolean getEnableAutoUpdateNotification() {
    return prefManager.get(ENABLE_AUTO_UPDATE_NOTIFICATION, false);
  }

  public void setEnableAutoUpdateNotification(Boolean value) {
    prefManager.set(ENABLE_AUTO_UPDATE_NOTIFICATION, value);
  }

  // 自動更新のダイアログ表示頻度を変更する
  private static final String CHANGE_AUTO_UPDATE_INTERVAL = "changeAutoUpdateInterval";

  public Boolean getChangeAutoUpdateInterval() {
    return prefManager.get(CHANGE_AUTO_UPDATE_INTERVAL, false);
  }

  public void setChangeAutoUpdateInterval(Boolean value) {
    prefManager.set(CHANGE_AUTO_UPDATE_INTERVAL, value);
  }

  // 自動更新のスヌーズ間隔を変更する
  private static final String CHANGE_AUTO_UPDATE_SNOOZE_INTERVAL = "changeAutoUpdateSnoozeInterval";

  /**
   * Every toggle in this class uses its own key in the one "DebugPrefs" file, so the toggles never
   * overwrite each other.
   */
  public Boolean getChangeAutoUpdateSnoozeInterval() {
    return prefManager.get(CHANGE_AUTO_UPDATE_SNOOZE_INTERVAL, false);
  }

  public void setChangeAutoUpdateSnoozeInterval(Boolean value) {
    prefManager.set(CHANGE_AUTO_UPDATE_SNOOZE_INTERVAL, value);
  }

  // 重要なアナウンスを作成する
  private static final String FAKE_CRITICAL_ANNOUNCE = "fakeCriticalAnnounce";

  public Boolean getFakeCriticalAnnounce() {
    return prefManager.get(FAKE_CRITICAL_ANNOUNCE, false);
  }

  public void setFakeCriticalAnnounce(Boolean value) {
    prefManager.set(FAKE_CRITICAL_ANNOUNCE, value);
  }

  // 通常のアナウンスを作成する
  private static final String FAKE_COMMON_ANNOUNCE = "fakeCommonAnnounce";

  public Boolean getFakeCommonAnnounce() {
    return prefManager.get(FAKE_COMMON_ANNOUNCE, false);
  }

  public void setFakeCommonAnnounce(Boolean value) {
    prefManager.set(FAKE_COMMON_ANNOUNCE, value);
  }

}
