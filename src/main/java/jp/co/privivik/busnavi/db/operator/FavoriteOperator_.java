/*
 * Gives out one FavoriteOperator for the process, built on first request and wired to the app
 * singleton and the shared bus stop, Hyochu and place operators.
 */
package jp.co.privivik.busnavi.db.operator;

import android.content.Context;

import jp.co.privivik.busnavi.AppImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoriteOperator_
    extends FavoriteOperator
{

    private static FavoriteOperator_ instance_;
    private Context context_;
    private Object rootFragment_;

    private FavoriteOperator_(Context context) {
        context_ = context;
    }

    private FavoriteOperator_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static FavoriteOperator_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Built from the application context, so later callers' contexts are ignored and the
            // static field keeps no activity alive.
            instance_ = new FavoriteOperator_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = AppImpl_.getInstance();
        // These lookups reuse existing singletons; the bus stop operator obtained here is the same
        // one the place operator gets.
        busstopOperator = BusstopOperator_.getInstance_(context_);
        hyochuOperator = HyochuOperator_.getInstance_(context_);
        placeOperator = PlaceOperator_.getInstance_(context_);
    }

}
