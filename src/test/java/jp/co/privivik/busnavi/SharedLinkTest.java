/*
 * Checks how shared links reach the search tab. MainScreen prepares the app after its first run
 * and starts MainActivity from an intent that the manifest must resolve to it. A link on a cold
 * start fills both places and is consumed. A link that reaches the activity after it was stopped
 * starts a new search. A link whose place cannot be found shows the invalid-link dialog and leaves
 * the from place unset.
 */
package jp.co.privivik.busnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class SharedLinkTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    /** A link as the browser hands it to the app. */
    private static Intent link(String from, String to) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://share.example/bus/app/?from=" + from + "&to=" + to));
        // The browsable category makes the intent match the app's link filter as a browser would
        // send it; MainScreen.start asserts that resolution.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    private static String text(MainActivity activity, int buttonId) {
        return ((Button) activity.findViewById(buttonId)).getText().toString();
    }

    @Test
    public void aLinkOnAColdStartPutsItsTwoPlacesOnTheSearchTab() {
        MainScreen.afterFirstRun(rule);
        // The to part carries a place name, URI-encoded so the Japanese text survives the query
        // string.
        MainActivity activity = MainScreen.start(link("B0001_101001", "L34.70_135.50_" + Uri.encode("市民会館"))).get();

        assertEquals(MainActivity.TAB_INDEX_EXAMINE, MainScreen.tab(activity));
        assertEquals("駅前広場", text(activity, R.id.fromButton));
        assertEquals("市民会館", text(activity, R.id.toButton));
        // The data is cleared once used, so recreating the activity does not apply the same link
        // again.
        assertNull(activity.getIntent().getData());
    }

    @Test
    public void aLinkOpenedWhileTheAppIsInTheBackgroundStartsANewSearch() {
        MainScreen.afterFirstRun(rule);
        ActivityController<MainActivity> controller = MainScreen.start(
                AppImpl.getInstance().getPackageManager().getLaunchIntentForPackage(AppImpl.getInstance().getPackageName()));
        // Pause and stop put the app in the background before the link arrives through
        // onNewIntent, and restart, start and resume bring it back.
        controller.pause().stop();
        controller.newIntent(link("H", "B0001_101007")).restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity activity = controller.get();
        // The from value "H" shows the current-location label rather than a stop name.
        assertEquals(activity.getString(R.string.Key_Section_Title_ListView_NowHere), text(activity, R.id.fromButton));
        assertEquals("南台", text(activity, R.id.toButton));
    }

    @Test
    public void aLinkWithNoPlaceFoundShowsTheInvalidLinkDialog() {
        MainScreen.afterFirstRun(rule);
        MainActivity activity = MainScreen.start(link("B0001_9999", "X1")).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("URLを開けません", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("B0001_9999"));
        // The from button keeps its default label, so the failed link changed nothing.
        assertEquals(activity.getString(R.string.Key_ButtonTitle_RideOn), text(activity, R.id.fromButton));
    }
}
