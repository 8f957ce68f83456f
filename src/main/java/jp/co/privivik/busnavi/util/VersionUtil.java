package jp.co.privivik.busnavi.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own version against the one the master data asks for.
 */
public class VersionUtil {
    /**
     * True when the version the server names is above the installed one, so the app must be
     * updated from the store first. Versions compare number by number: "1.10.0" is above "1.9.2".
     */
    public static boolean isUpperVersion(Context context, String serverAppVersion) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        String[] server = serverAppVersion.trim().split("\\.");
        String[] own = String.valueOf(installed).split("\\.");
        for (int i = 0; i < Math.max(server.length, own.length); i++) {
            int s = i < server.length ? toNumber(server[i]) : 0;
            int o = i < own.length ? toNumber(own[i]) : 0;
            if (s != o) {
                return s > o;
            }
        }
        return false;
    }

    private static int toNumber(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Opens the app's store page.
     */
    public static void startVersionupIntent(Context context) {
        ExAppUseUtil.openUrlIntent(context, Const.PLAY_STORE_URL);
    }
}
