/*
 * Schedules, shows and cancels the arrival alarm notification. setNotification saves the alarm
 * time in ChasePrefs and schedules AlarmJobService, which polls that time. It also registers an
 * alarm clock whose broadcast reaches AlarmReceiver, and both paths end in showNotification.
 * cancelNotification removes the saved time, the broadcast alarm and any notification already
 * shown. The resource ID R.string.Arrival_Alarm_Notification is used as the notification ID, the
 * PendingIntent request code and the job ID, so each later call finds what an earlier one
 * registered.
 */
package jp.co.privivik.busnavi.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.pref.ChasePrefs;

public class ArrivalAlarm {

    /**
     * 音＋バイブによるアラームを表示する。
     *
     * @param context Context クラス
     */
    static void showNotification(Context context) {
        if (context == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing can be posted. The notification is later posted
        // under a fixed ID, so when both the job and the alarm clock fire, the second post
        // replaces the first instead of adding another.
        if (notificationManager == null) {
            return;
        }

        // 通知ID
        int notificationId = R.string.Arrival_Alarm_Notification;

        // 通知をタップした時のアクション
        Intent pendingIntent = new Intent(context, MainActivity.class);
        pendingIntent.setAction("ACTION_OPEN_CHASE");
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and
        // Intent, so each notification carries a fresh one. FLAG_IMMUTABLE is added only from API
        // 23 (M), where the flag exists.
        int pendingIntentFlag = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlag |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                notificationId,
                pendingIntent,
                pendingIntentFlag
        );

        // 通知表示
        Notification.Builder builder = new Notification.Builder(context);
        // DEFAULT_ALL gives the default sound, vibration and lights before Android O; from O the
        // channel importance decides instead. Auto-cancel removes the notification when it is
        // tapped.
        builder
                .setSmallIcon(R.drawable.ic_status_notification)
                .setContentTitle(context.getString(R.string.Arrival_Alarm_Notification))
                .setContentText(context.getString(R.string.Key_AppName))
                .setDefaults(Notification.DEFAULT_ALL) // 音＋バイブ
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // ステータスバーアイコンの色を設定
        builder.setColor(context.getResources().getColor(R.color.notificationIconBackground));

        // 通知チャンネルの設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The class's canonical name is a fixed channel ID, so every call targets the same
            // channel.
            String channelId = ArrivalAlarm.class.getCanonicalName();
            // 通知チャンネルを作成する
            NotificationChannel mChannel = new NotificationChannel(
                    channelId,
                    context.getString(R.string.Arrival_Alarm_Channel),
                    NotificationManager.IMPORTANCE_DEFAULT // 音のみ
            );
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Creating a channel that already exists keeps its importance and the user's settings,
            // so calling this before each notification only refreshes its name.
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(channelId);
        }

        // Notification作成
        notificationManager.notify(
                notificationId,
                builder.build()
        );
    }

    /**
     * AlarmManager.setExact で発生するブロードキャスト pendingIntent を取得する。
     *
     * @param context Context クラス
     * @return AlarmReceiver へのアラーム通知のブロードキャスト pendingIntent
     */
    private static PendingIntent getBroadcastPendingIntent(Context context) {
        // AlarmReceiver ブロードキャストIntent
        Intent intent = new Intent(context, AlarmReceiver.class);

        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for the same request code and
        // Intent. This lets the one built in cancelNotification match the one registered in
        // wakeDoze or startAlarm, so cancel() finds it.
        int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlag |= PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getBroadcast(
                context,
                R.string.Arrival_Alarm_Notification, // 通知ID
                intent,
                pendingIntentFlag
        );
    }

    /**
     * 接近検知登録リクエスト
     *
     * @param context Context クラス
     * @param alarmAt アラーム時間
     */
    public static void setNotification(Context context, long alarmAt) {
        if (context == null) {
            return;
        }

        // アラーム時間を登録
        ChasePrefs chasePrefs = ChasePrefs.getInstance(context);
        // The time is saved before the job is scheduled because the job's thread reads this value
        // as soon as it starts.
        chasePrefs.setAlarmAt(alarmAt);

        // 通知jobを登録する
        startJob(context);

        // 定刻通知に登録する
        ArrivalAlarm.wakeDoze(context, alarmAt);
    }

    /**
     * 接近検知を登録する。ブロードキャストで AlarmReceiver を呼び出す。
     *
     * @param context Context クラス
     * @param alarmAt アラームを発動させたい時間（ミリ秒）
     */
    public static void startAlarm(Context context, long alarmAt) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // RTC_WAKEUP treats alarmAt as wall-clock milliseconds since the epoch and wakes the
        // device. The broadcast goes to AlarmReceiver.
        alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                alarmAt,
                ArrivalAlarm.getBroadcastPendingIntent(context)
        );
    }

    /**
     * AlarmJobService によるアラーム通知をスタートさせる。
     *
     * @param context Context クラス
     */
    private static void startJob(Context context) {
        JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }

        // AlarmJobServiceを登録
        int notificationId = R.string.Arrival_Alarm_Notification; // 通知ID
        ComponentName componentName = new ComponentName(context, AlarmJobService.class);
        // The job ID is the notification ID. Scheduling again with the same ID replaces a pending
        // or running job that has that ID.
        JobInfo.Builder builder = new JobInfo.Builder(notificationId, componentName);
        // Zero latency and a zero deadline ask the scheduler to run the job as soon as possible.
        builder.setOverrideDeadline(0L);
        builder.setMinimumLatency(0L);
        // A persisted job survives a reboot; the app needs the RECEIVE_BOOT_COMPLETED permission
        // for this.
        builder.setPersisted(true);
        scheduler.schedule(builder.build());

    }

    /**
     * 定刻通知に指定した時間に接近検知を登録する。
     *
     * @param context Context クラス
     * @param alarmAt アラームを発動させたい時間（ミリ秒）
     */
    public static void wakeDoze(Context context, long alarmAt) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // The alarm clock wakes the device at alarmAt and its broadcast shows the notification
        // through AlarmReceiver (the system drops an alarm without an operation).
        alarmManager.setAlarmClock(
                new AlarmManager.AlarmClockInfo(
                        alarmAt,
                        null
                ),
                ArrivalAlarm.getBroadcastPendingIntent(context)
        );
    }

    /**
     * 登録済みの接近検知、アラーム通知をキャンセルする
     *
     * @param context Context クラス
     */
    public static void cancelNotification(Context context) {
        if (context == null) {
            return;
        }

        // アラーム時間を削除
        ChasePrefs chasePrefs = ChasePrefs.getInstance(context);
        chasePrefs.removeAlarmAt();

        // 定刻通知を削除
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancels the alarm set by wakeDoze or startAlarm, matched through the same broadcast
            // PendingIntent.
            alarmManager.cancel(ArrivalAlarm.getBroadcastPendingIntent(context));
        }

        // 通知を削除
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Removes a notification already shown under the fixed ID.
        notificationManager.cancel(R.string.Arrival_Alarm_Notification);
    }
}
