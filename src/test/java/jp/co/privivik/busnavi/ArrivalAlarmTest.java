/*
 * Tests the arrival alarm kept in ChasePrefs: a boot broadcast arms it again as an alarm clock,
 * firing it posts the arrival notification, cancelling it removes it, and tapping the notification
 * opens the chase tab and clears the stored time. The server rule is there for
 * MainScreen.afterFirstRun, which the last test needs.
 */
package jp.co.privivik.busnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.co.privivik.busnavi.alarm.AlarmReceiver;
import jp.co.privivik.busnavi.alarm.ArrivalAlarm;
import jp.co.privivik.busnavi.db.pref.ChasePrefs;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ArrivalAlarmTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    /**
     * These are built per test instance, so each test reads the alarm and notification managers of
     * that test's application.
     */
    private final AppImpl app = AppImpl.getInstance();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * The boot broadcast is what re-arms the stored alarm; idling the main looper lets the
     * receivers run before the test checks.
     */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootRearmsTheStoredAlarmWhichShowsTheArrivalNotificationAtItsTime() {
        // Ten minutes ahead, which is 10 × 60 × 1000 = 600000 ms after now.
        long alarmAt = System.currentTimeMillis() + 10 * 60 * 1000;
        ChasePrefs.getInstance(app).setAlarmAt(alarmAt);
        boot();

        assertEquals(alarmAt, ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextAlarmClock().getTriggerTime());
        // The scheduled alarm is matched by trigger time, and get() fails the test if no alarm has
        // that time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> a.getTriggerAtMs() == alarmAt).findFirst().get();
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        // The notification's id is the resource id R.string.Arrival_Alarm_Notification, and its
        // text is the app name.
        Notification notification = notifications.getNotification(R.string.Arrival_Alarm_Notification);
        assertEquals("まもなくバスが到着します", shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.Key_AppName), shadowOf(notification).getContentText());
    }

    @Test
    public void aCancelledAlarmIsNoLongerArmed() {
        long alarmAt = System.currentTimeMillis() + 10 * 60 * 1000;
        ChasePrefs.getInstance(app).setAlarmAt(alarmAt);
        boot();
        // as ending the chase does
        ArrivalAlarm.cancelNotification(app);

        assertNull(((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock());
        // No scheduled alarm keeps the old trigger time either.
        assertTrue(alarms.getScheduledAlarms().stream().noneMatch(a -> a.getTriggerAtMs() == alarmAt));
    }

    @Test
    public void bootWithoutAStoredAlarmArmsNone() {
        boot();
        assertNull(((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock());
    }

    @Test
    public void theArrivalNotificationsTapOpensTheChaseTabAndClearsTheAlarm() throws Exception {
        MainScreen.afterFirstRun(rule);
        // Sets the alarm time to now, then sends the receiver's broadcast directly instead of
        // waiting for the alarm.
        ChasePrefs.getInstance(app).setAlarmAt(System.currentTimeMillis());
        // the broadcast the alarm sends at its time
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getNotification(R.string.Arrival_Alarm_Notification);

        // Sending the content intent starts MainActivity, and the recorded intent is then built
        // into a real activity.
        notification.contentIntent.send();
        MainActivity activity = MainScreen.start(shadowOf(app).getNextStartedActivity()).get();

        assertEquals(MainActivity.TAB_INDEX_CHASE, MainScreen.tab(activity));
        assertTrue(notifications.getAllNotifications().isEmpty());
        // -1 is the stored value once no alarm is left.
        assertEquals(-1, ChasePrefs.getInstance(app).getAlarmAt());
    }
}
