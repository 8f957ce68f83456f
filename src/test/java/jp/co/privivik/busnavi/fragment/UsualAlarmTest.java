/*
 * Robolectric tests drive the favourite-alarm screens end to end. A favourite is stored through
 * the shared UsualTab helpers and the main screen is opened. Each step then clicks a view and lets
 * the main looper run with settle, or polls with AppTestRule.await, before asserting on views,
 * toasts, dialogs or the FavoriteAlarm2 table. Robolectric does not launch the screens the app
 * starts, so each test takes the Intent with started, builds the next activity from it, and hands
 * results back with receiveResult. The remaining tests build an alarm or an editor directly to
 * check the server's refusals and the editor's rules on its own.
 */
package jp.co.privivik.busnavi.fragment;

import static jp.co.privivik.busnavi.fragment.UsualTab.comeBack;
import static jp.co.privivik.busnavi.fragment.UsualTab.favourite;
import static jp.co.privivik.busnavi.fragment.UsualTab.firstRun;
import static jp.co.privivik.busnavi.fragment.UsualTab.menu;
import static jp.co.privivik.busnavi.fragment.UsualTab.open;
import static jp.co.privivik.busnavi.fragment.UsualTab.row;
import static jp.co.privivik.busnavi.fragment.UsualTab.settle;
import static jp.co.privivik.busnavi.fragment.UsualTab.started;
import static jp.co.privivik.busnavi.fragment.UsualTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.UsualAlarmConfirmActivity;
import jp.co.privivik.busnavi.UsualAlarmEditActivity;
import jp.co.privivik.busnavi.db.Favorite;
import jp.co.privivik.busnavi.db.FavoriteAlarm2;
import jp.co.privivik.busnavi.db.FavoriteAlarm2Dao;
import jp.co.privivik.busnavi.db.FavoriteAlarmItem;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.view.BusTimePicker;

