/*
 * Debug settings screen whose values are stored in a separate "DebugPrefs" preferences file.
 * Toggling dbDebugMode rebuilds the bus stop database on a background HandlerThread and shows a
 * progress dialog until the converter calls back. Other entries force a test crash, reset the
 * stored snooze value for the update dialog, and restart the update task when the update-interval
 * key changes. The progress dialog tag is the only state shared between showing and dismissing.
 */
package jp.co.privivik.busnavi.fragment;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.CSV2DBConverter;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.dialog.CommonProgressDialogFragment;

public class DebugMenuFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Empty until showProgressDialog stores the tag returned by CommonProgressDialogFragment.show;
     * dismissal is skipped while it is still empty.
     */
    private String PROGRESS_DIALOG_TAG = "";
    CachePrefs cachePrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cachePrefs = CachePrefs.getInstance(getActivity().getApplicationContext());
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        PreferenceManager manager = this.getPreferenceManager();
        // The file name must be set before the listener is registered and the XML is loaded, so
        // both the change listener and the preferences use DebugPrefs.
        manager.setSharedPreferencesName("DebugPrefs");
        manager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setPreferencesFromResource(R.xml.debug_menu, rootKey);

        // Each lookup is null-checked, so a key missing from debug_menu is simply skipped.
        // Returning true lets the switch's new value be saved after the rebuild has been started.
        SwitchPreference dbDebugMode = (SwitchPreference) manager.findPreference("dbDebugMode");
        if (dbDebugMode != null) {
            dbDebugMode.setOnPreferenceChangeListener((preference, newValue) -> {
                initBusstopDB();
                return true;
            });
        }

        Preference forceCrash = manager.findPreference("forceCrash");
        if (forceCrash != null) {
            forceCrash.setOnPreferenceClickListener(preference -> {
                showForceCrashDialog();
                return true;
            });
        }

        // Any change to this switch, on or off, stores -1 through setSnoozeUpdateDialog.
        SwitchPreference snoozeInterval = (SwitchPreference) manager.findPreference("changeAutoUpdateSnoozeInterval");
        if (snoozeInterval != null) {
            snoozeInterval.setOnPreferenceChangeListener((preference, newValue) -> {
                cachePrefs.setSnoozeUpdateDialog(-1L);
                return true;
            });
        }
    }

    /**
     * Records the tag of the shown dialog so the converter callbacks can close the same dialog
     * later.
     */
    private void showProgressDialog() {
        PROGRESS_DIALOG_TAG = CommonProgressDialogFragment.show(
            getChildFragmentManager(),
            R.string.Key_ProgressHUD_Msg_Reload
        );
    }
    /**
     * Used for both success and failure, so the progress dialog closes however the rebuild ends.
     */
    private void dissmissProgressDialog() {
        if (!TextUtils.isEmpty(PROGRESS_DIALOG_TAG)) {
            CommonProgressDialogFragment.dismiss(getChildFragmentManager(), PROGRESS_DIALOG_TAG);
        }
    }

    /**
     * A new HandlerThread is started on every toggle. The posted task runs on its looper, shows
     * the progress dialog from there and starts the converter's rebuild with callbacks that close
     * it and quit the thread.
     */
    private void initBusstopDB() {
            // バックグラウンドスレッドでバス停DBを初期化する
            HandlerThread thread = new HandlerThread("dbDebugMode");
            thread.start();
            new Handler(thread.getLooper()).post(() -> {
                showProgressDialog();
                CSV2DBConverter.getInstance(requireContext()).initBusstopDB(new CSV2DBConverter.InitBusstopDBCallback() {
                    @Override
                    public void onResponse() {
                        dissmissProgressDialog();
                        thread.quitSafely();
                    }

                    @Override
                    public void onFailure() {
                        dissmissProgressDialog();
                        thread.quitSafely();
                    }
                });
            });
    }

    /**
     * The Yes button throws a RuntimeException from its click handler to crash the app on purpose;
     * Cancel closes the dialog with no action.
     */
    private void showForceCrashDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.Key_ActionSheet_Title_Debug_Force_A_Crash)
                .setMessage(R.string.Key_ActionSheet_Message_Debug_Force_A_Crash)
                .setPositiveButton(R.string.Key_Alert_Btn_Yes,
                        (dialog, which) -> { throw new RuntimeException("Test Crash"); })
                .setNegativeButton(R.string.Key_Alert_Btn_Cancel, null)
                .create().show();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the changeAutoUpdateInterval key triggers a restart of the update task; changes to
        // other DebugPrefs keys are ignored here.
        if ("changeAutoUpdateInterval".equals(key)) {
            AppImpl.getInstance().startUpdateTask();
        }
    }
}
