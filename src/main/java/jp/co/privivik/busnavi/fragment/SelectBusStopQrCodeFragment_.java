/*
 * Extends SelectBusStopQrCodeFragment with the setup it depends on. onCreate fills in preferences,
 * the app instance and three database operators, and registers this fragment with a notifier that
 * is current only during that call. onCreateView inflates the QR code layout when the parent
 * returns no view. onViewCreated then fires the notifier, whose callback onViewChanged binds each
 * widget by id and finally calls onAfterViews. onDestroyView clears those widget fields, so they
 * are non-null only between view creation and destruction, and two dialog methods are moved onto
 * the UI thread.
 */
package jp.co.privivik.busnavi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl_;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.Hyochu;
import jp.co.privivik.busnavi.db.operator.BusstopOperator_;
import jp.co.privivik.busnavi.db.operator.HyochuOperator_;
import jp.co.privivik.busnavi.db.operator.PlaceOperator_;
import jp.co.privivik.busnavi.db.pref.CachePrefs_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectBusStopQrCodeFragment_ 
    extends SelectBusStopQrCodeFragment
    implements BeanHolder, HasViews, OnViewChangedListener 
{


    /**
     * Holds the listeners registered while it is the current notifier; in this class only the
     * fragment itself registers, from init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Backing store for BeanHolder: getBean returns null for a class never put, and a second put
     * for the same class replaces the first.
     */
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    public SelectBusStopQrCodeFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current before init_ ensures registerOnViewChangedListener attaches
        // the fragment to it; the previous notifier is restored afterwards so later registrations
        // elsewhere are not captured here.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected fields are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup yields null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes precedence, and the layout is inflated only when that is null;
        // false leaves attaching to the container to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_select_busstop_qrcode, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the view references lets the destroyed hierarchy be collected while the
        // fragment instance lives on; onViewChanged assigns them again for the next view.
        contentView_ = null;
        surfaceView = null;
        uiView = null;
        cameraDeniedLabel = null;
        cameraUnavailableLabel = null;
        scanWindow = null;
        flashSwitch = null;
        aboutQrCode = null;
        cancelButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences and operators take the activity as context, which is available here
        // because onCreate runs after the fragment is attached.
        cachePrefs = new CachePrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AppImpl_.getInstance();
        placeOperator = PlaceOperator_.getInstance_(getActivity());
        busstopOperator = BusstopOperator_.getInstance_(getActivity());
        hyochuOperator = HyochuOperator_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each listener registered with this notifier, here this fragment,
        // passing the fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SelectBusStopQrCodeFragment_ .FragmentBuilder_ builder() {
        return new SelectBusStopQrCodeFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field comes from internalFindViewById, so an id missing from the layout leaves that
        // field null.
        surfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.surfaceView));
        uiView = ((LinearLayout) hasViews.internalFindViewById(R.id.uiView));
        cameraDeniedLabel = ((TextView) hasViews.internalFindViewById(R.id.cameraDeniedLabel));
        cameraUnavailableLabel = ((TextView) hasViews.internalFindViewById(R.id.cameraUnavailableLabel));
        scanWindow = hasViews.internalFindViewById(R.id.scanWindow);
        flashSwitch = ((ToggleButton) hasViews.internalFindViewById(R.id.flashSwitch));
        aboutQrCode = ((TextView) hasViews.internalFindViewById(R.id.aboutQrCode));
        cancelButton = ((TextView) hasViews.internalFindViewById(R.id.cancelButton));
        // Called last so onAfterViews can rely on every field above having been bound.
        onAfterViews();
    }

    @Override
    void showChooseBusstopDialog(final BusStop busStop, final Hyochu hyochu) {
        // Queues the parent's dialog code on the main thread with no delay, so the method may be
        // called from any thread and returns before the dialog appears.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectBusStopQrCodeFragment_ .super.showChooseBusstopDialog(busStop, hyochu);
            }
        }
        , 0L);
    }

    @Override
    void showInvalidQrCodeAlert() {
        // Same hand-off to the main thread as showChooseBusstopDialog, for the invalid QR code
        // alert.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectBusStopQrCodeFragment_ .super.showInvalidQrCodeAlert();
            }
        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectBusStopQrCodeFragment_ .FragmentBuilder_, SelectBusStopQrCodeFragment>
    {
    


        @Override
        public SelectBusStopQrCodeFragment build() {
            // The subclass is built so that the setup in onCreate and the view binding apply; args
            // carries whatever arguments were added through the builder.
            SelectBusStopQrCodeFragment_ fragment_ = new SelectBusStopQrCodeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
