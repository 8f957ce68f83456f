package jp.co.privivik.busnavi.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.FindResultDetailActivity;
import jp.co.privivik.busnavi.FindResultListActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.operator.QueryOperator;
import jp.co.privivik.busnavi.util.NIWebAPIType;
import jp.co.privivik.busnavi.util.ResultType;
import stubserver.StubServer;

/** What the result screens' tests share: the stops and a weekday clock, queries, screens, sheets. */
final class Screens {
    private Screens() {
    }

    /**
     * The first-run import of the stops, with the server's clock at a fixed time of Wednesday
     * 3 April 2024 (weekday timetable), and a user who has let the app know the location.
     */
    static AppImpl start(StubServer server, String time) {
        server.setClock(Clock.fixed(LocalDateTime.parse("2024-04-03T" + time)
                .atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
        AppImpl app = AppImpl.getInstance();
        app.setInitilized(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestRule.firstRun();
        return app;
    }

    /** A stored search, leaving now, between two stops of company 0001. */
    static long query(String from, String to, Integer resultType) {
        PlaceOperator places = PlaceOperator.getInstance();
        BusstopOperator stops = BusstopOperator.getInstance();
        return QueryOperator.getInstance().create(places.create(stops.getBusstop("0001", from)),
                places.create(stops.getBusstop("0001", to)), 0, null, resultType,
                NIWebAPIType.JKN_FIRSTLAST_NONE, NIWebAPIType.STIME_FLG_DEPARTURE, "[]");
    }

    /** The result list of a stored search, once its rows have come and been laid out. */
    static FindResultListActivity results(AppImpl app, long queryId) {
        FindResultListActivity screen = open(FindResultListActivity.class, FindResultListActivity.newIntent(app, queryId));
        ListView rows = screen.findViewById(R.id.listView);
        AppTestRule.await(() -> rows.getAdapter().getCount() > 0);
        layout(screen);
        return screen;
    }

    /**
     * At 10:21 on a weekday the 101 that left 駅前広場 at 10:20 (bus 4102) is the first ride from
     * 本町 to 市役所前: the search for it, and its row tapped. Returns the detail screen's intent.
     */
    static Intent tapFirstRide(StubServer server) {
        ListView rows = results(start(server, "10:21"), query("101002", "101004", ResultType.DIRECT)).findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FindResultDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        layout(activity);
        return activity;
    }

    /** The screen the last one started, as the system would start it. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
    }

    static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static boolean shown(Activity screen, int id) {
        return shown(screen.getWindow().getDecorView(), id);
    }

    static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The rows of the choice sheet on screen (view_choose_busstop). */
    static ListView sheet() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.view_choose_busstop_list);
    }

    /** Taps the sheet's row with this text. */
    static void choose(String row) {
        ListView list = sheet();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    static View child(View parent, int id, int index) {
        return ((ViewGroup) parent.findViewById(id)).getChildAt(index);
    }
}
