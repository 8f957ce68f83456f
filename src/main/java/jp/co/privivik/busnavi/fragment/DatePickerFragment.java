/*
 * Shows a dialog of 21 calendar day cells, three weeks starting on the Sunday of the current
 * service day. Days before that day are disabled, then a run of enabled days whose length comes
 * from the remote config, then disabled days to the end. Tapping an enabled cell passes that
 * cell's calendar to the host activity through Listener.onSelectDate and closes the dialog. The
 * host activity must implement Listener, which onAttach enforces.
 */
package jp.co.privivik.busnavi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.view.CalendarDateView;

public class DatePickerFragment extends DialogFragment {
    /**
     * Set in onCreate and read in onCreateDialog for the remote config, so it relies on onCreate
     * having run first.
     */
    private AppImpl app;
    private Listener mListener;

    public static DatePickerFragment newInstance() {
        return new DatePickerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppImpl.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Listener fails right away, with a message naming the
            // activity class.
            mListener = (Listener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(e + " "  + activity.getClass().getName() + " must implement DatePickerFragmentListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.fragment_date_picker, null);

        Calendar c = DateUtil.nowCalendar();
        // Before START_HOUR_OF_DAY the service day is still the previous calendar day, so "today"
        // for the grid steps back one day.
        if (c.get(Calendar.HOUR_OF_DAY) < DateUtil.START_HOUR_OF_DAY) {
            c.add(Calendar.DATE, -1);
        }

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekDay - 1 is the number of cells
        // in front of today.
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarDateView calendarDateView = (CalendarDateView) view;
                if (mListener != null) {
                    mListener.onSelectDate(calendarDateView.getCalendar());
                }
                dismiss();
            }
        };
        // 21 ids make three rows of seven; every index the loops below use must fall inside this
        // array.
        int[] resIds = {
                R.id.calendar_day0,
                R.id.calendar_day1,
                R.id.calendar_day2,
                R.id.calendar_day3,
                R.id.calendar_day4,
                R.id.calendar_day5,
                R.id.calendar_day6,
                R.id.calendar_day7,
                R.id.calendar_day8,
                R.id.calendar_day9,
                R.id.calendar_day10,
                R.id.calendar_day11,
                R.id.calendar_day12,
                R.id.calendar_day13,
                R.id.calendar_day14,
                R.id.calendar_day15,
                R.id.calendar_day16,
                R.id.calendar_day17,
                R.id.calendar_day18,
                R.id.calendar_day19,
                R.id.calendar_day20
        };
        int i = 0;

        // 週の初めから表示し、今日より前の日は選択不可にする
        c.add(Calendar.DATE, -(weekDay - 1));
        // Example: on a Wednesday (4) the calendar moves back 3 days to Sunday, weekDay becomes 3,
        // and the loop fills cells 0 to 2 as disabled past days, leaving i at 3 on today.
        weekDay--;
        // Only the first cell is forced to show its month; later cells show it only on the 1st
        // (see initCalendarDateView).
        boolean isVisibleMonth = true;
        while (weekDay > 0) {
            initCalendarDateView(v, resIds[i], c, isVisibleMonth, false, onClickListener);
            isVisibleMonth = false;

            i++;
            weekDay--;
        }

        final long MAX_SEARCH_DAYS_AHEAD = app.getRemoteConfig().getLong("max_search_days_ahead");

        // 今日から検索可能な日までを選択可能にする
        long lastEnabled = i + 1 + MAX_SEARCH_DAYS_AHEAD;
        // lastEnabled counts today plus MAX_SEARCH_DAYS_AHEAD days: with i = 3 and a value of 7 it
        // is 11, so cells 3 to 10 (8 days) are enabled. The config value must keep lastEnabled at
        // or below 21.
        for (; i < lastEnabled; i++) {
            initCalendarDateView(v, resIds[i], c, false, true, onClickListener);
        }
        // Any cells left after the enabled run show later dates but cannot be tapped.
        for (; i < resIds.length; i++) {
            initCalendarDateView(v, resIds[i], c, false, false, onClickListener);
        }

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(R.string.Key_Title_DateAndVC)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public interface Listener {
        void onSetDateTimePicker(DateTimePickerFragment dateTimePickerFragment);
        void onSelectDate(Calendar calendar);
    }

    /**
     * Fills one cell from the current value of c and then advances c by one day, so successive
     * calls produce consecutive dates. The caller's calendar is left one day past the last cell
     * filled.
     */
    private CalendarDateView initCalendarDateView(View parent, int resId, Calendar c,
                                                  boolean visibleMonth,
                                                  boolean isEnabled,
                                                  View.OnClickListener onClickListener) {
        CalendarDateView cv = parent.findViewById(resId);
        // The month label appears on the cell the caller asks for and on any cell that falls on
        // the 1st of a month.
        cv.setVisibleMonth(visibleMonth || c.get(Calendar.DATE) == 1);
        cv.setCalendar(c);
        cv.setEnabled(isEnabled);
        cv.setOnClickListener(onClickListener);
        c.add(Calendar.DATE, 1);
        return cv;
    }
}
