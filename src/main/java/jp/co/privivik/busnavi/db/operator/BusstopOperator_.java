/*
 * Keeps one BusstopOperator per process, created lazily and given the app singleton and the shared
 * Hyochu operator.
 */
package jp.co.privivik.busnavi.db.operator;

import android.content.Context;

import jp.co.privivik.busnavi.AppImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BusstopOperator_
    extends BusstopOperator
{

    private static BusstopOperator_ instance_;
    private Context context_;
    private Object rootFragment_;

    private BusstopOperator_(Context context) {
        context_ = context;
    }

    private BusstopOperator_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static BusstopOperator_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // instance_ is assigned before init_ runs, so a getInstance_ call made during init_
            // returns this same object instead of building a second one.
            instance_ = new BusstopOperator_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = AppImpl_.getInstance();
        // Requesting the Hyochu operator here builds it, and runs its onAfterInject, the first
        // time any operator needs it.
        hyochuOperator = HyochuOperator_.getInstance_(context_);
    }

}
