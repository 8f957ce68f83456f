/*
 * Refreshes bus stop master data when started by an intent. onCreate gets the app singleton and
 * builds the updater before any intent arrives, and each intent then runs startUpdate on the
 * IntentService worker thread.
 */
package jp.co.privivik.busnavi.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.db.BusstopDbBackgroundUpdater;

public class MasterUpdateIntentService extends IntentService {

    AppImpl app;
    private BusstopDbBackgroundUpdater updater;

    public MasterUpdateIntentService() {
        super("MasterUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = AppImpl.getInstance();
        updater = new BusstopDbBackgroundUpdater(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startUpdate();
    }

    /**
     * The database updater runs only while the app is not in the foreground, but startUpdateTask
     * is called in every case.
     */
    void startUpdate() {
        if (!app.isForeground()) {
            // アプリはフォアグランドではない
            updater.execute();
        }
        app.startUpdateTask();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, MasterUpdateIntentService.class);
    }

}
