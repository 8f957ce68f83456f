package jp.co.privivik.busnavi.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.Favorite;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.util.NIWebAPIType;
import jp.co.privivik.busnavi.util.ResultType;

/** The usual tab's tests share this: the first-run import, stored searches, the tab and its rows. */
final class UsualTab {
    private UsualTab() {
    }

    /** The first-run import of the stops, as the first-run screen does it. */
    static void firstRun() {
        AppTestRule.firstRun();
        AppImpl.getInstance().setInitilized(true);
    }

    static long place(String busstopCd) {
        return PlaceOperator.getInstance().getOrCreate(BusstopOperator.getInstance().getBusstop("0001", busstopCd));
    }

    /** A direct departure search between two stops of company 0001, as the result screens store it. */
    static Query search(String from, String to, Date time) {
        Query query = new Query();
        query.setFromPlaceId(place(from));
        query.setToPlaceId(place(to));
        query.setViaPlaceId(0L);
        query.setTimeSince(time);
        query.setResultType(ResultType.DIRECT);
        query.setTimeMode(NIWebAPIType.JKN_FIRSTLAST_NONE);
        query.setStimeFlg(NIWebAPIType.STIME_FLG_DEPARTURE);
        query.setOperateTypes("[]");
        return query;
    }

    static Favorite favourite(String from, String to, Date time) {
        return FavoriteOperator.getInstance().getFavorite(FavoriteOperator.getInstance().create(search(from, to, time)));
    }

    /** Starts the main screen; with favourites it opens on the usual tab. */
    static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        settle();
        return main;
    }

    /** The user comes back to the tab from another screen. */
    static void comeBack(ActivityController<?> controller) {
        controller.pause().resume();
        settle();
    }

    static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static RecyclerView list(Activity activity) {
        settle();
        return activity.findViewById(R.id.favoriteListView);
    }

    static View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    static void menu(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The next screen of the given class the app started; others (the permission request) are passed over. */
    static Intent started(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + activity.getSimpleName());
    }
}
