/*
 * Walks through a first launch from the launcher intent. The main screen finishes at once and
 * starts the how-to screen. The close item on that screen stays hidden until the stops have been
 * built. Closing the how-to screen starts the main screen again, and it then stays open on the
 * examine tab with both stop buttons still showing their empty labels.
 */
package jp.co.privivik.busnavi.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.HowToActivity;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h640dp")
public class StartTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    @Test
    public void theFirstRunBuildsTheStopsAndItsCloseOpensTheSearchTab() {
        // Marks the app as initialised, as Ui.firstRun does, but without AppTestRule.firstRun, so
        // importing the stops is left to this launch.
        AppImpl.getInstance().setInitilized(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With no stops yet, the launched main screen finishes straight away.
        assertTrue(Robolectric.buildActivity(MainActivity.class, launch).setup().get().isFinishing());

        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class, Ui.nextStarted(HowToActivity.class)).setup().get();
        Menu menu = ((Toolbar) howTo.findViewById(R.id.toolbar)).getMenu();
        // await runs the main looper until the close item shows, which is after the import.
        AppTestRule.await(() -> menu.findItem(R.id.close).isVisible());
        // Twelve stops are expected once the import has finished.
        assertEquals(12, AppImpl.getInstance().getBusStopDao().count());
        menu.performIdentifierAction(R.id.close, 0);
        assertTrue(howTo.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, Ui.nextStarted(MainActivity.class)).setup().get();
        // settle gives a second of posted work time to run before the screen is checked.
        Ui.settle();
        assertFalse(main.isFinishing());
        assertEquals(MainActivity.TAB_INDEX_EXAMINE, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("乗車バス停", Ui.text(main, R.id.fromButton));
        assertEquals("降車バス停", Ui.text(main, R.id.toButton));
    }
}
