/*
 * Drives the debug menu under Japanese resources with the server running. The first test turns on
 * four switches and checks what follows: the flags in DebugPrefs, the update alarm re-armed three
 * minutes out, the update-dialog snooze cleared and the stop database rebuilt from the bundled
 * master. The second turns on the fake critical announcement and checks that the next start of
 * MainActivity shows it as a dialog and as a banner.
 */
package jp.co.privivik.busnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.db.pref.DebugPrefs;
import jp.co.privivik.busnavi.fragment.DebugMenuFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class DebugMenuTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    /**
     * Rows are matched by their title text, looked up from the string resource. Only laid-out
     * children are searched, so a row scrolled off screen is reported as missing.
     */
    private static void tap(RecyclerView list, int title) {
        String text = list.getContext().getString(title);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(android.R.id.title)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The debug menu's rows, laid out. */
    private static RecyclerView menu(AppImpl app) {
        DebugMenuActivity screen = Robolectric.buildActivity(DebugMenuActivity.class, DebugMenuActivity.newIntent(app)).setup().get();
        // The menu fragment sits in R.id.current and gives its RecyclerView through getListView.
        RecyclerView list = ((DebugMenuFragment) screen.getSupportFragmentManager().findFragmentById(R.id.current)).getListView();
        NoticeScreens.layout(list);
        return list;
    }

    @Test
    public void theSwitchesLandInDebugPrefs() {
        AppImpl app = AppImpl.getInstance();
        RecyclerView list = menu(app);

        tap(list, R.string.debug_menu_apiDebugMode);
        tap(list, R.string.debug_menu_changeAutoUpdateInterval);
        tap(list, R.string.debug_menu_changeAutoUpdateSnoozeInterval);
        tap(list, R.string.debug_menu_dbDebugMode);

        // Each tap has switched its flag on.
        DebugPrefs debugPrefs = DebugPrefs.getInstance(app);
        assertTrue(debugPrefs.getApiDebugMode());
        assertTrue(debugPrefs.getChangeAutoUpdateInterval());
        assertTrue(debugPrefs.getChangeAutoUpdateSnoozeInterval());
        assertTrue(debugPrefs.getDbDebugMode());
        // the update alarm is armed again, now every few minutes
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Three minutes is 180000 ms on the elapsed-realtime clock. Exact equality holds because
        // Robolectric's clock does not move between arming and this check.
        assertEquals(SystemClock.elapsedRealtime() + 3 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        // the update dialog is no longer snoozed
        assertEquals(-1L, (long) CachePrefs.getInstance(app).getSnoozeUpdateDialog());
        // the bus stop database is built again from the bundled master
        AppTestRule.await(() -> "20240401".equals(BusInfoPrefs.getInstance(app).getUpdatedAt()));
        // 12 is the number of stops in the bundled master once the rebuild has finished.
        assertEquals(12, app.getBusStopDao().count());
    }

    @Test
    public void theCriticalAnnounceSwitchMakesTheNextStartShowADummyAnnouncement() {
        AppImpl app = AppImpl.getInstance();
        RecyclerView list = menu(app);
        tap(list, R.string.debug_menu_fakeCriticalAnnounce);
        // the server has no announcement in its window
        MainScreen.afterFirstRun(rule);

        // The dummy announcement appears both as an alert dialog titled 重要なお知らせ（テスト） and as the
        // visible banner text.
        MainActivity main = MainScreen.start(new Intent(app, MainActivity.class)).get();
        assertEquals("重要なお知らせ（テスト）", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        TextView banner = main.findViewById(R.id.criticalAnnounceText);
        assertTrue(banner.isShown());
        assertEquals("重要なお知らせ（テスト）", banner.getText().toString());
    }
}
