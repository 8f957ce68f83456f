/*
 * Process-wide state for the app: it creates the database helper, cache preferences, notification
 * settings and remote config at start, and the screens reach them through getInstance. A lifecycle
 * callback counts started activities so that isForeground can tell whether any screen is visible.
 * Each process start arms the background update alarm, whose interval is read from the debug
 * preferences at that moment. The remaining fields hold flags and server answers that live only as
 * long as the process, since none of their setters write them anywhere.
 */
package jp.co.privivik.busnavi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import jp.co.privivik.busnavi.db.BusStopDao;
import jp.co.privivik.busnavi.db.DaoSession;
import jp.co.privivik.busnavi.db.DatabaseHelper;
import jp.co.privivik.busnavi.db.HyochuDao;
import jp.co.privivik.busnavi.db.QueryDao;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.notification.NotificationSettings;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.webapi.OshiraseList;
import jp.co.privivik.busnavi.webapi.PushConfig;

/**
 * The application: the database, the push settings and the state the screens share in this
 * process. Analytics go to the log, as no analytics library is named.
 */
public class AppImpl extends Application {
    /** The background master update runs this often; with the debug switch, every few minutes. */
    private static final long UPDATE_INTERVAL = DateUtil.MILLI_IN_DAY;
    /**
     * Three minutes, 180,000 ms, against the one-day 86,400,000 ms of the normal interval.
     */
    private static final long UPDATE_INTERVAL_DEBUG = 3 * 60 * 1000L;

    /**
     * Holds the object only from the first line of onCreate, so getInstance returns null before
     * the application is created.
     */
    private static AppImpl instance;

    CachePrefs cachePrefs;
    private DatabaseHelper databaseHelper;
    private NotificationSettings notificationSettings;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * A Boolean rather than a boolean so that null can mean the REGEXP probe has not run yet.
     */
    private Boolean enableSqliteRegexp;
    /**
     * Raised by onActivityStarted and lowered by onActivityStopped, so it counts activities
     * between those two calls.
     */
    private int startedActivities;

    private boolean includesTransfer;
    private boolean otherNormal;
    private boolean initilized;
    /**
     * Starts true in each new process, so the critical announcement dialog can show once per
     * process.
     */
    private boolean needCriticalAnnounceDialog = true;
    private OshiraseList oshiraseList;
    private PushConfig pushConfig;

    public static AppImpl getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before anything else so that code run from the rest of onCreate can already use
        // getInstance.
        instance = this;
        super.onCreate();
        // Initialised before FirebaseRemoteConfig.getInstance below, which works on the default
        // FirebaseApp.
        FirebaseApp.initializeApp(this);
        databaseHelper = new DatabaseHelper(this, null);
        cachePrefs = CachePrefs.getInstance(this);
        notificationSettings = new NotificationSettings(getApplicationContext());
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // The XML defaults answer remote config lookups until fetched values are activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Arms the update alarm each time the process starts.
        startUpdateTask();
    }

    public DaoSession getDaoSession() {
        return databaseHelper.getDaoSession();
    }

    public BusStopDao getBusStopDao() {
        return getDaoSession().getBusStopDao();
    }

    public HyochuDao getHyochuDao() {
        return getDaoSession().getHyochuDao();
    }

    public QueryDao getQueryDao() {
        return getDaoSession().getQueryDao();
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * True only when the database answers a REGEXP query; Android's SQLite has no such function.
     */
    public boolean isEnableSqliteRegexp() {
        if (enableSqliteRegexp == null) {
            // Where SQLite has no REGEXP function the query fails with a RuntimeException and the
            // probe gives false; a returned row gives true. Either result is cached, so the query
            // runs only while the field is still null.
            try (Cursor cursor = databaseHelper.getDatabase().rawQuery("SELECT 'a' REGEXP 'a'", null)) {
                enableSqliteRegexp = cursor.moveToFirst();
            } catch (RuntimeException e) {
                enableSqliteRegexp = false;
            }
        }
        return enableSqliteRegexp;
    }

    /**
     * True while one of the app's activities is started.
     */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    /**
     * Arms the system alarm whose broadcast UpdateReceiver turns into the background master
     * update; arming again replaces the alarm.
     */
    public void startUpdateTask() {
        // The debug switch is read when the alarm is armed, so a change applies from the next call
        // of this method.
        long interval = DebugPrefs.getInstance(this).getChangeAutoUpdateInterval()
                ? UPDATE_INTERVAL_DEBUG : UPDATE_INTERVAL;
        // Request code 0 and the same UpdateReceiver intent give the same PendingIntent on every
        // call; FLAG_UPDATE_CURRENT keeps that one, which is how a new set replaces the earlier
        // alarm.
        PendingIntent operation = PendingIntent.getBroadcast(this, 0,
                new Intent(this, UpdateReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; set fires once,
        // so a further run needs another call of this method.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, operation);
    }

    public void requestBackup() {
        // Only tells the backup service that data changed; when the backup runs is up to the
        // system.
        new BackupManager(this).dataChanged();
    }

    public void setBusMasterVersion(String version) {
        // Only writes the version to the log.
        LOG.i("busMasterVersion:%s", version);
    }

    public void trackEvent(String category, String action, String label) {
        LOG.i("event:%s/%s/%s", category, action, label);
    }

    public void trackScreen(Activity activity, Class<?> screen) {
        // The screen is logged under the class's simple name, e.g. "AboutAppActivity".
        trackScreen(activity, screen.getSimpleName());
    }

    public void trackScreen(Activity activity, String screenName) {
        LOG.i("screen:%s", screenName);
    }

    public void trackUserProperty(String name, String value) {
        LOG.i("userProperty:%s=%s", name, value);
    }

    public boolean isIncludesTransfer() {
        return includesTransfer;
    }

    public void setIncludesTransfer(boolean includesTransfer) {
        this.includesTransfer = includesTransfer;
    }

    public boolean isOtherNormal() {
        return otherNormal;
    }

    public void setOtherNormal(boolean otherNormal) {
        this.otherNormal = otherNormal;
    }

    /**
     * Whether the splash wait of this process is done.
     */
    public boolean isInitilized() {
        return initilized;
    }

    public void setInitilized(boolean initilized) {
        this.initilized = initilized;
    }

    /**
     * True until the critical announcement dialog has shown in this process.
     */
    public boolean isNeedCriticalAnnounceDialog() {
        return needCriticalAnnounceDialog;
    }

    public void setNeedCriticalAnnounceDialog(boolean needCriticalAnnounceDialog) {
        this.needCriticalAnnounceDialog = needCriticalAnnounceDialog;
    }

    public OshiraseList getOshiraseList() {
        return oshiraseList;
    }

    public void setOshiraseList(OshiraseList oshiraseList) {
        this.oshiraseList = oshiraseList;
    }

    public PushConfig getPushConfig() {
        return pushConfig;
    }

    public void setPushConfig(PushConfig pushConfig) {
        this.pushConfig = pushConfig;
    }
}
