/*
 * Checks what the application sets up when Robolectric creates it: the AppImpl singleton, a
 * Firebase app, a non-empty push endpoint id and an alarm aimed at UpdateReceiver.
 */
package jp.co.privivik.busnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;


import com.google.firebase.FirebaseApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppImplTest {
    /**
     * No server, because only start-up is checked.
     */
    @Rule
    public AppTestRule rule = new AppTestRule();

    @Test
    public void startsWithFirebaseThePushEndpointTheDatabaseAndTheUpdateAlarm() {
        AppImpl app = (AppImpl) RuntimeEnvironment.getApplication();

        assertSame(app, AppImpl.getInstance());
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertFalse(app.getNotificationSettings().getEndpointId().isEmpty());
        // There is no firstRun here, so the bus stop table is still empty.
        assertEquals(0, app.getBusStopDao().count());

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm holds a PendingIntent, and its saved intent shows which receiver the alarm
        // will wake.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(UpdateReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
