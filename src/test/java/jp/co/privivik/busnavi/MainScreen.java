package jp.co.privivik.busnavi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.util.DateUtil;

/**
 * The app as a user has it after the first run, and MainActivity started as the system starts it.
 */
final class MainScreen {
    private MainScreen() {
    }

    /** The first-run import done, the splash wait and today's master check behind, no announcement. */
    static void afterFirstRun(AppTestRule rule) {
        AppImpl app = AppImpl.getInstance();
        AppTestRule.firstRun();
        app.setInitilized(true);
        CachePrefs.getInstance(app).setSnoozeUpdateDialog(System.currentTimeMillis() + DateUtil.MILLI_IN_HOUR);
        rule.server.setCriticalAnnounceShown(false);
    }

    /** Starts the activity the manifest resolves the intent to and lets the main looper settle. */
    static ActivityController<MainActivity> start(Intent intent) {
        assertEquals(MainActivity.class.getName(), AppImpl.getInstance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static int tab(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }
}
