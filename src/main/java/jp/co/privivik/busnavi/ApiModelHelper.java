/*
 * Static pass-through wrappers: one builds a NotificationChannel from id, name and importance, one
 * asks an activity whether to show a permission rationale; nothing() has an empty body.
 */
package jp.co.privivik.busnavi;

import android.app.NotificationChannel;

public final class ApiModelHelper {
  public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }

  public static boolean shouldShowRequestPermissionRationale(MainActivity activity, String permission) {
    return activity.shouldShowRequestPermissionRationale(permission);
  }

  public static void nothing() {
  }
}
