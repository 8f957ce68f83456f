/*
 * Robolectric tests of a ride's detail screen, opened in both tests through Screens.tapFirstRide
 * at 10:21. The first test drives the activity lifecycle by hand so the map has a size before the
 * run's stops arrive. It then checks the bus status, one map marker per stop and the coloured stop
 * rows. It also checks that pausing and resuming with the server stopped keeps the five rows and
 * shows no progress dialog. The second test sets and removes an arrival alarm on a stop, checking
 * ChasePrefs, the row's alarm icon and the server's answer through the release helper.
 */
package jp.co.privivik.busnavi.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.FindResultDetailActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.pref.ChasePrefs;
import jp.co.privivik.busnavi.dialog.CommonProgressDialogFragment;
import jp.co.privivik.busnavi.view.FindResultItemRosenStepView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class LegDetailTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    /**
     * Waits until the step container exists and holds five rows, the stops of the run from 駅前広場 to
     * 緑ヶ丘.
     */
    private static ViewGroup awaitStops(FindResultDetailActivity detail) {
        AppTestRule.await(() -> detail.findViewById(R.id.stepContainer) != null
                && ((ViewGroup) detail.findViewById(R.id.stepContainer)).getChildCount() == 5);
        return detail.findViewById(R.id.stepContainer);
    }

    @Test
    public void aLegShowsItsRunsStopsInOrderWithTheLiveState() {
        // Only create and start run here. Resume waits until the map view has been measured and
        // laid out.
        ActivityController<FindResultDetailActivity> controller =
                Robolectric.buildActivity(FindResultDetailActivity.class, Screens.tapFirstRide(rule.server)).create().start();
        FindResultDetailActivity detail = controller.get();
        // the map tab is shown, and the map is ready, before the stops of the run arrive
        detail.findViewById(R.id.mapButton).performClick();
        View map = detail.findViewById(R.id.mapView);
        // An exact 360 by 400 size gives the map its bounds before markers are placed, without
        // laying out the whole screen.
        map.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 360, 400);
        shadowOf(Looper.getMainLooper()).idle();
        // The lifecycle continues to visible, and the stop rows are awaited only after that.
        controller.postCreate(null).resume().visible();
        ViewGroup stops = awaitStops(detail);
        Screens.layout(detail);

        assertEquals("4102", Screens.text(detail, R.id.busNoView));
        assertEquals("ほぼ定刻どおり", Screens.text(detail, R.id.delayView));
        assertEquals("駅前広場 付近（まもなく到着）", Screens.text(detail, R.id.delayDetailView));
        // Markers are counted as the ImageView children of the map view, so five means one per
        // stop.
        int markers = 0;
        for (int i = 0; i < ((ViewGroup) map).getChildCount(); i++) {
            markers += ((ViewGroup) map).getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        assertEquals(5, markers);

        // The step button shows the stop list. Each row is then read as its colour mode, time and
        // name, joined by spaces.
        detail.findViewById(R.id.stepButton).performClick();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < stops.getChildCount(); i++) {
            FindResultItemRosenStepView row = (FindResultItemRosenStepView) stops.getChildAt(i);
            rows.add(row.getItem().getColorMode() + " " + Screens.text(row, R.id.rosenstepTime) + " "
                    + Screens.text(row, R.id.rosenstepName));
        }
        // passed by the bus (gray), ridden (red), after the ride (blue)
        assertEquals(List.of(
                FindResultItemRosenStepView.COLOR_GRAY + " 10:20 駅前広場",
                FindResultItemRosenStepView.COLOR_RED + " 10:25 本町",
                FindResultItemRosenStepView.COLOR_RED + " 10:30 中央一丁目",
                FindResultItemRosenStepView.COLOR_RED + " 10:34 市役所前",
                FindResultItemRosenStepView.COLOR_BLUE + " 10:40 緑ヶ丘"), rows);

        // back on the screen with no network, the stored stops are shown again, not fetched
        rule.server.stop();
        // Pausing and resuming re-enters the screen after the server has stopped.
        controller.pause().resume();
        assertNotNull(detail.findViewById(R.id.stepScroll));
        assertEquals(5, stops.getChildCount());
        // Every fragment's child fragments are checked, so a progress dialog anywhere on the
        // screen fails the test.
        for (androidx.fragment.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                assertFalse(c instanceof CommonProgressDialogFragment);
            }
        }
    }

    /**
     * Calls the server's push release path directly for this endpoint and reservation, and returns
     * the response body as UTF-8 text.
     */
    private String release(AppImpl app, String reserveId) throws Exception {
        URL url = new URL(rule.server.url() + "/jikoku/naviapp/pushrelease?endpoint_id="
                + app.getNotificationSettings().getEndpointId() + "&reserve_id=" + reserveId);
        // try-with-resources closes the stream even if reading fails.
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void anArrivalAlarmIsSetAndRemovedAtTheStandIn() throws Exception {
        FindResultDetailActivity detail = Screens.open(FindResultDetailActivity.class, Screens.tapFirstRide(rule.server));
        AppImpl app = AppImpl.getInstance();
        ViewGroup stops = awaitStops(detail);
        detail.findViewById(R.id.stepButton).performClick();
        // Index 2 is the third stop, 中央一丁目, in the order the first test asserts.
        View stop = stops.getChildAt(2);

        stop.performClick();
        // Tapping the row opens a choice sheet, and the set-alarm row is picked by its text.
        Screens.choose(app.getString(R.string.Key_ActionSheet_Title_Set_Alarm));
        AppTestRule.await(() -> app.getString(R.string.Chase_Alarm_Set).equals(ShadowToast.getTextOfLatestToast()));
        ChasePrefs chase = ChasePrefs.getInstance(app);
        // The id is kept in a local because removing the alarm clears it in ChasePrefs, and the
        // last check still needs it.
        String reserveId = chase.getReserveId();
        assertFalse(reserveId.isEmpty());
        // Exactly one alarm is stored, for the tapped stop.
        assertEquals(Set.of("003"), chase.getAlarms());
        assertTrue(Screens.shown(stop, R.id.rosenstepAlarm));

        stop.performClick();
        Screens.choose(app.getString(R.string.Key_ActionSheet_Title_Remove_Alarm));
        AppTestRule.await(() -> app.getString(R.string.Chase_Alarm_Remove).equals(ShadowToast.getTextOfLatestToast()));
        // After removal, the reserve id reads back as the empty string.
        assertEquals("", chase.getReserveId());
        assertFalse(Screens.shown(stop, R.id.rosenstepAlarm));
        assertTrue(release(app, reserveId).contains("\"404\"")); // the stand-in holds it no longer
    }
}
