package jp.co.privivik.busnavi.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Whether a screen can still be touched from a callback that arrives late.
 */
public class LifecycleUtil {
    /**
     * True when the activity is gone, finishing or destroyed.
     */
    public static boolean isInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * True when the fragment is gone, not added, being removed, or its activity is invalid.
     */
    public static boolean isInvalid(Fragment fragment) {
        return fragment == null || !fragment.isAdded() || fragment.isRemoving()
                || isInvalid(fragment.getActivity());
    }
}
