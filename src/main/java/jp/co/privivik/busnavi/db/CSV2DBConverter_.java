/*
 * Supplies a single CSV2DBConverter for the process and fills in its dependencies: two preference
 * stores, the app singleton and the bus stop, Hyochu and place operators. Building it through
 * getInstance_ also builds each operator singleton that does not exist yet.
 */
package jp.co.privivik.busnavi.db;

import android.content.Context;

import jp.co.privivik.busnavi.AppImpl_;
import jp.co.privivik.busnavi.db.operator.BusstopOperator_;
import jp.co.privivik.busnavi.db.operator.HyochuOperator_;
import jp.co.privivik.busnavi.db.operator.PlaceOperator_;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs_;
import jp.co.privivik.busnavi.db.pref.CachePrefs_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CSV2DBConverter_
    extends CSV2DBConverter
{

    private static CSV2DBConverter_ instance_;
    private Context context_;
    private Object rootFragment_;

    private CSV2DBConverter_(Context context) {
        context_ = context;
    }

    private CSV2DBConverter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CSV2DBConverter_ getInstance_(Context context) {
        if (instance_ == null) {
            // The shared notifier is cleared while the instance is built and restored afterwards,
            // so building it leaves the caller's notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CSV2DBConverter_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Each preference object reads its own private file, BusInfoPrefs or CachePrefs, through
        // the given context.
        busInfoPrefs = new BusInfoPrefs_(context_);
        cachePrefs = new CachePrefs_(context_);
        app = AppImpl_.getInstance();
        busstopOperator = BusstopOperator_.getInstance_(context_);
        hyochuOperator = HyochuOperator_.getInstance_(context_);
        placeOperator = PlaceOperator_.getInstance_(context_);
    }

}
