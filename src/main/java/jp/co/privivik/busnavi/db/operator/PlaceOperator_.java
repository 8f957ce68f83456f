/*
 * Provides one PlaceOperator per process, wired to a MyBusstopPrefs store, the app singleton and
 * the shared location and bus stop operators. Its first build may also build the location, bus
 * stop and Hyochu singletons, since each getInstance_ creates what it lacks.
 */
package jp.co.privivik.busnavi.db.operator;

import android.content.Context;

import jp.co.privivik.busnavi.AppImpl_;
import jp.co.privivik.busnavi.db.pref.MyBusstopPrefs_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlaceOperator_
    extends PlaceOperator
{

    private static PlaceOperator_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PlaceOperator_(Context context) {
        context_ = context;
    }

    private PlaceOperator_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PlaceOperator_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PlaceOperator_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // A fresh preferences object is made per instance, but getInstance_ only ever builds one
        // instance.
        myBusstopPrefs = new MyBusstopPrefs_(context_);
        app = AppImpl_.getInstance();
        locationOperator = LocationOperator_.getInstance_(context_);
        busstopOperator = BusstopOperator_.getInstance_(context_);
    }

}
