package jp.co.privivik.busnavi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.util.DateUtil;

/**
 * Hour and minute picker of the bus service day: the hours run from START_HOUR_OF_DAY round to the
 * hour before it, and the minutes go in steps of the "unit" attribute (1 when not given).
 */
public class BusTimePicker extends LinearLayout {

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private int unit;

    public BusTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UITimePicker);
        unit = Math.max(1, a.getInt(R.styleable.UITimePicker_unit, 1));
        a.recycle();

        View.inflate(context, R.layout.view_bus_timepicker, this);
        hourPicker = findViewById(R.id.numpicker_hours);
        minutePicker = findViewById(R.id.numpicker_minutes);

        // Value i of the hour picker is the i-th hour of the service day.
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.valueOf((DateUtil.START_HOUR_OF_DAY + i) % 24);
        }
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(hours.length - 1);
        hourPicker.setDisplayedValues(hours);

        String[] minutes = new String[60 / unit];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.JAPAN, "%02d", i * unit);
        }
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minutes.length - 1);
        minutePicker.setDisplayedValues(minutes);
    }

    public void setHour(int hour) {
        hourPicker.setValue((hour - DateUtil.START_HOUR_OF_DAY + 24) % 24);
    }

    /**
     * A minute between two steps shows the step below it.
     */
    public void setMinute(int minute) {
        minutePicker.setValue(minute / unit);
    }

    public int getCurrentHour() {
        return (hourPicker.getValue() + DateUtil.START_HOUR_OF_DAY) % 24;
    }

    public int getCurrentMinute() {
        return minutePicker.getValue() * unit;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        hourPicker.setEnabled(enabled);
        minutePicker.setEnabled(enabled);
    }
}
