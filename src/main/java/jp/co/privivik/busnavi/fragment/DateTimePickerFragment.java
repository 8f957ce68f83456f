/*
 * Dialog for choosing the date and time of a route search, together with a first/last-service mode
 * and a departure or arrival flag. The caller must call setCurrentDate before the dialog is
 * created, because onCreateDialog builds the initial state from those values. The date button
 * opens DatePickerFragment. A picked day has to come back through onSelectDate, which replaces the
 * stored day and redraws the label. OK hands the combined date, mode and flag to
 * OnSelectDateTimeListener, the neutral button hands over a null date with default modes, and
 * Cancel only closes the dialog.
 */
package jp.co.privivik.busnavi.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.util.DateUtil;
import jp.co.privivik.busnavi.util.NIWebAPIType;
import jp.co.privivik.busnavi.view.BusTimePicker;

public class DateTimePickerFragment extends DialogFragment
        implements DialogInterface.OnClickListener {

    public interface OnSelectDateTimeListener {
        void onSelectDateTime(Date date, int timeMode, int stimeFlg);
    }

    private BusTimePicker busTimePicker;
    private Button date;
    private RadioButton timeModeFirst;
    private RadioButton timeModeLast;
    private RadioButton stimeFlgDeparture;
    private RadioButton stimeFlgArrival;

    private TextView hint;

    /**
     * Holds the chosen calendar day; hour and minute come from busTimePicker and are only merged
     * into it in getSelectedDate.
     */
    private Calendar selectedCalendar;
    private Date currentDate;
    private Integer timeMode;
    private Integer stimeFlg;
    private OnSelectDateTimeListener onSelectDateTimeListener;

    public void setOnSelectDateTimeListener(OnSelectDateTimeListener onSelectDateTimeListener) {
        this.onSelectDateTimeListener = onSelectDateTimeListener;
    }

    /**
     * Stores the values read once in onCreateDialog; a call made after the dialog is built does
     * not change what it shows.
     */
    public void setCurrentDate(Date date, Integer timeMode, Integer stimeFlg) {
        currentDate = date;
        this.timeMode = timeMode;
        this.stimeFlg = stimeFlg;
    }

    /**
     * Works on a clone, so selectedCalendar is never changed. If the picker hour is below
     * START_HOUR_OF_DAY, the result moves to the next calendar day: a selected day of the 10th
     * with an hour below that start gives the 11th at that hour, with seconds and milliseconds
     * zeroed.
     */
    Date getSelectedDate() {
        Calendar calendar = (Calendar) selectedCalendar.clone();
        if (busTimePicker.getCurrentHour() < DateUtil.START_HOUR_OF_DAY) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, busTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, busTimePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    int getTimeMode() {
        // First-service wins over last-service when both are somehow checked; when neither is
        // checked the mode is NONE.
        return timeModeFirst.isChecked() ?
                NIWebAPIType.JKN_FIRSTLAST_FIRST : timeModeLast.isChecked() ?
                NIWebAPIType.JKN_FIRSTLAST_LAST : NIWebAPIType.JKN_FIRSTLAST_NONE;
    }

    int getStimeFlg() {
        // Arrival only when its radio button is checked; any other state, including neither
        // checked, reports departure.
        return stimeFlgArrival.isChecked() ?
                NIWebAPIType.STIME_FLG_ARRIVAL : NIWebAPIType.STIME_FLG_DEPARTURE;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.view_datetime_picker, null);
        busTimePicker = rootView.findViewById(R.id.timepicker);
        date = rootView.findViewById(R.id.date);
        timeModeFirst = rootView.findViewById(R.id.timeModeFirst);
        timeModeLast = rootView.findViewById(R.id.timeModeLast);
        stimeFlgDeparture = rootView.findViewById(R.id.stimeFlgDeparture);
        stimeFlgArrival = rootView.findViewById(R.id.stimeFlgArrival);

        hint = rootView.findViewById(R.id.hint);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker reports to the host activity, not to this fragment; the chosen
                // day reaches this dialog only if it is passed on to onSelectDate.
                DatePickerFragment.newInstance().show(requireActivity().getSupportFragmentManager(),
                        "DatePicker");
            }
        });

        // Requires a non-null currentDate from setCurrentDate before the dialog is built.
        selectedCalendar = DateUtil.toCalendar(currentDate);

        // When DateUtil.last4minute is true, only the day moves back one while hour and minute are
        // kept; getSelectedDate adds a day again for hours before START_HOUR_OF_DAY.
        if (DateUtil.last4minute(selectedCalendar)) {
            selectedCalendar.add(Calendar.DATE, -1);
        }
        busTimePicker.setHour(selectedCalendar.get(Calendar.HOUR_OF_DAY));
        busTimePicker.setMinute(selectedCalendar.get(Calendar.MINUTE));
        fillDate();

        // 始発・終電選択中は時刻を入力不可にする
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Every check change recomputes this, so picking departure or arrival
                        // re-enables the time input after first or last was chosen. When the input
                        // is disabled, the soft keyboard is hidden and focus cleared so no pending
                        // edit stays active.
                        busTimePicker.setEnabled(
                                !timeModeFirst.isChecked() && !timeModeLast.isChecked());
                        if (!busTimePicker.isEnabled()) {
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(busTimePicker.getWindowToken(), 0);
                            busTimePicker.clearFocus();
                        }
                        // The event for the button being unchecked is ignored, so the hint follows
                        // the newly checked button: it is shown for arrival and hidden for any
                        // other choice.
                        if (b) {
                            hint.setVisibility(
                                compoundButton==stimeFlgArrival ?
                                        View.VISIBLE : View.GONE
                            );
                        }
                    }
                };
        // The listener is attached before the toggles below, so the initial toggle also runs it
        // and sets up the picker's enabled state and the hint.
        timeModeFirst.setOnCheckedChangeListener(onCheckedChangeListener);
        timeModeLast.setOnCheckedChangeListener(onCheckedChangeListener);
        stimeFlgDeparture.setOnCheckedChangeListener(onCheckedChangeListener);
        stimeFlgArrival.setOnCheckedChangeListener(onCheckedChangeListener);
        // A first or last mode restores only that radio; the departure or arrival flag is restored
        // only when neither mode applies.
        if (timeMode == NIWebAPIType.JKN_FIRSTLAST_FIRST) {
            timeModeFirst.toggle();
        } else if (timeMode == NIWebAPIType.JKN_FIRSTLAST_LAST) {
            timeModeLast.toggle();
        } else {
            if (NIWebAPIType.STIME_FLG_ARRIVAL.equals(stimeFlg)) {
                stimeFlgArrival.toggle();
            } else {
                stimeFlgDeparture.toggle();
            }
        }

        // OK is created with a null listener and wired in onShow. Neutral and Cancel both use this
        // fragment's onClick, where only neutral reports anything.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setTitle(R.string.Key_Title_DateAndTimeVC)
                .setPositiveButton(R.string.Key_Alert_Btn_OK, null)
                .setNeutralButton(R.string.Key_ButtonTitle_DateAndTime, this)
                .setNegativeButton(R.string.Key_ButtonTitle_Cancel, this)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // The button exists only once the dialog is shown, hence the wiring here. The
                // click dismisses and then reads the picker values, which stay readable on the
                // view fields after dismissal.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                if (onSelectDateTimeListener == null) {
                                    return;
                                }
                                onSelectDateTimeListener.onSelectDateTime(
                                        getSelectedDate(),
                                        getTimeMode(),
                                        getStimeFlg());
                            }
                        });
            }
        });

        return alertDialog;
    }

    private void fillDate() {
        // The short label uses the "MM/dd(EEE)" pattern for the device locale, for example 03/05
        // with the weekday abbreviation; the content description gives screen readers a fuller
        // locale date.
        date.setText(
                DateFormat.format("MM/dd(EEE)", selectedCalendar));
        // A11Y
        date.setContentDescription(
                DateUtils.formatDateTime(
                        getContext(),
                        selectedCalendar.getTimeInMillis(),
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                )
        );
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The neutral button reports a null date with NONE mode and departure, so the receiver has
        // to accept a null date.
        if (i == DialogInterface.BUTTON_NEUTRAL) {
            if (onSelectDateTimeListener != null) {
                onSelectDateTimeListener.onSelectDateTime(
                        null,
                        NIWebAPIType.JKN_FIRSTLAST_NONE,
                        NIWebAPIType.STIME_FLG_DEPARTURE);
            }
        }
    }

    /**
     * Keeps the given calendar object itself and redraws only the date label; the hour and minute
     * in the picker stay as they were.
     */
    public void onSelectDate(Calendar date) {
        selectedCalendar = date;
        fillDate();
    }
}
