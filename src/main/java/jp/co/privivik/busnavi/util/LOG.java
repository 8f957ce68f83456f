package jp.co.privivik.busnavi.util;

import android.util.Log;

/**
 * Writes to android.util.Log under one tag; the message is a String.format pattern with its
 * arguments.
 */
public class LOG {
    private static final String TAG = "BusNavi";

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
