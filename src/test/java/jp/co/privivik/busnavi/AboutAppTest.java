/*
 * Drives the About screen under Japanese resources with the server running, reading and tapping
 * its list rows by position. One test applies a newer stop master from the version row: firstRun
 * loads 20240401, a confirm dialog appears, and once it is accepted the row and the stop data
 * reflect 20240402. Another fills the route cache with one Rosen and one RosenStep, clears it from
 * its row and checks that the screen relaunches itself with a count of 0. The last opens the
 * how-to page and closes it with a tap.
 */
package jp.co.privivik.busnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.privivik.busnavi.db.BusstopDbUpdaterDialogFragment;
import jp.co.privivik.busnavi.db.Rosen;
import jp.co.privivik.busnavi.db.RosenStep;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class AboutAppTest {
    /**
     * With the server, which the master-version test needs for its newer master.
     */
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    // rows: app header, app version, master version, route cache, disclaimer header, disclaimer, how-to header, how-to, FAQ
    private static final int MASTER_VERSION = 2;
    private static final int ROUTE_CACHE = 3;
    private static final int HOW_TO = 7;

    /**
     * tap and rowText find rows by child index, so the list is laid out through
     * NoticeScreens.layout before they read it.
     */
    private static ListView rows(AboutAppActivity screen) {
        ListView list = screen.findViewById(android.R.id.list);
        NoticeScreens.layout(list);
        return list;
    }

    private static AboutAppActivity openAbout() {
        return Robolectric.buildActivity(AboutAppActivity.class, AboutAppActivity.newIntent(AppImpl.getInstance())).setup().get();
    }

    private static void tap(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theMasterVersionRowAppliesTheServersNewerMaster() {
        AppTestRule.firstRun();
        AboutAppActivity screen = openAbout();
        ListView list = rows(screen);
        assertEquals("20240401", rowText(list, MASTER_VERSION, R.id.versionView));

        tap(list, MASTER_VERSION);
        // The update dialog is a child fragment of the About fragment in R.id.current and shows up
        // only later, so await runs the main looper until the tag is found.
        Fragment about = screen.getSupportFragmentManager().findFragmentById(R.id.current);
        String tag = BusstopDbUpdaterDialogFragment.class.getSimpleName();
        AppTestRule.await(() -> about.getChildFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment confirm = (DialogFragment) about.getChildFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for the stored master version to change, then idles once more so pending
        // main-thread work, such as the row's refresh, runs before the row is read.
        AppTestRule.await(() -> "20240402".equals(BusInfoPrefs.getInstance(screen).getUpdatedAt()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20240402", rowText(list, MASTER_VERSION, R.id.versionView));
        // Stop 101011 of operator 0001 now carries its name from the newer master.
        assertEquals("若葉台", BusstopOperator.getInstance().getBusstop("0001", "101011").getName());
    }

    @Test
    public void clearingTheRouteCacheEmptiesRosen() {
        AppImpl app = AppImpl.getInstance();
        // A null id lets insert assign one, which rosen.getId() then passes to the step as its
        // parent key.
        Rosen rosen = new Rosen(null, "20240401", "0001", "101", "1", "");
        app.getDaoSession().getRosenDao().insert(rosen);
        app.getDaoSession().getRosenStepDao().insert(new RosenStep(null, "101001", "", "01", "1", 1, "1", "0600", rosen.getId()));
        AboutAppActivity screen = openAbout();
        ListView list = rows(screen);
        // The title counts cached routes, so one Rosen row gives 1件.
        assertEquals("経路データのキャッシュを削除（1件）", rowText(list, ROUTE_CACHE, R.id.titleView));

        tap(list, ROUTE_CACHE);
        // Confirms the clear in the alert dialog; idling lets the deletion and the restart run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, app.getDaoSession().getRosenDao().count());
        assertEquals(0, app.getDaoSession().getRosenStepDao().count());
        // the screen starts itself again, showing the emptied cache, and the old one goes
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutAppActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The relaunch intent builds a fresh screen whose title now counts 0件.
        ListView reloaded = rows(Robolectric.buildActivity(AboutAppActivity.class, again).setup().get());
        assertEquals("経路データのキャッシュを削除（0件）", rowText(reloaded, ROUTE_CACHE, R.id.titleView));
    }

    @Test
    public void theHowToPageShowsAndCloses() {
        AboutAppActivity screen = openAbout();
        tap(rows(screen), HOW_TO);
        // Robolectric records the started intent without launching it, so the how-to screen is
        // built from that intent by hand.
        Intent intent = shadowOf(AppImpl.getInstance()).getNextStartedActivity();
        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("使い方", howTo.getSupportActionBar().getTitle().toString());
        // The title view sits inside the clickable page, and clicking its parent closes the
        // screen.
        View page = howTo.findViewById(R.id.titleMessageView);
        assertEquals("アプリの使い方", ((TextView) page).getText().toString());
        ((View) page.getParent()).performClick();
        assertTrue(howTo.isFinishing());
        // a how-to opened from About goes back to it, not to a new start screen
        assertNull(shadowOf(AppImpl.getInstance()).getNextStartedActivity());
    }
}
