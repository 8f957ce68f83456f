/*
 * Holds one bus chase session in a ChasePrefs store: the leg JSON, the from and to place ids, the
 * bus number, the selected date, the badge flag, the alarm time, the reserve id and the alarm set.
 * startChase turns the badge on and then hands the route fields to refreshChase. delete puts each
 * of these fields back to its empty marker. isEnableChaseOffline reads the selected date back to
 * decide whether the stored chase still applies. A selected date of -1 marks "no chase": delete
 * writes it and isEnableChaseOffline tests for it.
 */
package jp.co.privivik.busnavi.db.pref;

import com.google.common.collect.Sets;

import java.util.Date;

import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.webapi.RoutesResponce;

public class ChasePrefsUtils {

  private final ChasePrefs mInstance;

  public ChasePrefsUtils(ChasePrefs prefs) {
    mInstance = prefs;
  }

  /**
   * オフライン追跡が有効か
   */
  public boolean isEnableChaseOffline() {
    long selectedDate = mInstance.getSelectedDate();
    //追跡中情報なし
    if (selectedDate < 0) {
      return false;
    }
    int compare = DateUtil.compareDay(selectedDate, System.currentTimeMillis());
    // DateUtil.compareDay compares the stored date with the current time, and any non-negative
    // result enables the offline chase.
    return (compare >= 0);
  }

  /**
   * 追跡情報クリア
   */
  public void delete() {
    mInstance.setLegjson(null);
    mInstance.setBusNo(null);
    mInstance.setFromPlaceId(-1L);
    mInstance.setToPlaceId(-1L);
    mInstance.setSelectedDate(-1L);
    mInstance.setShowBadge(false);
    mInstance.setAlarmAt(-1L);
    // The reserve id is reset to an empty string, not null, unlike the leg JSON and the bus
    // number.
    mInstance.setReserveId("");
    // 通知用アラームの追加/解除情報
    mInstance.setAlarms(Sets.<String>newHashSet());

  }

  /**
   * 追跡中のLegJsonを取得
   */
  public RoutesResponce.LegJson getLegJson() {
    String legJsonStr = mInstance.getLegjson();

    LOG.i("legJson:%s", legJsonStr);

    RoutesResponce.LegJson legJson = RoutesResponce.LegJson.createFromJson(legJsonStr);
    return legJson;
  }

  /**
   * 再追跡時の処理
   */
  public void refreshChase(RoutesResponce.LegJson legJson, long fromId, long toId, String busNo, Date date) {
    // legJson must not be null, because toJson is called on it directly.
    mInstance.setLegjson(legJson.toJson());
    mInstance.setFromPlaceId(fromId);
    mInstance.setToPlaceId(toId);
    mInstance.setBusNo(busNo);
    // A null date means the chase is for the current moment.
    if (date == null) {
      date = new Date();
    }
    mInstance.setSelectedDate(date.getTime());
  }

  /**
   * 追跡開始処理
   */
  public void startChase(RoutesResponce.LegJson legJson, long fromId, long toId, String busNo, Date date) {
    // The badge is set here only; refreshChase on its own leaves the badge as it is.
    mInstance.setShowBadge(true);
    refreshChase(legJson, fromId, toId, busNo, date);
  }

}
