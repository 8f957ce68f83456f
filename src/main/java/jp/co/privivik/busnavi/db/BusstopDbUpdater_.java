/*
 * Provides one process-wide BusstopDbUpdater, built on first request and wired with the app
 * singleton, the shared CSV converter and the application context.
 */
package jp.co.privivik.busnavi.db;

import android.content.Context;

import jp.co.privivik.busnavi.AppImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BusstopDbUpdater_
    extends BusstopDbUpdater
{

    private static BusstopDbUpdater_ instance_;
    private Context context_;
    private Object rootFragment_;

    private BusstopDbUpdater_(Context context) {
        context_ = context;
    }

    private BusstopDbUpdater_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call builds the instance; later calls return the cached one and ignore their
     * context argument.
     */
    public static BusstopDbUpdater_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BusstopDbUpdater_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = AppImpl_.getInstance();
        // Fetching the converter here builds its whole chain of preferences and operators the
        // first time it is needed.
        csv2dbConverter = CSV2DBConverter_.getInstance_(context_);
        context = context_;
    }

}
