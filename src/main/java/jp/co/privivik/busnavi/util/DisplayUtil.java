package jp.co.privivik.busnavi.util;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen size helpers.
 */
public class DisplayUtil {
    /** The screen width, in dp, that the layouts are made for. */
    private static final float BASE_WIDTH_DP = 360f;
    private static final long ENABLE_DELAY_MILLIS = 1000;

    /**
     * The screen width against the width the layouts are made for: 1.0 on a 360 dp wide screen.
     */
    public static float getWidthRatio(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels / metrics.density / BASE_WIDTH_DP;
    }

    /**
     * Enables the view again a second later, after a tap disabled it against double taps.
     */
    public static void enableDelay(final View view) {
        view.postDelayed(() -> view.setEnabled(true), ENABLE_DELAY_MILLIS);
    }
}
