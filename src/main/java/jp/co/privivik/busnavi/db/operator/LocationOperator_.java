/*
 * Supplies one LocationOperator for the process, created lazily from the application context with
 * only the app singleton injected.
 */
package jp.co.privivik.busnavi.db.operator;

import android.content.Context;

import jp.co.privivik.busnavi.AppImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationOperator_
    extends LocationOperator
{

    private static LocationOperator_ instance_;
    private Context context_;
    private Object rootFragment_;

    private LocationOperator_(Context context) {
        context_ = context;
    }

    private LocationOperator_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LocationOperator_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The place operator's init_ makes this call, so a location operator exists once any
            // place operator does.
            instance_ = new LocationOperator_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // No onAfterInject or other hook runs here; the instance is ready once app is set.
        app = AppImpl_.getInstance();
    }

}
