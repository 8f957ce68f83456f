package jp.co.privivik.busnavi.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AlarmManager.setExact で発生するブロードキャストを受信する。
 * 受信したらアラームを表示する。
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Fires at the time set by ArrivalAlarm.startAlarm or wakeDoze and shows the same notification
     * as the job path.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ArrivalAlarm.showNotification(context);
    }
}