/** Push alarms set from favourites: the edit and confirm screens and the alarm rows of the usual tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h640dp")
public class UsualAlarmTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    /**
     * Starts from DateUtil.nowCalendar, so the date follows the app's clock, and clears seconds
     * and milliseconds so times compare exactly; for example, today(8, 0) is today at
     * 08:00:00.000, which the editor shows as 08:00.
     */
    private static Calendar today(int hour, int minute) {
        Calendar time = DateUtil.nowCalendar();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    /**
     * Reads the alarm table through the app's own DAO session, so the assertions see exactly what
     * the screens wrote.
     */
    private static FavoriteAlarm2Dao alarms() {
        return AppImpl.getInstance().getDaoSession().getFavoriteAlarm2Dao();
    }

    /**
     * The id must name a TextView; unlike UsualTab.text, a hidden view still gives its text here.
     */
    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Settling after the click lets the work the click handler posted run before the caller
     * asserts anything.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Presses the positive button of whichever dialog was shown last, so it must directly follow
     * the click that opened the dialog.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The confirm screen the editor started, once its preview has come. */
    private static UsualAlarmConfirmActivity preview(Intent intent) {
        UsualAlarmConfirmActivity confirm = Robolectric.buildActivity(UsualAlarmConfirmActivity.class, intent).setup().get();
        // The reserve button turns visible only once the preview has arrived, and a refused alarm
        // keeps it gone, so this helper suits only alarms the server accepts.
        AppTestRule.await(() -> confirm.findViewById(R.id.reserve).getVisibility() == View.VISIBLE);
        return confirm;
    }

    private static void reserve(UsualAlarmConfirmActivity confirm) {
        confirm.findViewById(R.id.reserve).performClick();
        // Reserving finishes the confirm screen, and its RESULT_OK is what the editor is later
        // handed.
        AppTestRule.await(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void anAlarmIsSetFromAFavouriteReservedListedEditedAndRemoved() {
        // The stop import has to come first, because favourite looks its stops up through
        // BusstopOperator.
        firstRun();
        favourite("101001", "101005", today(8, 0).getTime());
        ActivityController<MainActivity> main = open();

        // set from the favourite's alarm handle: the window starts at its time and lasts 30 minutes
        row(main.get(), 0).findViewById(R.id.alarmHandle).performClick();
        settle();
        // Confirms the dialog the alarm handle opens; only after that has the editor been started.
        yes();
        Intent editing = started(UsualAlarmEditActivity.class);
        UsualAlarmEditActivity edit = Robolectric.buildActivity(UsualAlarmEditActivity.class, editing).setup().get();
        assertEquals("駅前広場 ~ 緑ヶ丘", shown(edit, R.id.fromTo));
        assertEquals("08:00", shown(edit, R.id.startTimeHolder));
        // 08:00 from the favourite's time plus the 30-minute default gives 08:30.
        assertEquals("08:30", shown(edit, R.id.stopTimeHolder));
        // A new alarm has nothing to remove; the same button is visible once an existing alarm is
        // edited.
        assertEquals(View.GONE, edit.findViewById(R.id.remove).getVisibility());
        click(edit, R.id.repeat);
        click(edit, R.id.monRow);
        click(edit, R.id.before10min);
        click(edit, R.id.confirm);

        // previewed: the Monday buses leaving 駅前広場 in the window have not started ten minutes before
        Intent confirming = started(UsualAlarmConfirmActivity.class);
        UsualAlarmConfirmActivity confirm = preview(confirming);
        assertEquals("月", shown(confirm, R.id.conditionHolder));
        assertEquals("08:00~08:30", shown(confirm, R.id.timeHolder));
        RecyclerView stops = confirm.findViewById(R.id.busstopsHolder);
        // The RecyclerView needs a layout pass before getChildAt returns rows.
        settle();
        assertEquals(3, stops.getAdapter().getItemCount());
        assertEquals("08:00, 08:15, 08:20発の便は、10分前にはまだ始発バス停を出ていません",
                text(stops.getChildAt(1), R.id.busstopNames));
        reserve(confirm);
        // The table holds only this alarm, so it is the first row.
        FavoriteAlarm2 stored = alarms().loadAll().get(0);
        String reserveId = stored.getReserveId();
        // The reservation id is kept so the edit below can be checked to reuse it.
        assertFalse(reserveId.isEmpty());
        // Robolectric does not deliver the confirm's result, so it is handed to the editor by
        // hand; on RESULT_OK the editor finishes.
        shadowOf(edit).receiveResult(confirming, Activity.RESULT_OK, null);
        assertTrue(edit.isFinishing());

        // listed under the favourites
        comeBack(main);
        // With one favourite, the list has two rows besides it, and the alarm row sits at position
        // 2, where the empty message shows once the alarm is removed.
        View alarm = row(main.get(), 2);
        assertEquals("駅前広場 ~ 緑ヶ丘", text(alarm, R.id.textName));
        assertEquals("月 08:00~08:30", text(alarm, R.id.textViewCondition));

        // edited: the same reservation now also five minutes before
        alarm.performClick();
        edit = Robolectric.buildActivity(UsualAlarmEditActivity.class, started(UsualAlarmEditActivity.class)).setup().get();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.remove).getVisibility());
        click(edit, R.id.before5min);
        click(edit, R.id.confirm);
        reserve(preview(started(UsualAlarmConfirmActivity.class)));
        // Clearing the DAO's identity cache makes loadAll read the updated row instead of
        // returning the entity already loaded above.
        alarms().detachAll();
        stored = alarms().loadAll().get(0);
        // The same reservation id means the edit updated the reservation rather than making a
        // second one.
        assertEquals(reserveId, stored.getReserveId());
        // FavoriteAlarmItem reads the lead-time flags out of the stored row.
        assertTrue(new FavoriteAlarmItem(stored, FavoriteOperator.getInstance()).getBefore5minutes());
        comeBack(main);

        // removed in the remove mode
        menu(main.get(), R.id.action_remove);
        row(main.get(), 2).findViewById(R.id.removeHandle).performClick();
        settle();
        yes();
        // The deletion completes after the click has returned, so the test polls the table until
        // it is empty.
        AppTestRule.await(() -> alarms().count() == 0);
        assertEquals(main.get().getString(R.string.Favorite_Alarm_Empty), ((TextView) row(main.get(), 2)).getText().toString());
    }

    @Test
    public void onlyTheExpiredAlarmIsGreyWhenTheListScrolls() {
        firstRun();
        Favorite favorite = favourite("101001", "101005", today(8, 0).getTime());
        // Ten alarms on one favourite; the first one inserted ended at midnight yesterday, and the
        // rest end 30 days ahead, with reserve ids F0 to F9.
        for (int i = 0; i < 10; i++) {
            FavoriteAlarm2 alarm = FavoriteOperator.getInstance().newFavoriteAlarm(favorite).getFavoriteAlarm2();
            alarm.setReserveId("F" + i);
            Calendar end = today(0, 0);
            end.add(Calendar.DATE, i == 0 ? -1 : 30);
            alarm.setEndDate(end.getTime());
            alarms().insert(alarm);
        }
        MainActivity main = open().get();

        // scrolled down, the expired alarm's row is used again for the valid ones below it
        RecyclerView list = UsualTab.list(main);
        int grey = main.getColor(R.color.text_disable);
        // 40 steps of 40 pixels scroll 1600 pixels, so row views are recycled between positions;
        // at each step, every alarm row on screen must be grey exactly when it is at position 2,
        // so a recycled row keeps no stale grey.
        for (int step = 0; step < 40; step++) {
            list.scrollBy(0, 40);
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                // Favourite rows and other kinds of rows are skipped; only alarm rows carry the
                // expiry colour.
                if (holder instanceof AlarmItemView) {
                    TextView name = holder.itemView.findViewById(R.id.textName);
                    assertEquals(holder.getAdapterPosition() == 2, name.getCurrentTextColor() == grey);
                }
            }
        }
    }

    /** An alarm ten minutes before, once, of a new favourite from 駅前広場. */
    private static FavoriteAlarmItem alarm(String to, Calendar start, Calendar stop) {
        // The favourite has no time of its own; the window comes from start and stop, and no
        // weekday is chosen.
        FavoriteAlarmItem alarm = FavoriteOperator.getInstance().newFavoriteAlarm(favourite("101001", to, null));
        alarm.setStimeCalendar(start);
        alarm.setEtimeCalendar(stop);
        alarm.setBefore10minutes(true);
        return alarm;
    }

    private static String refusal(FavoriteAlarmItem alarm) {
        // The confirm screen is built straight from the alarm, without the editor, so whatever the
        // server answers to these values is what shows.
        UsualAlarmConfirmActivity confirm = Robolectric.buildActivity(UsualAlarmConfirmActivity.class,
                UsualAlarmConfirmActivity.newIntent(RuntimeEnvironment.getApplication(), alarm)).setup().get();
        // The error arrives later than setup, as a dialog fragment with this tag, so the test
        // polls for it.
        AppTestRule.await(() -> confirm.getSupportFragmentManager().findFragmentByTag("FavoritePushErrorDialogFragment") != null);
        settle();
        // A refused alarm never offers the reserve button.
        assertEquals(View.GONE, confirm.findViewById(R.id.reserve).getVisibility());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theServersRefusalsShowTheErrorDialog() {
        firstRun();
        Context app = RuntimeEnvironment.getApplication();

        // no bus runs from 駅前広場 to 港町
        assertEquals(app.getString(R.string.Set_Favorite_Alarm_Error_Message_NotFound),
                refusal(alarm("101008", today(8, 0), today(8, 30))));
        // a window of two hours
        assertEquals(app.getString(R.string.Set_Favorite_Alarm_Error_Message_TooLarge),
                refusal(alarm("101005", today(8, 0), today(10, 0))));
        // a start after the stop
        assertEquals(app.getString(R.string.Set_Favorite_Alarm_Error_Message_Invalid),
                refusal(alarm("101005", today(9, 0), today(8, 30))));
    }

    /** The editor of an alarm of a favourite leaving at 8:00, as its alarm handle opens it. */
    private static UsualAlarmEditActivity editor() {
        // Built directly, the editor takes the same intent the alarm handle would send, with an
        // 08:00 to 08:30 window.
        FavoriteAlarmItem alarm = FavoriteOperator.getInstance()
                .newFavoriteAlarm(favourite("101001", "101005", today(8, 0).getTime()));
        return Robolectric.buildActivity(UsualAlarmEditActivity.class,
                UsualAlarmEditActivity.newIntent(RuntimeEnvironment.getApplication(), alarm)).setup().get();
    }

    /**
     * Clicking a time row opens a dialog holding a BusTimePicker; the time is set on the picker
     * and then accepted with the positive button.
     */
    private static void pick(UsualAlarmEditActivity edit, int row, int hour, int minute) {
        click(edit, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        BusTimePicker picker = dialog.findViewById(R.id.timepicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void theWindowStartsBeforeItsStopAndLastsAtMostAnHour() {
        firstRun();
        UsualAlarmEditActivity edit = editor();

        // a start after the stop takes the stop 15 minutes after it
        pick(edit, R.id.startTimeRow, 9, 0);
        // 09:00 is after the default 08:30 stop, so the stop moves to 09:15.
        assertEquals("09:00", shown(edit, R.id.startTimeHolder));
        assertEquals("09:15", shown(edit, R.id.stopTimeHolder));
        // a stop over an hour after the start takes the start an hour before it
        pick(edit, R.id.stopTimeRow, 11, 0);
        // 11:00 is two hours after the 09:00 start, so the start moves to 10:00.
        assertEquals("10:00", shown(edit, R.id.startTimeHolder));
        assertEquals("11:00", shown(edit, R.id.stopTimeHolder));
    }

    @Test
    public void oneLeadTimeAndOneWeekdayStayChecked() {
        firstRun();
        UsualAlarmEditActivity edit = editor();

        // No lead time is checked yet, so confirming shows a toast and starts no screen.
        click(edit, R.id.confirm);
        assertEquals(edit.getString(R.string.Favorite_Alarm_InvalidBeforeMinutes), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());

        click(edit, R.id.before10min);
        // The second click would uncheck the only lead time, so the box stays checked.
        click(edit, R.id.before10min);
        assertTrue(((CheckBox) edit.findViewById(R.id.before10min)).isChecked());

        click(edit, R.id.repeat);
        click(edit, R.id.monRow);
        // Monday is the only weekday chosen; the second click leaves it checked and shows the
        // weekday toast instead.
        click(edit, R.id.monRow);
        assertTrue(((CheckBox) edit.findViewById(R.id.monCheck)).isChecked());
        assertEquals(edit.getString(R.string.Favorite_Alarm_InvalidWeekday), ShadowToast.getTextOfLatestToast());
    }
}
