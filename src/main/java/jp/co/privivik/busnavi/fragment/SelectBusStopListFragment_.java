/*
 * Fills in SelectBusStopListFragment at runtime. onCreate first creates the bus stop preferences,
 * the input method manager, the app singleton and three database operators, and only then runs the
 * base onCreate. onCreateView falls back to fragment_select_busstop_list, and onViewCreated fires
 * the fragment's notifier. onViewChanged then binds the expandable list, the search field, the
 * landmark row with its text and image, and the tab layout, and finally calls onAfterViews.
 * onDestroyView releases the content view and those six widgets, and the fragment reads no
 * arguments.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl_;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.operator.BusstopOperator_;
import jp.co.privivik.busnavi.db.operator.HyochuOperator_;
import jp.co.privivik.busnavi.db.operator.PlaceOperator_;
import jp.co.privivik.busnavi.db.pref.MyBusstopPrefs_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectBusStopListFragment_
  extends SelectBusStopListFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is kept so it can be restored once init_ and the base onCreate have
    // finished.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ calls getActivity(), so onCreate must run while the fragment is attached. All injected
    // helpers are ready before the base onCreate.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends android.view.View> T internalFindViewById(int id) {
    // This is null before onCreateView and after onDestroyView, so every lookup made then returns
    // null.
    View view = contentView_;
    if (view == null) {
      return null;
    } else {
      return ((T) view.findViewById(id));
    }
  }

  @Override
  public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Inflated without attaching, because the fragment framework adds the returned view to the
      // container.
      contentView_ = inflater.inflate(R.layout.fragment_select_busstop_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // After this, code that runs before the next onViewCreated sees null widgets instead of views
    // from the discarded hierarchy.
    listView = null;
    textFind = null;
    jigyoshaCdLandmark = null;
    jigyoshaCdLandmarkText = null;
    jigyoshaCdLandmarkImage = null;
    tabs = null;
  }

  private void init_(Bundle savedInstanceState) {
    // A new preferences wrapper is built on each onCreate, using the hosting activity as its
    // context.
    myBusstopPrefs = new jp.co.privivik.busnavi.db.pref.MyBusstopPrefs_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The system service is looked up through the activity, so it depends on the same attachment
    // as the other helpers.
    inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    app = AppImpl_.getInstance();
    // The three operators come from their generated getInstance_ factories, and each is given the
    // activity as its context.
    placeOperator = PlaceOperator_.getInstance_(getActivity());
    hyochuOperator = HyochuOperator_.getInstance_(getActivity());
    busstopOperator = BusstopOperator_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Only after the view exists can the lookups in onViewChanged find anything, so binding is
    // triggered here.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SelectBusStopListFragment_.FragmentBuilder_ builder() {
    return new SelectBusStopListFragment_.FragmentBuilder_();
  }

  @Override
  @SuppressWarnings(value = { "unchecked" })
  public <T extends Object> T getBean(Class<T> clazz) {
    // Returns null for a class that was never stored with putBean.
    return ((T) beans_.get(clazz));
  }

  @Override
  public <T extends Object> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    listView = ((ExpandableListView) hasViews.internalFindViewById(R.id.listView));
    textFind = ((EditText) hasViews.internalFindViewById(R.id.textFind));
    jigyoshaCdLandmark = ((LinearLayout) hasViews.internalFindViewById(R.id.jigyoshaCdLandmark));
    jigyoshaCdLandmarkText = ((TextView) hasViews.internalFindViewById(R.id.jigyoshaCdLandmarkText));
    jigyoshaCdLandmarkImage = ((ImageView) hasViews.internalFindViewById(R.id.jigyoshaCdLandmarkImage));
    tabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
    // Runs after all six fields are assigned, so onAfterViews can use them. If the view was
    // missing, the fields are all null at this point.
    onAfterViews();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<SelectBusStopListFragment_.FragmentBuilder_, SelectBusStopListFragment >
  {


    @Override
    public SelectBusStopListFragment build() {
      SelectBusStopListFragment_ fragment_ = new SelectBusStopListFragment_();
      // No argument setters are defined here, and nothing in this class reads the arguments back.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
