/*
 * Robolectric test of choosing both stops from the stop list. For each stop, the start screen's
 * button starts the picker, a reading filter narrows the list, and the stop is chosen and
 * confirmed; the button then shows its name. Searching afterwards opens the result screen with the
 * two names as its conditions.
 */
package jp.co.privivik.busnavi.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.FindResultListActivity;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.SelectBusStopActivity;
import jp.co.privivik.busnavi.fragment.SelectBusStopListFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h640dp")
public class PickByListTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    @Test
    public void pickFromAndToByListThenSearch() {
        Ui.firstRun();
        ActivityController<MainActivity> main = Ui.launch();
        main.get().findViewById(R.id.fromButton).performClick();
        // The filter みなみ keeps 南台 and leaves out 緑ヶ丘. For the destination the two roles swap.
        pick(main, "みなみ", "南台", "緑ヶ丘");
        assertEquals("南台", Ui.text(main.get(), R.id.fromButton));

        main.get().findViewById(R.id.toButton).performClick();
        pick(main, "みどり", "緑ヶ丘", "南台");
        assertEquals("緑ヶ丘", Ui.text(main.get(), R.id.toButton));

        main.get().findViewById(R.id.searchBusStop).performClick();
        Intent results = Ui.nextStarted(FindResultListActivity.class);
        FindResultListActivity list = Robolectric.buildActivity(FindResultListActivity.class, results).setup().get();
        assertEquals("南台", Ui.text(list, R.id.conditionFrom));
        assertEquals("緑ヶ丘", Ui.text(list, R.id.conditionTo));
    }

    /** Filters the list, where a stop of the same initial stays out, and selects the stop. */
    private static void pick(ActivityController<MainActivity> main, String filter, String name, String filteredOut) {
        // The picker is built from the intent the start screen started, as the system would build
        // it.
        SelectBusStopActivity picker = Robolectric.buildActivity(SelectBusStopActivity.class,
                Ui.nextStarted(SelectBusStopActivity.class)).setup().get();
        View page = Ui.page(picker, SelectBusStopListFragment.class);
        ((EditText) page.findViewById(R.id.textFind)).setText(filter);
        ExpandableListView list = page.findViewById(R.id.listView);
        // The filtered row is awaited because filtering may not apply at once.
        View row = Ui.await(() -> Ui.findRow(list, name));
        assertNull(Ui.findRow(list, filteredOut));
        // Selecting the row opens a dialog whose OK button confirms the stop.
        list.performItemClick(row, list.getPositionForView(row), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_choose_item_ok).performClick();
        assertTrue(picker.isFinishing());
        // The start screen is paused and resumed so its buttons are read as they would be after
        // returning from the picker.
        main.pause().resume();
    }
}
