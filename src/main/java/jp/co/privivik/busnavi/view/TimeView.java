package jp.co.privivik.busnavi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A departure or arrival time ("HH:mm") in a result row; getText() gives it back for copying.
 */
public class TimeView extends TextView {

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(String time) {
        setText(time);
    }
}
