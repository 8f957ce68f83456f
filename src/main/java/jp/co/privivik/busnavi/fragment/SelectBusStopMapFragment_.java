/*
 * Fills in SelectBusStopMapFragment at runtime. Before the base onCreate, onCreate builds three
 * preference wrappers, reads the "foreground" flag, and obtains the input method manager, the app
 * singleton and three database operators. onCreateView falls back to fragment_select_busstop_map.
 * onViewCreated fires the per-instance notifier so onViewChanged binds seven views, attaches four
 * click handlers and then calls onAfterViews. onDestroyView clears the content view and the seven
 * stored views.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl_;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.operator.BusstopOperator_;
import jp.co.privivik.busnavi.db.operator.HyochuOperator_;
import jp.co.privivik.busnavi.db.operator.PlaceOperator_;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs_;
import jp.co.privivik.busnavi.db.pref.CachePrefs_;
import jp.co.privivik.busnavi.db.pref.MyBusstopPrefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectBusStopMapFragment_
  extends SelectBusStopMapFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Key for the boolean that FragmentBuilder_.foreground writes and injectFragmentArguments_ reads
   * back.
   */
  public final static String FOREGROUND_ARG = "foreground";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Map of beans keyed by class. Storing a second bean under the same class replaces the first.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The current notifier is swapped so that init_'s registration goes to this fragment's own
    // notifier, and it is restored at the end.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so the base class starts with the preferences, operators and
    // foreground already set.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends android.view.View> T internalFindViewById(int id) {
    View view = contentView_;
    if (view == null) {
      return null;
    } else {
      // The cast is unchecked, so a wrong type surfaces only when the caller assigns the result.
      return ((T) view.findViewById(id));
    }
  }

  @Override
  public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Used only when the base class's onCreateView returns null, and inflated without attaching to
    // the container.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_select_busstop_map, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // These seven fields plus contentView_ are every view field set in onViewChanged, so nothing
    // from the old hierarchy stays referenced here.
    contentView_ = null;
    location = null;
    addressSearchList = null;
    textFind = null;
    mapLayout = null;
    location_buttons = null;
    myLocation = null;
    layer = null;
  }

  private void init_(Bundle savedInstanceState) {
    // All three preference wrappers use the hosting activity as their context, so the fragment
    // must already be attached.
    busInfoPrefs = new BusInfoPrefs_(getActivity());
    cachePrefs = new CachePrefs_(getActivity());
    myBusstopPrefs = new MyBusstopPrefs_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Called after registration but still before super.onCreate, so foreground is settled before
    // the base class's onCreate runs.
    injectFragmentArguments_();
    inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    app = AppImpl_.getInstance();
    busstopOperator = BusstopOperator_.getInstance_(getActivity());
    placeOperator = PlaceOperator_.getInstance_(getActivity());
    hyochuOperator = HyochuOperator_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SelectBusStopMapFragment_.FragmentBuilder_ builder() {
    return new SelectBusStopMapFragment_.FragmentBuilder_();
  }

  @Override
  @SuppressWarnings(value = { "unchecked" })
  public <T extends Object> T getBean(Class<T> clazz) {
    return ((T) beans_.get(clazz));
  }

  @Override
  public <T extends Object> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // No cast is written here, because the generic return type is inferred from the location
    // field.
    location = hasViews.internalFindViewById(R.id.location);
    addressSearchList = ((ListView) hasViews.internalFindViewById(R.id.addressSearchList));
    textFind = ((EditText) hasViews.internalFindViewById(R.id.textFind));
    mapLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.mapLayout));
    location_buttons = ((LinearLayout) hasViews.internalFindViewById(R.id.location_buttons));
    myLocation = ((ImageButton) hasViews.internalFindViewById(R.id.myLocation));
    layer = ((ImageButton) hasViews.internalFindViewById(R.id.layer));
    // Looked up only to attach a handler and never stored in a field, so onDestroyView has nothing
    // of its own to clear.
    View onMyLocationView = hasViews.internalFindViewById(R.id.onMyLocation);
    // Each handler is attached only when its view exists, so a layout missing one of these ids
    // just loses that click action.
    if (myLocation!= null) {
      myLocation.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          clickMyLocation();
        }

      }
      );
    }
    if (layer!= null) {
      layer.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          clickLayer();
        }

      }
      );
    }
    if (location!= null) {
      // location is bound above without a cast, so any view type with that id receives this
      // handler.
      location.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          locationPlace();
        }

      }
      );
    }
    if (onMyLocationView != null) {
      // Its click goes to nowLocationPlace, while the myLocation button's click goes to
      // clickMyLocation.
      onMyLocationView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          nowLocationPlace();
        }

      }
      );
    }
    // Called last, after the seven fields and the four click handlers are in place.
    onAfterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // Without this key foreground keeps the value set by the base class.
      if (args_.containsKey(FOREGROUND_ARG)) {
        foreground = args_.getBoolean(FOREGROUND_ARG);
      }
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<SelectBusStopMapFragment_.FragmentBuilder_, SelectBusStopMapFragment >
  {


    @Override
    public SelectBusStopMapFragment build() {
      SelectBusStopMapFragment_ fragment_ = new SelectBusStopMapFragment_();
      // The builder's bundle, including any flag set through foreground(), becomes the fragment's
      // arguments.
      fragment_.setArguments(args);
      return fragment_;
    }

    public SelectBusStopMapFragment_.FragmentBuilder_ foreground(boolean foreground) {
      // A fragment built after this call always has the key, so injectFragmentArguments_
      // overwrites foreground with this value.
      args.putBoolean(FOREGROUND_ARG, foreground);
      return this;
    }

  }

}
