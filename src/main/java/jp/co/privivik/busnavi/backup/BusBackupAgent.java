/*
 * Backup agent for Android Backup that saves four SharedPreferences files, plus the app.db
 * database and its journal, each under its own key. Backup and restore run inside a lock shared by
 * every instance, so within the process the two never overlap.
 */
package jp.co.privivik.busnavi.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class BusBackupAgent extends BackupAgentHelper {
    private static final String TAG = BusBackupAgent.class.getSimpleName();

    private static final String STATS = "app.db";
    private static final String DB_JOURNAL = "app.db-journal";

    private static final String PREFERENCES_PATH = "_preferences";

    // A key to uniquely identify the set of backup data
    private static final String STATS_BACKUP_KEY = "stats";
    private static final String PREFS_BACKUP_KEY = "prefs";
    private static final String DB_JOURNAL_BACKUP_KEY = "journal";

    /**
     * The lock is static, so one lock covers all agent instances in the process.
     */
    private static Object[] fileLock = new Object[]{};

    @Override
    public void onCreate() {
        // Each name is a SharedPreferences file name, and all four are handled under the single
        // key prefs.
        SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this,
                "BusInfoPrefs",
                "CachePrefs",
                "InformationPrefs",
                "MyBusstopPrefs"
        );

        addHelper(PREFS_BACKUP_KEY, prefs);

        // バックアップ対象ファイルを追加
        addHelper(STATS_BACKUP_KEY, new DbBackupHelper(this, STATS));
        // The journal file is backed up under its own key, next to the database file.
        addHelper(DB_JOURNAL_BACKUP_KEY, new DbBackupHelper(this, DB_JOURNAL));
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        synchronized(fileLock) {
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
            throws IOException {
        synchronized(fileLock) {
            super.onRestore(data, appVersionCode, newState);
        }
    }

    /**
     * データベースファイルのパスを変換してバックアップします。
     */
    public static class DbBackupHelper extends FileBackupHelper {
        /**
         * FileBackupHelper resolves names against the app's files directory, so this prefix
         * reaches the sibling databases directory. For example, app.db becomes
         * files/../databases/app.db.
         */
        private static final String DB_PATH = "../databases/";

        public DbBackupHelper(Context context, String dbFile) {
            super(context, DB_PATH + dbFile);
        }
    }
}
