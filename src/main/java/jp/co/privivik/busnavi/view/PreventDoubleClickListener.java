package jp.co.privivik.busnavi.view;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Click listener that passes one tap on to doClick and drops the taps that follow within a second,
 * and any tap while the owner is not resumed (for example while the screen it opened is starting).
 */
public abstract class PreventDoubleClickListener implements View.OnClickListener {

    private static final long INTERVAL_MILLIS = 1000L;

    private long lastClickedAt = -INTERVAL_MILLIS;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickedAt < INTERVAL_MILLIS
                || !getLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        lastClickedAt = now;
        doClick(view);
    }

    public abstract void doClick(View view);

    public abstract @NonNull LifecycleOwner getLifecycleOwner();
}
