/*
 * Inflates one stop row of the run, and bind fills it from a FindResultRosenStepItem. The colour
 * mode picks the stop icon, the device language decides which names go in the two text lines, and
 * the alarm flag shows or hides the alarm mark. The item is kept so that code holding the view can
 * get it back.
 */
package jp.co.privivik.busnavi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.fragment.dto.FindResultRosenStepItem;
import jp.co.privivik.busnavi.util.LocationUtil;

/**
 * One stop of the run in the detail screen's step list: its mark (gray passed, red ridden, blue
 * other), reading, name, alarm mark and time.
 */
public class FindResultItemRosenStepView extends LinearLayout {

    /**
     * These values are compared with the item's colour mode in bind; any value other than red or
     * blue falls through to the gray icon.
     */
    public static final int COLOR_GRAY = 0;
    public static final int COLOR_RED = 1;
    public static final int COLOR_BLUE = 2;

    ImageView rosenstepIcon;
    TextView rosenstepKana;
    TextView rosenstepName;
    ImageView rosenstepAlarm;
    TextView rosenstepTime;

    private FindResultRosenStepItem item;

    public FindResultItemRosenStepView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_list_findresult_rosenstep, this, true);
        rosenstepIcon = (ImageView) findViewById(R.id.rosenstepIcon);
        rosenstepKana = (TextView) findViewById(R.id.rosenstepKana);
        rosenstepName = (TextView) findViewById(R.id.rosenstepName);
        rosenstepAlarm = (ImageView) findViewById(R.id.rosenstepAlarm);
        rosenstepTime = (TextView) findViewById(R.id.rosenstepTime);
    }

    public void bind(FindResultRosenStepItem item) {
        this.item = item;

        if (item.getColorMode() == COLOR_RED) {
            rosenstepIcon.setImageResource(R.drawable.ic_busstop_secondary);
        } else if (item.getColorMode() == COLOR_BLUE) {
            rosenstepIcon.setImageResource(R.drawable.ic_busstop_primary);
        } else {
            rosenstepIcon.setImageResource(R.drawable.ic_busstop_gray2);
        }

        BusStop busStop = item.getBusStop();
        // In Japanese, the kana line holds the reading and the name line the name. In any other
        // language, the kana line holds the Japanese name and the name line the romaji.
        if (LocationUtil.isJapan(getContext())) {
            rosenstepKana.setText(busStop.getNameYomi());
            rosenstepName.setText(busStop.getName());
        } else {
            rosenstepKana.setText(busStop.getName());
            rosenstepName.setText(busStop.getNameRomaji());
        }

        rosenstepAlarm.setVisibility(item.isAlarm() ? View.VISIBLE : View.GONE);
        rosenstepTime.setText(item.getTime());
    }

    public FindResultRosenStepItem getItem() {
        return item;
    }
}
