/*
 * Robolectric tests of choosing a place on the picker's map. A tapped marker gives its stop, a
 * long press gives a point named through the geocoder, and a place search moves the camera to the
 * chosen hit. Setup grants fine location and sets a last known GPS fix at stop 101001 before the
 * first run and launch. openMap then starts the picker from a start-screen button and switches it
 * to its map. The shadowed geocoder answers every lookup with one fixed address.
 */
package jp.co.privivik.busnavi.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.SelectBusStopActivity;
import jp.co.privivik.busnavi.fragment.SelectBusStopMapFragment;

/**
 * The shadows entry puts TownGeocoder in place of the platform Geocoder for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h640dp", shadows = PickByMapTest.TownGeocoder.class)
public class PickByMapTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);

    /** The device's geocoder: every point lies in one town block. */
    @Implements(Geocoder.class)
    public static class TownGeocoder {
        /**
         * Reports a geocoder as available to any caller that checks first.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * The coordinates and maxResults are ignored, so the same single address comes back for
         * any point.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.JAPAN);
            // The long-press test expects its header and button text to come from these address
            // fields.
            address.setAddressLine(0, "日本、〒810-0001 福岡県福岡市中央区天神１丁目");
            address.setCountryName("日本");
            address.setPostalCode("810-0001");
            address.setLocality("福岡市");
            return Collections.singletonList(address);
        }
    }

    private ActivityController<MainActivity> main;
    private SelectBusStopActivity picker;
    private MapView map;

    @Before
    public void openTheMapAtTheStationSquare() {
        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted so the app may read the last known position set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the device is at the station square (stop 101001)
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.5903);
        here.setLongitude(130.4206);
        here.setTime(System.currentTimeMillis());
        // The fix is set on the GPS provider of the shadowed LocationManager and stamped with the
        // current time.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Ui.firstRun();
        main = Ui.launch();
    }

    /**
     * Starts the picker from the given start-screen button, switches it to the map, and keeps the
     * picker and the map in fields for the test.
     */
    private void openMap(int button) {
        main.get().findViewById(button).performClick();
        picker = Robolectric.buildActivity(SelectBusStopActivity.class, Ui.nextStarted(SelectBusStopActivity.class)).setup().get();
        picker.findViewById(R.id.mapDisplay).performClick();
        Ui.settle();
        map = picker.findViewById(R.id.mapView);
    }

    @Test
    public void aMarkerTapSelectsItsStop() {
        openMap(R.id.fromButton);
        // The awaited marker is the one whose bottom centre sits at the map's centre. It is
        // expected to be 駅前広場, the stop at the device location.
        View marker = Ui.await(() -> markerAt(map.getWidth() / 2f, map.getHeight() / 2f));
        marker.performClick();
        assertEquals("駅前広場", Ui.text(ShadowDialog.getLatestDialog(), R.id.view_choose_item_header));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_choose_item_ok).performClick();
        assertTrue(picker.isFinishing());
        main.pause().resume();
        assertEquals("駅前広場", Ui.text(main.get(), R.id.fromButton));
    }

    @Test
    public void aLongPressSelectsThePoint() {
        openMap(R.id.toButton);
        long down = SystemClock.uptimeMillis();
        // Only a down event is sent. One second of idle time is longer than the platform's
        // long-press timeout, so the press counts as long.
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The lookup result arrives in a bottom sheet, so the test waits until the latest dialog
        // is one.
        Dialog sheet = Ui.await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals("中央区天神１丁目", Ui.text(sheet, R.id.view_choose_item_header));
        sheet.findViewById(R.id.view_choose_item_ok).performClick();
        assertTrue(picker.isFinishing());
        main.pause().resume();
        assertEquals("中央区天神１丁目", Ui.text(main.get(), R.id.toButton));
    }

    @Test
    public void aPlaceSearchMovesTheMap() {
        openMap(R.id.toButton);
        EditText find = Ui.page(picker, SelectBusStopMapFragment.class).findViewById(R.id.textFind);
        find.setText("図書館");
        // Pressing Enter on the search field starts the place search.
        find.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView hits = Ui.page(picker, SelectBusStopMapFragment.class).findViewById(R.id.addressSearchList);
        View hit = Ui.await(() -> Ui.findRow(hits, "中央図書館"));
        hits.performItemClick(hit, hits.getPositionForView(hit), 0);
        // A one-element array lets the lambda hand the camera position out.
        CameraPosition[] camera = new CameraPosition[1];
        map.getMapAsync(m -> camera[0] = m.getCameraPosition());
        Ui.settle();
        // A tolerance of 1e-6 degrees absorbs only floating-point conversion, so the camera must
        // sit on the hit's point.
        assertEquals(33.5899, camera[0].target.latitude, 1e-6);
        assertEquals(130.3951, camera[0].target.longitude, 1e-6);
        assertEquals("中央図書館", Ui.text(ShadowDialog.getLatestDialog(), R.id.view_choose_item_header));
    }

    /**
     * Returns the visible ImageView child whose horizontal centre and bottom edge both lie within
     * 2 pixels of the point, or null when none does, so the result can be awaited.
     */
    private View markerAt(float x, float y) {
        for (int i = 0; i < map.getChildCount(); i++) {
            View v = map.getChildAt(i);
            if (v instanceof ImageView && v.getVisibility() == View.VISIBLE
                    && Math.abs(v.getX() + v.getMeasuredWidth() / 2f - x) < 2 && Math.abs(v.getY() + v.getMeasuredHeight() - y) < 2) {
                return v;
            }
        }
        return null;
    }
}
