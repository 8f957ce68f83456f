/*
 * Holds one stop in a route's step list: the bus stop, its map position, a colour mode, a time,
 * teishajun and an alarm flag. Everything except the alarm flag is fixed at construction.
 * getIconBitmap chooses a stop icon by colour mode, and the private helper draws that vector
 * drawable into a bitmap the map can use as a marker icon.
 */
package jp.co.privivik.busnavi.fragment.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.view.FindResultItemRosenStepView;

public class FindResultRosenStepItem {

    private LatLng latlng;
    private int colorMode;
    private String time;
    private BusStop busStop;
    private String teishajun;
    /**
     * The only field that can change after construction.
     */
    private boolean alarm;

    public FindResultRosenStepItem(BusStop busStop, LatLng latlng, int colorMode, String time, String teishajun, boolean alarm) {
        this.busStop = busStop;
        this.latlng = latlng;
        this.colorMode = colorMode;
        this.time = time;
        this.teishajun = teishajun;
        this.alarm = alarm;
    }

    public LatLng getLatlng() {
        return latlng;
    }

    public int getColorMode() {
        return colorMode;
    }

    public String getTime() {
        return time;
    }

    public BusStop getBusStop() {
        return busStop;
    }

    public String getTeishajun() {
        return teishajun;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    /**
     * COLOR_BLUE selects the primary icon, COLOR_RED selects the secondary icon, and any other
     * mode selects the gray icon.
     */
    public BitmapDescriptor getIconBitmap(Context context) {

        if (colorMode == FindResultItemRosenStepView.COLOR_BLUE) {
            return bitmapDescriptorFromVector(context, R.drawable.ic_busstop_primary);
        } else if (colorMode == FindResultItemRosenStepView.COLOR_RED) {
            return bitmapDescriptorFromVector(context, R.drawable.ic_busstop_secondary);
        } else {
            return bitmapDescriptorFromVector(context, R.drawable.ic_busstop_gray2);
        }
    }

    /**
     * A new bitmap is made on each call.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // A Drawable draws only inside its bounds, so they are set to the intrinsic size to fill
        // the bitmap created below.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
