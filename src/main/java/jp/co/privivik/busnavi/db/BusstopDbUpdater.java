/*
 * Process-wide singleton that runs the data update steps on top of CSV2DBConverter and reports
 * results through listener interfaces. When the stored getInitilize1012 flag is set,
 * downloadHistoryCsv runs a first-time initialisation. Otherwise it fetches the update history and
 * decides whether the app needs updating, a differential update is due, or the data is current.
 * diffsUpdateNISData and replaceAllNISData then apply changes through rapidSync or sync. One
 * isUpdating flag is shared by the three entry points: a call made while another is in progress
 * returns silently, and each converter callback clears the flag before notifying its listener.
 */
package jp.co.privivik.busnavi.db;

import android.content.Context;
import android.util.Log;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.util.VersionUtil;
import jp.co.privivik.busnavi.webapi.HistoryAndroidResponse;

public class BusstopDbUpdater {

    private String LOG_TAG = "BusstopDbUpdater";
    private static BusstopDbUpdater instance;
    /**
     * Set at the start of each entry point and cleared in every converter callback; while it is
     * true, all three entry points return without calling back.
     */
    private boolean isUpdating = false;

    Context context;
    CSV2DBConverter csv2dbConverter;
    AppImpl app;

    /**
     * コンストラクタ
     * @param context
     */
    private BusstopDbUpdater(Context context) {
        this.context = context;
        app = AppImpl.getInstance();
        csv2dbConverter = CSV2DBConverter.getInstance(context);
    }

    /**
     * シングルトンインスタンス生成
     * @param context
     * @return
     */
    public synchronized static BusstopDbUpdater getInstance(Context context) {
        // Only the first context is kept; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new BusstopDbUpdater(context);
        }
        return instance;
    }

    /**
     * 更新履歴CSVのダウンロード
     * @param listener
     */
    public void downloadHistoryCsv(
            final UpdateHistoryListener listener
    ) {
        // Both guards return without any callback, so a caller waiting for a result hears nothing.
        if (listener == null) {
            return;
        }
        if (isUpdating) {
            return;
        }

        isUpdating = true;

        // DB更新開始時通知
        listener.startDbUpdate(csv2dbConverter.busInfoPrefs.getUpdatedAt());

        // 初回DB更新かを調べる
        if (csv2dbConverter.busInfoPrefs.getInitilize1012()) {
            // 乗った停DBを初期化して永続化する
            Log.d(LOG_TAG, "initBusstopDB start");
            csv2dbConverter.initBusstopDB(new CSV2DBConverter.InitBusstopDBCallback(){
                @Override
                public void onResponse() {
                    Log.d(LOG_TAG, "initBusstopDB success");
                    // Cleared before notifying, so the listener may start another update straight
                    // away.
                    isUpdating = false;

                    // The flag is cleared only after a successful init, so a failed init is tried
                    // again on the next call.
                    csv2dbConverter.busInfoPrefs.setInitilize1012(false);
                    listener.afterInitBusstopDB();
                }

                @Override
                public void onFailure() {
                    Log.e(LOG_TAG, "initBusstopDB failed");
                    isUpdating = false;
                    listener.initBusstopDBFailed();
                }
            });
            return;
        }

        Log.d(LOG_TAG, "updateHistory start");
        csv2dbConverter.updateHistory(new CSV2DBConverter.UpdateHistoryCallback(){
            @Override
            public void onResponse(HistoryAndroidResponse response) {
                Log.d(LOG_TAG, "updateHistory success");
                isUpdating = false;

                // アプリアップデートが必要かを調べる
                String historyAppVersion = response.getVersion();
                // An app-update demand ends the flow here; the stored date is not compared.
                if (VersionUtil.isUpperVersion(context, historyAppVersion)) {
                    listener.showNeedAppUpdateDialog();
                    return;
                }

                final String updateAt = csv2dbConverter.busInfoPrefs.getUpdatedAt();
                final String newDate = response.getLatest();

                // Requires newDate to be strictly greater as a string. With updateAt "B" and a
                // latest of "C", the differential update is offered, while "B" or "A" goes to
                // showAlreadyUpdatedDialog. The comparison is lexicographic, so both values need
                // the same fixed-width format for it to follow their order.
                if ((newDate.compareTo(updateAt) >= 0) && !newDate.equals(updateAt)) {
                    listener.afterUpdateHistory(newDate, updateAt);
                } else {
                    listener.showAlreadyUpdatedDialog(newDate);
                }
            }

            @Override
            public void onFailure() {
                Log.e(LOG_TAG, "updateHistory failed");
                isUpdating = false;
                listener.updateHistoryFailed();
            }
        });
    }

    public void diffsUpdateNISData(
            final String newDate,
            final String updateAt,
            final UpdateListener listener
    ) {
        if (listener == null) {
            return;
        }
        if (isUpdating) {
            return;
        }

        isUpdating = true;
        Log.d(LOG_TAG, "rapidSync start");
        csv2dbConverter.rapidSync(newDate, updateAt, new CSV2DBConverter.RapidSyncCallback(){
            @Override
            public void onResponse() {
                Log.d(LOG_TAG, "rapidSync success");
                isUpdating = false;
                // Reports the newDate passed in, not a value produced by the converter.
                listener.onUpdateSuccess(newDate);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(LOG_TAG, "rapidSync failed");
                // Clearing the flag before onUpdateFailure lets the listener start
                // replaceAllNISData from inside this callback.
                isUpdating = false;
                listener.onUpdateFailure();
                // Logged after the listener has been told, with the throwable's message as the
                // event value.
                app.trackEvent("バス停マスタ取込", "log_バス停マスタ取込_差分取込エラー", t.getMessage());
            }
        });
    }

    /**
     * 強制更新用：乗った停DBの全件置換
     * @param newDate
     * @param listener
     */
    public void replaceAllNISData(
            final String newDate,
            final UpdateListener listener
    ) {
        if (listener == null) {
            return;
        }
        if (isUpdating) {
            return;
        }

        isUpdating = true;
        Log.d(LOG_TAG, "sync start");
        csv2dbConverter.sync(newDate, new CSV2DBConverter.SyncCallback(){
            @Override
            public void onResponse() {
                Log.d(LOG_TAG, "sync success");
                isUpdating = false;
                listener.onUpdateSuccess(newDate);
            }

            @Override
            public void onFailure() {
                Log.e(LOG_TAG, "sync failed");
                isUpdating = false;
                listener.onUpdateFailure();
            }
        });
    }

    public interface UpdateListener {
        void onUpdateSuccess(String date);
        void onUpdateFailure();
    }
    
    /**
     * startDbUpdate runs once for each accepted downloadHistoryCsv call, before the converter is
     * invoked; the other methods report the outcome when the converter calls back.
     */
    public interface UpdateHistoryListener {
        void startDbUpdate(String currentUpdateAt);
        void afterUpdateHistory(String newDate, final String updateAt); // 更新履歴の後処理
        void updateHistoryFailed(); // 更新履歴取得に失敗
        void showNeedAppUpdateDialog(); // アプリアップデートが必要
        void showAlreadyUpdatedDialog(String newDate); // 乗った停が最新
        void initBusstopDBFailed(); // 乗った停の初回DB更新に失敗
        void afterInitBusstopDB(); // 乗った停の初回DB更新および永続化に成功
    }
}
