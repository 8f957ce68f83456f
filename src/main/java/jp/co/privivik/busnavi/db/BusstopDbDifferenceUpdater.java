/*
 * Drives one data update from the UI. execute stores the force flag and listener, then asks the
 * shared BusstopDbUpdater to fetch the update history. Its callbacks choose between an error
 * dialog, an app-store dialog, a confirmation dialog for a differential update, or, when the data
 * is already current and forcing is allowed, a dialog for a full replacement. Confirming leads to
 * diffsUpdateDb or allUpdate, which wrap the updater calls in one progress dialog tracked by tag.
 * A failed differential update falls through to a full replacement, and results reach the caller
 * only through Listener.
 */
package jp.co.privivik.busnavi.db;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.AboutAppActivity;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.dialog.AppStoreDialogFragment;
import jp.co.privivik.busnavi.dialog.CommonErrorDialogFragment;
import jp.co.privivik.busnavi.dialog.CommonProgressDialogFragment;

/**
 * 乗った停の差分更新実行クラス
 */
public class BusstopDbDifferenceUpdater {

    Context context;
    FragmentManager fragmentManager;
    /**
     * Shared singleton, so its busy guard also rejects updates started by any other instance of
     * this class while one is running.
     */
    BusstopDbUpdater updater;
    private boolean isEnableForceUpdate;
    /**
     * Only ever set to true, in showUpdateDialog; once a MainActivity or AboutAppActivity context
     * sets it, it stays true for the life of this object.
     */
    private boolean isConformUpdateDialog = false;
    /**
     * Tag returned by CommonProgressDialogFragment.show; null until the first progress dialog,
     * then used both to look the dialog up and to dismiss it.
     */
    private String progressDialogTag;
    Listener listener;

