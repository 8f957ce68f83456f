/*
 * Robolectric tests cover the favourite list and the search history on the usual tab of the main
 * screen. Each test first runs the stop import, stores favourites or searches through the database
 * operators, and opens MainActivity. It then acts through clicks, menu items, raw touch events and
 * the history list, and reads back both the rows shown and the stored favourites, queries and
 * their order. Robolectric does not launch the screens the app starts, so a test takes the started
 * Intent and either loads the Query named by its queryId extra or builds the next activity and
 * passes its result back by hand.
 */
package jp.co.privivik.busnavi.fragment;

import static jp.co.privivik.busnavi.fragment.UsualTab.comeBack;
import static jp.co.privivik.busnavi.fragment.UsualTab.favourite;
import static jp.co.privivik.busnavi.fragment.UsualTab.firstRun;
import static jp.co.privivik.busnavi.fragment.UsualTab.list;
import static jp.co.privivik.busnavi.fragment.UsualTab.menu;
import static jp.co.privivik.busnavi.fragment.UsualTab.open;
import static jp.co.privivik.busnavi.fragment.UsualTab.row;
import static jp.co.privivik.busnavi.fragment.UsualTab.search;
import static jp.co.privivik.busnavi.fragment.UsualTab.settle;
import static jp.co.privivik.busnavi.fragment.UsualTab.started;
import static jp.co.privivik.busnavi.fragment.UsualTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.FavoriteEditActivity;
import jp.co.privivik.busnavi.FindResultListActivity;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.Favorite;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.util.DateUtil;

