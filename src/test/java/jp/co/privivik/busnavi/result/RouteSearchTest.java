/*
 * Robolectric tests of the route search result screens, each at a fixed 10:07 set through
 * Screens.start. A stored direct query lists its routes in departure order with their live state.
 * A query with no route shows the empty view, its error text and a sheet of suggestions. A
 * transfer query's row opens the list of its legs. Each query is stored first, and the screen is
 * opened by its query id.
 */
package jp.co.privivik.busnavi.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.FindResultListActivity;
import jp.co.privivik.busnavi.FindResultTransferListActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.util.ResultType;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class RouteSearchTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    /**
     * Unlike Screens.results, this does not wait for rows. For a search with no route the list
     * never fills, so that wait would never end.
     */
    private static FindResultListActivity search(AppImpl app, long queryId) {
        return Screens.open(FindResultListActivity.class, FindResultListActivity.newIntent(app, queryId));
    }

    @Test
    public void aStoredQueryShowsTheRoutesLeavingFromNow() {
        // 10:07 is before both the 10:15 and the 10:20 departures, so both rows are expected.
        AppImpl app = Screens.start(rule.server, "10:07");
        FindResultListActivity screen = Screens.results(app, Screens.query("101001", "101005", ResultType.DIRECT));
        ListView list = screen.findViewById(R.id.listView);

        assertEquals("駅前広場", Screens.text(screen, R.id.conditionFrom));
        assertEquals("緑ヶ丘", Screens.text(screen, R.id.conditionTo));
        // the 快速 103 at 10:15, then the 普通 101 at 10:20, both still before their first stop
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // The first row runs from 10:15 to 10:30 on bus 4105.
        assertEquals("10:15", Screens.text(first, R.id.startTimeView));
        assertEquals("10:30", Screens.text(first, R.id.endTimeView));
        assertEquals("快速", Screens.text(first, R.id.operateNameView));
        assertEquals("4105", Screens.text(first, R.id.busNoView));
        assertEquals("始発前", Screens.text(first, R.id.delayView));
        assertEquals("10:20", Screens.text(second, R.id.startTimeView));
        assertEquals("4102", Screens.text(second, R.id.busNoView));
    }

    @Test
    public void noRouteShowsTheEmptyScreenAndItsSuggestions() {
        AppImpl app = Screens.start(rule.server, "10:07");
        FindResultListActivity screen = search(app, Screens.query("101001", "101008", ResultType.DIRECT));
        // The not-found view appears only after the server answers, so it is awaited.
        AppTestRule.await(() -> Screens.shown(screen, R.id.notFoundView));

        assertEquals(app.getString(R.string.Key_Error_Msg_Descriotion_NoResult), Screens.text(screen, R.id.errorMssageView));
        // The no-result title sits in the header of the dialog on screen.
        assertEquals(app.getString(R.string.Key_Alert_Title_NoResulets),
                Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.view_choose_busstop_header));
        // The suggestion sheet's first row offers a search that allows changes.
        assertEquals(app.getString(R.string.Key_Alert_Btn_Search_With_Change), Screens.sheet().getAdapter().getItem(0));
    }

    @Test
    public void aRouteWithATransferOpensItsLegs() {
        AppImpl app = Screens.start(rule.server, "10:07");
        // A transfer search from 101001 to 101007; its first row shows one change.
        FindResultListActivity screen = Screens.results(app, Screens.query("101001", "101007", ResultType.TRANSFER));
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("乗換1回", Screens.text(list.getChildAt(0), R.id.transferCountView));

        // Tapping the first row starts the legs screen, which is then opened from its intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        FindResultTransferListActivity legs = Screens.next(FindResultTransferListActivity.class);
        // Idling and layout let the list build its rows before they are read by position.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.layout(legs);

        ListView legList = legs.findViewById(android.R.id.list);
        assertEquals(3, legList.getCount()); // the notices header, then the two legs in order
        // Row 0 is the notices header, so the legs are rows 1 and 2. The change starts where the
        // ride ends, at 中央一丁目.
        View ride = legList.getChildAt(1), change = legList.getChildAt(2);
        assertTrue(Screens.text(ride, R.id.startBusstopNameView).startsWith("駅前広場"));
        assertTrue(Screens.text(ride, R.id.endBusstopNameView).startsWith("中央一丁目"));
        assertTrue(Screens.text(change, R.id.startBusstopNameView).startsWith("中央一丁目"));
        assertTrue(Screens.text(change, R.id.endBusstopNameView).startsWith("南台"));
        // Only the ride row is checked for a transfer map.
        assertTrue(Screens.shown(ride, R.id.transferMap));
    }
}
