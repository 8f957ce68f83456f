/*
 * Holds one HyochuOperator per process; creating it sets the app singleton and then runs the
 * class's onAfterInject hook once.
 */
package jp.co.privivik.busnavi.db.operator;

import android.content.Context;

import jp.co.privivik.busnavi.AppImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HyochuOperator_
    extends HyochuOperator
{

    private static HyochuOperator_ instance_;
    private Context context_;
    private Object rootFragment_;

    private HyochuOperator_(Context context) {
        context_ = context;
    }

    private HyochuOperator_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call's context matters, since the instance is cached in a static field.
     */
    public static HyochuOperator_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HyochuOperator_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = AppImpl_.getInstance();
        // onAfterInject runs last so it can rely on app being set, and it runs once per process
        // because init_ only follows construction.
        onAfterInject();
    }

}