/** The usual tab (tab 1 of the main screen): favourites and the search history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h640dp")
public class UsualFragmentTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    /**
     * The names come in the order getFavorites returns them, which the tests treat as the stored
     * order.
     */
    private static List<String> favourites() {
        List<String> names = new ArrayList<>();
        for (Favorite favorite : FavoriteOperator.getInstance().getFavorites()) {
            names.add(FavoriteOperator.getInstance().getNameFromTo(favorite));
        }
        return names;
    }

    @Test
    public void favouritesAreListedInTheirStoredOrder() {
        firstRun();
        Favorite outward = favourite("101001", "101005", null);
        Favorite back = favourite("101005", "101001", null);
        Favorite south = favourite("101003", "101007", null);
        FavoriteOperator.getInstance().setFavoriteName(back, "帰り");
        // The sequences run opposite to the order of creation, so the list must follow the stored
        // sequence and not the insertion order; updateInTx writes all three in one transaction.
        south.setSequence(0);
        outward.setSequence(1);
        back.setSequence(2);
        AppImpl.getInstance().getDaoSession().getFavoriteDao().updateInTx(south, outward, back);

        MainActivity main = open().get();

        assertEquals(MainActivity.TAB_INDEX_USUAL, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // A favourite without a name shows its stops in textViewUnnamed; a named one shows the
        // name in textName and its stops in textView.
        assertEquals("中央一丁目 ~ 南台", text(row(main, 0), R.id.textViewUnnamed));
        assertEquals("駅前広場 ~ 緑ヶ丘", text(row(main, 1), R.id.textViewUnnamed));
        assertEquals("帰り", text(row(main, 2), R.id.textName));
        assertEquals("緑ヶ丘 ~ 駅前広場", text(row(main, 2), R.id.textView));
        // Three favourites give five items: the list always holds two rows besides the favourites,
        // as the deletion test's one favourite and three items also show.
        assertEquals(5, list(main).getAdapter().getItemCount());
    }

    @Test
    public void runningAFavouriteSearchesItsPlacesAtItsTime() {
        firstRun();
        Calendar at = DateUtil.nowCalendar();
        at.set(Calendar.HOUR_OF_DAY, 8);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        favourite("101001", "101005", at.getTime());
        MainActivity main = open().get();

        row(main, 0).performClick();

        Intent intent = started(FindResultListActivity.class);
        // The search screen gets only the id of a stored Query, so the query is loaded back to
        // check its stops and time.
        Query query = AppImpl.getInstance().getQueryDao().load(intent.getLongExtra("queryId", 0));
        assertEquals("駅前広場", query.getFromPlace().getBusStop().getName());
        assertEquals("緑ヶ丘", query.getToPlace().getBusStop().getName());
        // The search keeps the favourite's own time, 08:30 today, rather than the time of the run.
        assertEquals(at.getTime(), query.getTimeSince());
    }

    @Test
    public void aFavouriteIsRenamed() {
        firstRun();
        favourite("101001", "101005", null);
        ActivityController<MainActivity> main = open();

        // In edit mode a row click opens the editor rather than running a search.
        menu(main.get(), R.id.action_edit);
        row(main.get(), 0).performClick();
        Intent intent = started(FavoriteEditActivity.class);
        FavoriteEditActivity editor = Robolectric.buildActivity(FavoriteEditActivity.class, intent).setup().get();
        EditText name = editor.findViewById(R.id.editName);
        // An unnamed favourite offers its stops as the hint.
        assertEquals("駅前広場 ~ 緑ヶ丘", name.getHint().toString());
        name.setText("通勤");
        editor.findViewById(R.id.submit).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result is passed to the main screen by hand, since Robolectric does not
        // deliver it.
        shadowOf(main.get()).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        comeBack(main);

        assertEquals("通勤", text(row(main.get(), 0), R.id.textName));
        assertEquals("通勤", FavoriteOperator.getInstance().getFavorites().get(0).getName());
    }

    @Test
    public void aFavouriteIsDeleted() {
        firstRun();
        favourite("101001", "101005", null);
        favourite("101005", "101001", null);
        MainActivity main = open().get();

        menu(main, R.id.action_remove);
        // In remove mode the handle deletes at once; no confirm dialog is answered here, unlike
        // removing an alarm.
        row(main, 0).findViewById(R.id.removeHandle).performClick();
        settle();

        assertEquals(List.of("緑ヶ丘 ~ 駅前広場"), favourites());
        assertEquals("緑ヶ丘 ~ 駅前広場", text(row(main, 0), R.id.textViewUnnamed));
        assertEquals(3, list(main).getAdapter().getItemCount());
    }

    private static void touch(RecyclerView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The event's down time and event time are both now, it lands at the list's horizontal
        // centre, and it carries no meta state; it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, list.getWidth() / 2f, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDraggedFavouriteKeepsItsNewPlace() {
        firstRun();
        favourite("101001", "101005", null);
        favourite("101005", "101001", null);
        favourite("101003", "101007", null);
        ActivityController<MainActivity> main = open();
        RecyclerView list = list(main.get());
        // The first row's height is the unit for every touch position below.
        float height = row(main.get(), 0).getHeight();

        // the first row is picked up and dragged below the third; Robolectric's gesture detector
        // reports no long press, so the drag starts as the long press starts it
        touch(list, MotionEvent.ACTION_DOWN, height / 2);
        // ItemTouchHelper attaches itself to the list as an item decoration, so it is found there.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper) list.getItemDecorationAt(i)).startDrag(list.findViewHolderForAdapterPosition(0));
            }
        }
        // Ten moves of a quarter row each carry the finger from half a row to three rows down,
        // past the third row; settling after each move lets the helper swap rows one at a time.
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, height / 2 + step * height / 4);
            settle();
        }
        touch(list, MotionEvent.ACTION_UP, height * 3);
        settle();

        assertEquals(List.of("緑ヶ丘 ~ 駅前広場", "中央一丁目 ~ 南台", "駅前広場 ~ 緑ヶ丘"), favourites());
        assertEquals("駅前広場 ~ 緑ヶ丘", text(row(main.get(), 2), R.id.textViewUnnamed));
    }

    @Test
    public void aHistoryEntryIsAddedToFavouritesDeletedAndRun() {
        firstRun();
        Query older = search("101001", "101005", null);
        // The older entry is one minute older, so the history lists the newer entry first.
        older.setCreatedAt(new Date(System.currentTimeMillis() - 60000));
        Query newer = search("101003", "101007", null);
        newer.setCreatedAt(new Date());
        // search only builds the queries; they are stored here with their creation times.
        AppImpl.getInstance().getQueryDao().insertInTx(older, newer);
        ActivityController<MainActivity> main = open();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(MainActivity.TAB_INDEX_USUAL).select();
        settle();
        main.get().findViewById(R.id.historyButton).performClick();
        settle();
        ListView history = main.get().findViewById(R.id.historyListView);
        assertEquals(2, history.getCount());
        assertEquals("中央一丁目 ~ 南台", text(history.getChildAt(0), R.id.startToEndLabel));

        // added to favourites, once only
        history.getChildAt(0).findViewById(R.id.favoriteButton).performClick();
        settle();
        assertEquals(List.of("中央一丁目 ~ 南台"), favourites());
        // A second add shows the already-added dialog, and the favourite count stays at one.
        history.getChildAt(0).findViewById(R.id.favoriteButton).performClick();
        assertEquals(main.get().getString(R.string.Favorite_History_Added_Dialog_Message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The dialog is dismissed so that it does not linger over the clicks that follow.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(1, FavoriteOperator.getInstance().getFavoriteCount());

        // the older entry is deleted
        menu(main.get(), R.id.action_remove);
        // Index 1 holds the older entry, because the newer one is listed first.
        history.getChildAt(1).findViewById(R.id.removeButton).performClick();
        settle();
        assertEquals(1, history.getCount());
        assertEquals(1, AppImpl.getInstance().getQueryDao().count());

        // run: a new search now between the entry's places
        history.performItemClick(history.getChildAt(0), 0, history.getItemIdAtPosition(0));
        Intent intent = started(FindResultListActivity.class);
        Query query = AppImpl.getInstance().getQueryDao().load(intent.getLongExtra("queryId", 0));
        assertEquals("中央一丁目", query.getFromPlace().getBusStop().getName());
        assertEquals("南台", query.getToPlace().getBusStop().getName());
        // Running a history entry searches from now, so the new query carries no time.
        assertNull(query.getTimeSince());

        // back on the tab, the favourites show again with the new one, and the menu acts on them
        comeBack(main);
        assertTrue(((RadioButton) main.get().findViewById(R.id.favoriteButton)).isChecked());
        assertEquals(View.GONE, main.get().findViewById(R.id.historyListView).getVisibility());
        assertEquals("中央一丁目 ~ 南台", text(row(main.get(), 0), R.id.textViewUnnamed));
        menu(main.get(), R.id.action_remove);
        assertEquals(View.VISIBLE, row(main.get(), 0).findViewById(R.id.removeHandle).getVisibility());
    }
}
