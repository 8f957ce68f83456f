/*
 * Hands out one QueryOperator for the process, wiring the app singleton and the shared place and
 * bus stop operators before running its onAfterInject hook.
 */
package jp.co.privivik.busnavi.db.operator;

import android.content.Context;

import jp.co.privivik.busnavi.AppImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QueryOperator_
    extends QueryOperator
{

    private static QueryOperator_ instance_;
    private Context context_;
    private Object rootFragment_;

    private QueryOperator_(Context context) {
        context_ = context;
    }

    private QueryOperator_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static QueryOperator_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new QueryOperator_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = AppImpl_.getInstance();
        // Place comes first, and its own init_ builds the bus stop operator, so the next line
        // finds it cached.
        placeOperator = PlaceOperator_.getInstance_(context_);
        busstopOperator = BusstopOperator_.getInstance_(context_);
        // Called after both operators are assigned, so the hook can use them.
        onAfterInject();
    }

}
