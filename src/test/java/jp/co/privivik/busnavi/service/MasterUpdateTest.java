/*
 * Tests the background master update. updateAlarmGoesOff finds the alarm that targets
 * UpdateReceiver and fires it. It delivers the broadcast and checks that the pending job names
 * MasterUpdateJobIntentService. It then runs that service's onHandleWork on the last broadcast
 * intent. One test waits for the stored update date to move on and for a changed stop name, and
 * the other shows a screen and expects nothing to happen. In both, the alarm must still be
 * scheduled afterwards.
 */
package jp.co.privivik.busnavi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.util.List;
import java.util.Map;

import org.junit.After;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.UpdateReceiver;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;

@RunWith(RobolectricTestRunner.class)
public class MasterUpdateTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    private final AppImpl app = AppImpl.getInstance();
    /**
     * The shadow is taken when the test instance is built, so it belongs to that test's
     * application.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** JobIntentService keeps each service's job scheduler for the process: a new test is a new process. */
    @After
    public void forgetTheJobScheduler() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    private ShadowAlarmManager.ScheduledAlarm updateAlarm() {
        // An alarm is matched by the component of the intent saved in its PendingIntent; null
        // means no update alarm is scheduled.
        return alarms.getScheduledAlarms().stream().filter(a -> UpdateReceiver.class.getName()
                .equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().orElse(null);
    }

    /**
     * The update alarm goes off: its broadcast reaches the receiver the manifest names, which
     * enqueues the work; the work is then run as the job system runs it, on the service it names.
     */
    private void updateAlarmGoesOff() {
        AppTestRule.firstRun();
        alarms.fireAlarm(updateAlarm());
        // Idling the main looper delivers the broadcast, so the receiver enqueues the work before
        // the job is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast is taken as the work intent that onHandleWork is given.
        Intent work = broadcasts.get(broadcasts.size() - 1);
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(MasterUpdateJobIntentService.JOB_ID);
        assertEquals(MasterUpdateJobIntentService.class.getName(), job.getService().getClassName());
        // onHandleWork is called directly, so the update runs the way the job system would run it.
        Robolectric.buildService(MasterUpdateJobIntentService.class).create().get().onHandleWork(work);
    }

    @Test
    public void theUpdateAlarmUpdatesTheMasterInTheBackgroundAndIsArmedAgain() {
        updateAlarmGoesOff();
        // The update has finished once the stored date moves from 20240401 to 20240402.
        AppTestRule.await(() -> "20240402".equals(BusInfoPrefs.getInstance(app).getUpdatedAt()));

        assertEquals("若葉台", BusstopOperator.getInstance().getBusstop("0001", "101011").getName());
        assertTrue(updateAlarm() != null);
    }

    @Test
    public void whileAScreenIsShownTheUpdateWaitsForTheNextAlarm() {
        // With start notifications on, an empty notification list at the end shows that the
        // updater never began.
        DebugPrefs.getInstance(app).setEnableAutoUpdateNotification(true);
        // setup resumes a plain Activity, so a screen is showing when the alarm goes off.
        Robolectric.buildActivity(Activity.class).setup();
        updateAlarmGoesOff();

        // the updater's start notice would be the first thing it does
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        assertEquals("20240401", BusInfoPrefs.getInstance(app).getUpdatedAt());
        // The alarm must still be there even though no update ran, so the next one can try again.
        assertTrue(updateAlarm() != null);
    }
}
