/*
 * After a reboot, reads the saved alarm time. When one is stored (greater than -1), it registers
 * the alarm clock again through ArrivalAlarm.wakeDoze.
 */
package jp.co.privivik.busnavi.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.privivik.busnavi.db.pref.ChasePrefs;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent in) {
        if (context == null) {
            return;
        }

        // 未アラーム時間を取得
        ChasePrefs chasePrefs = ChasePrefs.getInstance(context);
        long alarmAt = chasePrefs.getAlarmAt();

        // アラーム時間があれば 定刻通知に登録する
        if (alarmAt > -1L) {
            ArrivalAlarm.wakeDoze(context, alarmAt);
        }
    }
}
