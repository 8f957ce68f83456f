/*
 * Runs the master update with no dialogs: it downloads the update history, applies the
 * differential update, and falls back to a full replace when that fails. The history listener
 * receives every outcome, and all but the start callback end in a debug notification.
 * Notifications appear only while the debug switch for auto-update notices is on; otherwise the
 * update runs silently.
 */
package jp.co.privivik.busnavi.db;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;

/**
 * 乗った停の差分更新をバックグラウンドで実行するクラス
 * The update of BusstopDbDifferenceUpdater without its dialogs: a newer master is applied by the
 * differential update, or by a full replace when that fails. With the debug switch for auto-update
 * notifications on, its start and end are notified.
 */
public class BusstopDbBackgroundUpdater {

    private final Context context;
    private final BusstopDbUpdater updater;

    public BusstopDbBackgroundUpdater(Context context) {
        this.context = context;
        // Uses the shared updater rather than a new one, so this class works on the same updater
        // as the rest of the app.
        updater = BusstopDbUpdater.getInstance(context);
    }

    /**
     * Returns once the history download is requested; results arrive later through the listener
     * callbacks.
     */
    public void execute() {
        notifyDebug(R.string.Debug_AutoUpdate_Start);
        updater.downloadHistoryCsv(new BusstopDbUpdater.UpdateHistoryListener() {
            @Override
            public void startDbUpdate(String currentUpdateAt) {
            }

            @Override
            public void afterUpdateHistory(final String newDate, String updateAt) {
                // newDate is final because the failure callback below uses it for the full
                // replace.
                updater.diffsUpdateNISData(newDate, updateAt, new BusstopDbUpdater.UpdateListener() {
                    @Override
                    public void onUpdateSuccess(String date) {
                        notifyDebug(R.string.Debug_AutoUpdate_Complete);
                    }

                    @Override
                    public void onUpdateFailure() {
                        // A failed differential update falls back to replacing all data with the
                        // same newDate.
                        allUpdate(newDate);
                    }
                });
            }

            @Override
            public void updateHistoryFailed() {
                // The history failure and the three cases below all end the run with the same
                // cancel notice, since none of them updates the data.
                notifyDebug(R.string.Debug_AutoUpdate_Cancel);
            }

            @Override
            public void showNeedAppUpdateDialog() {
                notifyDebug(R.string.Debug_AutoUpdate_Cancel);
            }

            @Override
            public void showAlreadyUpdatedDialog(String newDate) {
                notifyDebug(R.string.Debug_AutoUpdate_Cancel);
            }

            @Override
            public void initBusstopDBFailed() {
                notifyDebug(R.string.Debug_AutoUpdate_Cancel);
            }

            @Override
            public void afterInitBusstopDB() {
                // This path ends with the complete notice, the same one a successful differential
                // update gives.
                notifyDebug(R.string.Debug_AutoUpdate_Complete);
            }
        });
    }

    private void allUpdate(String newDate) {
        updater.replaceAllNISData(newDate, new BusstopDbUpdater.UpdateListener() {
            @Override
            public void onUpdateSuccess(String date) {
                notifyDebug(R.string.Debug_AutoUpdate_Complete);
            }

            @Override
            public void onUpdateFailure() {
                // Once the full replace has failed too, the run ends with a cancel notice and no
                // further attempt.
                notifyDebug(R.string.Debug_AutoUpdate_Cancel);
            }
        });
    }

    private void notifyDebug(int messageId) {
        // Read on each call, so switching the debug option on or off affects the next notice.
        if (!DebugPrefs.getInstance(context).getEnableAutoUpdateNotification()) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_status_notification)
                .setContentTitle(context.getString(R.string.Key_AppName))
                .setContentText(context.getString(messageId));
        // From Android O a notification needs a channel; creating one with an existing id does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The class's canonical name gives one fixed channel id for all of these notices.
            String channelId = BusstopDbBackgroundUpdater.class.getCanonicalName();
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(messageId), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(channelId);
        }
        // The message id is also the notification id, so a second cancel notice replaces the first
        // while start, complete and cancel notices can show side by side.
        notificationManager.notify(messageId, builder.build());
    }
}
