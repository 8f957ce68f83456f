/*
 * Job-based form of the bus stop master update. Work queued through enqueueWork reaches
 * onHandleWork, which runs the database updater only when the app is in the background and then
 * calls startUpdateTask in every case.
 */
package jp.co.privivik.busnavi.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.db.BusstopDbBackgroundUpdater;

public class MasterUpdateJobIntentService extends JobIntentService {

    private BusstopDbBackgroundUpdater updater;

    /**
     * Every enqueue from this class uses this one job id.
     */
    static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, MasterUpdateJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        AppImpl app = AppImpl.getInstance();
        // The updater is built on the first work item and reused for later ones.
        if (updater==null) {
            updater = new BusstopDbBackgroundUpdater(getApplicationContext());
        }
        if (!app.isForeground()) {
            // アプリはフォアグランドではない
            updater.execute();
        }
        app.startUpdateTask();
    }
}
