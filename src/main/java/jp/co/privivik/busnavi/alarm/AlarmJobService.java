/*
 * Runs a scheduled job that waits until the alarm time saved in ChasePrefs and then shows the
 * arrival notification through ArrivalAlarm.showNotification. onStartJob returns at once and hands
 * the waiting to a background thread. That thread rereads the stored time on each pass, so it
 * follows any change to the saved time.
 */
package jp.co.privivik.busnavi.alarm;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import java.util.Date;

import jp.co.privivik.busnavi.db.pref.ChasePrefs;
import jp.co.privivik.busnavi.util.LOG;

public class AlarmJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        final Context context = getApplicationContext();
        if (context == null) {
            return false;
        }

        long startAt = new Date().getTime();
        ChasePrefs chasePrefs = ChasePrefs.getInstance(context);
        long alarmAt = chasePrefs.getAlarmAt();
        LOG.i("start_at:%s alarm_at:%s", new Date(startAt), new Date(alarmAt));

        // アラーム時間になるまで待機してから通知を表示する
        new Thread() {
            @Override
            public void run() {
                ChasePrefs chasePrefs = ChasePrefs.getInstance(context);
                long alarmAt = chasePrefs.getAlarmAt();
                try {
                    long now = new Date().getTime();
                    // The loop polls every 5 seconds. With alarmAt 60 s ahead it runs about 12
                    // times, and a stored time moved later makes the wait longer.
                    while (now < alarmAt) {
                        Thread.sleep(5000);
                        alarmAt = chasePrefs.getAlarmAt();
                        now = new Date().getTime();
                    }
                    // A stored value of -1 or less means no alarm is set, so nothing is shown.
                    if(alarmAt > -1L) {
                        ArrivalAlarm.showNotification(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
