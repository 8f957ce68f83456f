/*
 * Robolectric tests of the start screen's search conditions, each launched with 駅前広場 and 緑ヶ丘
 * already chosen through CachePrefs. One test swaps the two stops. The other picks a date, a time
 * and arrival mode in the picker dialogs and starts a search. It then checks the stored Query,
 * loaded by the id that the results screen is started with.
 */
package jp.co.privivik.busnavi.search;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.FindResultListActivity;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.util.NIWebAPIType;
import jp.co.privivik.busnavi.view.BusTimePicker;
import jp.co.privivik.busnavi.view.CalendarDateView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h640dp")
public class ExamineTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    /**
     * Built in setup and shared by both tests.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void launchWithTwoStopsChosen() {
        Ui.firstRun();
        CachePrefs prefs = CachePrefs.getInstance(RuntimeEnvironment.getApplication());
        // Place ids are stored before launch so the screen reads them when it starts.
        prefs.setCurrentFromPlaceId(PlaceOperator.getInstance().getOrCreate("0001", "101001"));
        prefs.setCurrentToPlaceId(PlaceOperator.getInstance().getOrCreate("0001", "101005"));
        main = Ui.launch();
    }

    @Test
    public void swapExchangesFromAndTo() {
        main.get().findViewById(R.id.changeStartEnd).performClick();
        // The buttons are read after a pause and resume of the screen.
        main.pause().resume();
        assertEquals("緑ヶ丘", Ui.text(main.get(), R.id.fromButton));
        assertEquals("駅前広場", Ui.text(main.get(), R.id.toButton));
    }

    @Test
    public void theChosenDateAndTimeReachTheQuery() {
        main.get().findViewById(R.id.choiceTimeButton).performClick();
        Ui.settle();
        // The picker dialogs are fragments found by tag: datetime first, then DatePicker.
        Dialog picker = dialog("datetime");
        picker.findViewById(R.id.date).performClick();
        Ui.settle();
        Dialog days = dialog("DatePicker");
        CalendarDateView tomorrow = null;
        // Walks calendar_day0, calendar_day1 and so on, and takes the second enabled day, which
        // the test treats as tomorrow.
        for (int i = 0, enabled = 0; tomorrow == null; i++) {
            CalendarDateView day = days.findViewById(main.get().getResources()
                    .getIdentifier("calendar_day" + i, "id", main.get().getPackageName()));
            if (day.isEnabled() && ++enabled == 2) {
                tomorrow = day;
            }
        }
        // A copy is taken so that setting its time below leaves the view's calendar untouched.
        Calendar expected = (Calendar) tomorrow.getCalendar().clone();
        tomorrow.performClick();
        BusTimePicker time = picker.findViewById(R.id.timepicker);
        time.setHour(10);
        time.setMinute(30);
        // Arrival mode is chosen, so the query's stime flag must be STIME_FLG_ARRIVAL.
        picker.findViewById(R.id.stimeFlgArrival).performClick();
        ((android.app.AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();

        main.get().findViewById(R.id.searchBusStop).performClick();
        long queryId = Ui.nextStarted(FindResultListActivity.class).getLongExtra("queryId", -1);
        Query query = AppImpl.getInstance().getQueryDao().load(queryId);
        // The expected value is the chosen day at 10:30:00.000, with seconds and milliseconds
        // zeroed so it equals a time set to the minute.
        expected.set(Calendar.HOUR_OF_DAY, 10);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTime(), query.getTimeSince());
        assertEquals(NIWebAPIType.STIME_FLG_ARRIVAL, query.getStimeFlg());
        // No first or last bus option was chosen, so the time mode stays JKN_FIRSTLAST_NONE.
        assertEquals(NIWebAPIType.JKN_FIRSTLAST_NONE, query.getTimeMode());
    }

    private Dialog dialog(String tag) {
        return ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }
}
