/*
 * Extends UsualFragment with its setup, view binding, options menu and thread hand-off. onCreate
 * fills in two preference stores, the app instance and three database operators, turns on the
 * options menu and registers this fragment with a notifier that is current only during that call.
 * After onCreateView supplies the usual layout, onViewCreated fires the notifier; onViewChanged
 * then binds the favourite, history, information and ad widgets, attaches a click handler to the
 * critical announcement area and calls onAfterViews. Menu selections are routed to onActionEdit or
 * onActionRemove, and setCriticalAnnounce is always run on the main thread.
 */
package jp.co.privivik.busnavi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl_;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator_;
import jp.co.privivik.busnavi.db.operator.PlaceOperator_;
import jp.co.privivik.busnavi.db.operator.QueryOperator_;
import jp.co.privivik.busnavi.db.pref.CachePrefs_;
import jp.co.privivik.busnavi.db.pref.InformationPrefs_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UsualFragment_ 
    extends UsualFragment
    implements BeanHolder, HasViews, OnViewChangedListener 
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Backing store for BeanHolder: getBean returns null for any class never put, and putting the
     * same class twice keeps only the latest bean.
     */
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    public UsualFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current so the registration in init_ lands on it, and the prior
        // notifier is put back afterwards so registrations made elsewhere are not caught here.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet, or after onDestroyView, lookups return null instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent returns no view; false lets the fragment
        // manager do the attaching.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_usual, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound widget is cleared together with the root view, so none keeps the destroyed
        // hierarchy alive; onViewChanged reassigns them all on the next view.
        contentView_ = null;
        favoriteButton = null;
        historyButton = null;
        favoriteUsageButton = null;
        informationViewSwitcher = null;
        criticalAnnounceLayout = null;
        favoriteListViewArea = null;
        favoriteListViewSwitcher = null;
        favoriteListView = null;
        historyListView = null;
        adViewContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The preference stores and operators are built from the activity, which is attached by
        // the time onCreate runs.
        cachePref = new CachePrefs_(getActivity());
        informationPrefs = new InformationPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AppImpl_.getInstance();
        favoriteFinder = FavoriteOperator_.getInstance_(getActivity());
        queryOperator = QueryOperator_.getInstance_(getActivity());
        placeOperator = PlaceOperator_.getInstance_(getActivity());
        // Without this the menu callbacks below are never invoked and the edit and remove items do
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on the listener registered in init_, with this fragment acting as
        // the source of views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UsualFragment_ .FragmentBuilder_ builder() {
        return new UsualFragment_ .FragmentBuilder_();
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
        // An id absent from the layout leaves its field null instead of failing, since lookups go
        // through internalFindViewById.
        favoriteButton = ((RadioButton) hasViews.internalFindViewById(R.id.favoriteButton));
        historyButton = ((RadioButton) hasViews.internalFindViewById(R.id.historyButton));
        favoriteUsageButton = ((LinearLayout) hasViews.internalFindViewById(R.id.favoriteUsageButton));
        informationViewSwitcher = ((ViewSwitcher) hasViews.internalFindViewById(R.id.informationViewSwitcher));
        criticalAnnounceLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.criticalAnnounceLayout));
        favoriteListViewArea = ((FrameLayout) hasViews.internalFindViewById(R.id.favoriteListViewArea));
        favoriteListViewSwitcher = ((ViewSwitcher) hasViews.internalFindViewById(R.id.favoriteListViewSwitcher));
        favoriteListView = ((RecyclerView) hasViews.internalFindViewById(R.id.favoriteListView));
        historyListView = ((ListView) hasViews.internalFindViewById(R.id.historyListView));
        adViewContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.adViewContainer));
        {
            // The click handler is attached only when the layout contains the critical
            // announcement area; a tap there calls clickInformation.
            if (criticalAnnounceLayout!= null) {
                criticalAnnounceLayout.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(android.view.View view) {
                        clickInformation();
                    }

                }
                );
            }
        }
        // Runs after all fields and the click handler are set, so onAfterViews sees a fully bound
        // view.
        onAfterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The usual menu's items are added before the parent's onCreateOptionsMenu runs, so they
        // are already present when it executes.
        inflater.inflate(R.menu.usual, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_edit and action_remove are consumed here with true; any other item goes to the
        // parent's handler, whose result is returned.
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            onActionEdit();
            return true;
        } else {
            if (id == R.id.action_remove) {
                onActionRemove();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void setCriticalAnnounce() {
        // Queues the parent's setCriticalAnnounce on the main thread with no delay, so callers on
        // any thread may use it; the change shows only after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UsualFragment_.super.setCriticalAnnounce();
            }
        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UsualFragment_ .FragmentBuilder_, UsualFragment>
    {
    


        @Override
        public UsualFragment build() {
            // Builds the subclass so that its setup and view binding apply, with the arguments
            // collected by the builder.
            UsualFragment_ fragment_ = new UsualFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
