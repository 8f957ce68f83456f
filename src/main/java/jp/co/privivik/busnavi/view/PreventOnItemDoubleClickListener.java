package jp.co.privivik.busnavi.view;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Item click listener that passes one tap on to doItemClick and drops the taps that follow within
 * a second, and any tap while the owner is not resumed.
 */
public abstract class PreventOnItemDoubleClickListener implements AdapterView.OnItemClickListener {

    private static final long INTERVAL_MILLIS = 1000L;

    private long lastClickedAt = -INTERVAL_MILLIS;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickedAt < INTERVAL_MILLIS
                || !getLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        lastClickedAt = now;
        doItemClick(parent, view, position, id);
    }

    public abstract void doItemClick(AdapterView<?> parent, View view, int position, long id);

    public abstract @NonNull LifecycleOwner getLifecycleOwner();
}