    public BusstopDbDifferenceUpdater(Context context, FragmentManager fragmentManager) {
        updater = BusstopDbUpdater.getInstance(context);
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    /**
     * 乗った停の更新を実行する
     * @param enableForceUpdate バージョン差分が同一バージョンでも強制更新を許可するか
     * @param listener 更新処理のイベントリスナー
     */
    public void execute(boolean enableForceUpdate, Listener listener) {
        // Both fields must be stored before updateHistory, because the history callbacks read them
        // when they run.
        isEnableForceUpdate = enableForceUpdate;
        this.listener = listener;
        updateHistory();
    }

    /**
     * 更新履歴CSV操作クラスを生成し、更新履歴CSVを更新する
     */
    private void updateHistory() {

        // If the updater is already busy it returns without calling back, so none of these
        // handlers run and the caller gets no needRefreshScreen.
        updater.downloadHistoryCsv(new BusstopDbUpdater.UpdateHistoryListener() {
            // Nothing is needed at the start; the current update time passed in is ignored.
            @Override
            public void startDbUpdate(String currentUpdateAt) {
            }

            @Override
            public void afterUpdateHistory(String newDate, final String updateAt) {
                // 更新履歴csvの変更後処理
                showUpdateDialog(newDate, updateAt);
            }

            @Override
            public void updateHistoryFailed() {
                CommonErrorDialogFragment.show(
                    fragmentManager,
                    R.string.Key_Error_Msg_Title_ConnectionError,
                    R.string.Chase_Alarm_Set_ConnectionError
                );
                if (listener == null) return;
                listener.needRefreshScreen();
            }

            @Override
            public void showNeedAppUpdateDialog() {
                AppStoreDialogFragment.show(fragmentManager);
                if (listener == null) return;
                listener.needRefreshScreen();
            }

            @Override
            public void showAlreadyUpdatedDialog(String newDate) {
                // Reached when the server's latest date is not newer than the stored one; without
                // force, the screen is only refreshed and no dialog appears.
                if (isEnableForceUpdate) {
                    showForceUpdateDialog(newDate);
                } else {
                    if (listener == null) return;
                    listener.needRefreshScreen();
                }
            }

            @Override
            public void initBusstopDBFailed() {
                CommonErrorDialogFragment.show(
                    fragmentManager,
                    R.string.Key_Error_Msg_Title_ConnectionError,
                    R.string.Chase_Alarm_Set_ConnectionError
                );
                if (listener == null) return;
                listener.needRefreshScreen();
            }

            @Override
            public void afterInitBusstopDB() {
                // 乗った停の初回DB更新および永続化に成功
                if (listener == null) return;
                listener.needRefreshScreen();
            }
        });
    }

    /**
     * 乗った停更新アラートダイアログを生成する
     * @param newDate
     * @param updateAt
     */
    private void showUpdateDialog(final String newDate, final String updateAt) {

        // 表示画面がホーム画面と設定画面の時は、確認ダイアログを表示する
        if ((context instanceof MainActivity) || (context instanceof AboutAppActivity)){
            isConformUpdateDialog = true;
        }

        // The anonymous listener captures newDate and updateAt, so the later button press starts
        // the differential update with the same values.
        BusstopDbUpdaterDialogFragment.show(fragmentManager, isConformUpdateDialog, new BusstopDbUpdaterDialogFragment.Listener() {
            @Override
            public void onPositive() {
                diffsUpdateDb(newDate, updateAt);
            }
            @Override
            public void onNegative() {
                listener.onCancel();
            }
        });
    }

    /**
     * 乗った停強制更新アラートダイアログを生成する
     * @param newDate
     */
    private void showForceUpdateDialog(final String newDate) {

        BusstopDbForceUpdaterDialogFragment.show(fragmentManager, new BusstopDbForceUpdaterDialogFragment.Listener() {
            @Override
            public void onPositive() {
                // DB更新を呼び出す
                allUpdate(newDate);
            }
            @Override
            public void onNegative() {
                listener.onCancel();
            }
        });
    }

    /**
     * 乗った停DBの差分更新を呼び出す
     * @param newDate
     * @param updateAt
     */
    private void diffsUpdateDb(String newDate, String updateAt) {
        // Shown before the call; the failure branch does not dismiss it, because allUpdate goes on
        // to use the same dialog.
        showProgressDialog();
        // DB更新を呼び出す
        updater.diffsUpdateNISData(newDate, updateAt, new BusstopDbUpdater.UpdateListener() {
            @Override
            public void onUpdateSuccess(String date) {
                if (listener == null) return;
                dismissProgressDialog();
                // false tells the caller that only the differences were applied.
                listener.onAfterUpdateSuccess(false);
            }

            @Override
            public void onUpdateFailure() {
                if (listener == null) return;
                // Reports the failure and then retries with a full replacement. This works because
                // BusstopDbUpdater clears its busy flag before calling onUpdateFailure, so
                // replaceAllNISData is not rejected by the guard.
                listener.onAfterUpdateFailed();
                allUpdate(newDate);
            }
        });
    }

    /**
     * 乗った停DBの強制更新(全件置換)を呼び出す
     * @param newDate
     */
    private void allUpdate(String newDate) {
        // Coming from a failed differential update, the progress dialog is still showing, and
        // showProgressDialog leaves it in place.
        showProgressDialog();
        // DB更新を呼び出す
        updater.replaceAllNISData(newDate, new BusstopDbUpdater.UpdateListener() {
            @Override
            public void onUpdateSuccess(String date) {
                dismissProgressDialog();
                // true marks that the whole data set was replaced rather than patched.
                listener.onAfterUpdateSuccess(true);
            }

            @Override
            public void onUpdateFailure() {
                dismissProgressDialog();
                CommonErrorDialogFragment.show(
                    fragmentManager,
                        R.string.Key_Error_Msg_Title_ConnectionError,
                        R.string.Chase_Alarm_Set_ConnectionError
                );
                listener.onAfterUpdateFailed();
            }
        });
    }

    private void showProgressDialog() {
        // A null tag on first use finds nothing, so a new dialog is shown. A dialog that is
        // already added is kept, so the fallback path does not show a second one.
        Fragment dialog = fragmentManager.findFragmentByTag(progressDialogTag);
        if (dialog == null || !dialog.isAdded()) {
            progressDialogTag = CommonProgressDialogFragment.show(fragmentManager, R.string.Key_ProgressHUD_Msg_Reload);
        }
    }

    private void dismissProgressDialog() {
        CommonProgressDialogFragment.dismiss(fragmentManager, progressDialogTag);
    }

    /**
     * A failed differential update reports onAfterUpdateFailed, and the caller may then still
     * receive onAfterUpdateSuccess(true) when the fallback replacement succeeds.
     */
    public interface Listener {
        void onAfterUpdateSuccess(boolean isAllReplaced); // 乗った停の差分更新後の成功時処理
        void onAfterUpdateFailed(); // 乗った停の差分更新後の失敗時処理
        void needRefreshScreen(); // 画面更新が必要時処理
        void onCancel(); // キャンセル時処理
    }
}
