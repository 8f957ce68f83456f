/*
 * Builds a FindResultListFragment with its preferences, system services, operator singletons and
 * the queryId argument filled in, and wires its views to the handlers the superclass declares,
 * using the AndroidAnnotations runtime. onCreate makes this fragment's own notifier current while
 * init_ runs, so the registration made there lands on it. onCreateView keeps the root view, and
 * onViewCreated later fires onViewChanged. That callback looks up every view, attaches click and
 * checked-change listeners, then calls onAfterViews. onDestroyView clears all of those view
 * fields, several superclass methods are re-run through UiThreadExecutor, and a nested builder
 * packs the arguments into a Bundle.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl_;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.operator.BusstopOperator_;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator_;
import jp.co.privivik.busnavi.db.operator.HyochuOperator_;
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

/**
 *  候補一覧表示のフラグメント(FindResultListFragment)
 *
 */
@SuppressWarnings({ "unchecked", "UnusedAssignment" })
public final class FindResultListFragment_
        extends FindResultListFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    // Bundle key written by the builder's queryId setter and read by injectFragmentArguments_, so
    // both sides must use this same constant.
    public final static String QUERY_ID_ARG = "queryId";

    // Root view kept from onCreateView; it is null before creation and after onDestroyView, and
    // internalFindViewById then returns null for every id.
    private View contentView_;
    // Collects this fragment as a listener during onCreate and, from onViewCreated, calls
    // onViewChanged once the view hierarchy exists.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    // Storage behind BeanHolder, keyed by class: a second putBean with the same class replaces the
    // first bean.
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override()
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current one, so the
        // registerOnViewChangedListener call inside init_ registers on it; the previous notifier
        // is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the superclass's onCreate already sees the
        // preferences, operators and queryId.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whichever notifier was current before, so registrations made elsewhere after
        // this do not land on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override()
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; if T does not match the real view class, the ClassCastException
        // appears where the caller assigns the result.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override()
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view, and the layout is inflated only
        // when it returns null; attachToRoot is false because the fragment manager adds the view
        // to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list_findresult, container, false);
        }
        return contentView_;
    }

    @Override()
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and every bound view lets the destroyed hierarchy be released;
        // onViewChanged binds fresh views the next time the view is created.
        contentView_ = null;
        headerLayout = null;
        swipeRefresh = null;
        listView = null;
        notFoundView = null;
        conditionNow = null;
        conditionDate = null;
        conditionTime = null;
        conditionFrom = null;
        conditionTo = null;
        errorImageView = null;
        errorMssageView = null;
        retryButton = null;
        filterConditionText = null;
        updateButton = null;
        conditionFromToLayout = null;
        filterConditionLayout = null;
        searchConditionLayout = null;
        searchConditionText = null;
        conditionDateTimeLayout = null;
        bottomSheetOverlay = null;
        bottomSheet = null;
        doneSelectCondition = null;
        includesTransferSwitch = null;
        otherNormalSwitch = null;
        otherNormalText = null;
        slopeSwitch = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is called throughout init_, so it relies on the fragment already being
        // attached, which holds when onCreate runs.
        cachePref = new CachePrefs_(getActivity());
        informationPrefs = new InformationPrefs_(getActivity());
        // Registers on whatever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read here, before super.onCreate, so queryId is set before any superclass
        // code uses it.
        injectFragmentArguments_();
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        app = AppImpl_.getInstance();
        favoriteFinder = FavoriteOperator_.getInstance_(getActivity());
        hyochuOperator = HyochuOperator_.getInstance_(getActivity());
        busstopOperator = BusstopOperator_.getInstance_(getActivity());
        queryOperator = QueryOperator_.getInstance_(getActivity());
        placeOperator = PlaceOperator_.getInstance_(getActivity());
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // below.
        setHasOptionsMenu(true);
    }

    @Override()
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notified after super.onViewCreated, so the superclass's own view setup is done before
        // onViewChanged binds fields and calls onAfterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     *  The mechanism to instantiate the builder creating instances of this fragment
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override()
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean has been put for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override()
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override()
    public void onViewChanged(HasViews hasViews) {
        // Any id absent from the inflated layout leaves its field null; the listener setup below
        // checks each view for null before use.
        headerLayout = hasViews.internalFindViewById(R.id.headerLayout);
        swipeRefresh = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefresh));
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        notFoundView = ((LinearLayout) hasViews.internalFindViewById(R.id.notFoundView));
        conditionNow = ((TextView) hasViews.internalFindViewById(R.id.conditionNow));
        conditionDate = ((TextView) hasViews.internalFindViewById(R.id.conditionDate));
        conditionTime = ((TextView) hasViews.internalFindViewById(R.id.conditionTime));
        conditionFrom = ((TextView) hasViews.internalFindViewById(R.id.conditionFrom));
        conditionTo = ((TextView) hasViews.internalFindViewById(R.id.conditionTo));
        errorImageView = ((ImageView) hasViews.internalFindViewById(R.id.errorImageView));
        errorMssageView = ((TextView) hasViews.internalFindViewById(R.id.errorMssageView));
        retryButton = ((Button) hasViews.internalFindViewById(R.id.retryButton));
        filterConditionText = ((TextView) hasViews.internalFindViewById(R.id.filterConditionText));
        updateButton = ((Button) hasViews.internalFindViewById(R.id.updateButton));
        conditionFromToLayout = hasViews.internalFindViewById(R.id.conditionFromToLayout);
        filterConditionLayout = hasViews.internalFindViewById(R.id.filterConditionLayout);
        searchConditionLayout = hasViews.internalFindViewById(R.id.searchConditionLayout);
        searchConditionText = ((TextView) hasViews.internalFindViewById(R.id.searchConditionText));
        conditionDateTimeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.conditionDateTimeLayout));
        bottomSheetOverlay = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.bottomSheetOverlay));
        bottomSheet = ((LinearLayout) hasViews.internalFindViewById(R.id.bottomSheet));
        doneSelectCondition = ((TextView) hasViews.internalFindViewById(R.id.doneSelectCondition));
        includesTransferSwitch = ((Switch) hasViews.internalFindViewById(R.id.includesTransferSwitch));
        otherNormalSwitch = ((Switch) hasViews.internalFindViewById(R.id.otherNormalSwitch));
        otherNormalText = ((TextView) hasViews.internalFindViewById(R.id.otherNormalText));
        slopeSwitch = ((Switch) hasViews.internalFindViewById(R.id.slopeSwitch));
        // Held only in a local: the view gets a click listener but no field keeps a reference to
        // it.
        View view_removeFilterConditionButton = hasViews.internalFindViewById(R.id.removeFilterConditionButton);
        if (conditionFromToLayout!= null) {
            // Each listener only forwards to a no-argument handler in the superclass, so the
            // clicked view itself is not passed on.
            conditionFromToLayout.setOnClickListener(new View.OnClickListener() {


                @Override()
                public void onClick(View view) {
                    FindResultListFragment_.this.clickConditionFromToLayout();
                }

            }
            );
        }
        if (view_removeFilterConditionButton!= null) {
            view_removeFilterConditionButton.setOnClickListener(new View.OnClickListener() {


                @Override()
                public void onClick(View view) {
                    FindResultListFragment_.this.clickRemoveFilterConditionButton();
                }

            }
            );
        }
        if (searchConditionLayout!= null) {
            searchConditionLayout.setOnClickListener(new View.OnClickListener() {


                @Override()
                public void onClick(View view) {
                    FindResultListFragment_.this.clickSearchConditionLayout();
                }

            }
            );
        }
        if (retryButton!= null) {
            retryButton.setOnClickListener(new View.OnClickListener() {


                @Override()
                public void onClick(View view) {
                    FindResultListFragment_.this.retryButton();
                }

            }
            );
        }
        if (bottomSheetOverlay!= null) {
            bottomSheetOverlay.setOnClickListener(new View.OnClickListener() {


                @Override()
                public void onClick(View view) {
                    FindResultListFragment_.this.clickBottomSheetOverlay();
                }

            }
            );
        }
        if (doneSelectCondition!= null) {
            doneSelectCondition.setOnClickListener(new View.OnClickListener() {


                @Override()
                public void onClick(View view) {
                    FindResultListFragment_.this.clickDoneSelectConditionButton();
                }

            }
            );
        }
        if (updateButton!= null) {
            updateButton.setOnClickListener(new View.OnClickListener() {


                @Override()
                public void onClick(View view) {
                    FindResultListFragment_.this.clickUpdateButton();
                }

            }
            );
        }
        if (includesTransferSwitch!= null) {
            // The new checked state is dropped and the handler gets no arguments; these listeners
            // also fire when the state is changed from code, for example by a setChecked call in
            // onAfterViews with a different value.
            includesTransferSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override()
                public void onCheckedChanged(CompoundButton compoundButton, boolean initialCounterEnabled) {
                    FindResultListFragment_.this.checkedChangeIncludesTransferSwitch();
                }

            }
            );
        }
        if (otherNormalSwitch!= null) {
            otherNormalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override()
                public void onCheckedChanged(CompoundButton compoundButton, boolean initialCounterEnabled) {
                    FindResultListFragment_.this.checkedChangeOtherNormalSwitch();
                }

            }
            );
        }
        if (slopeSwitch!= null) {
            slopeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override()
                public void onCheckedChanged(CompoundButton compoundButton, boolean initialCounterEnabled) {
                    FindResultListFragment_.this.checkedChangeSlopeSwitch();
                }

            }
            );
        }
        // Called last, once every view field and every listener is in place.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments, as when the fragment is created without the builder, queryId keeps
        // its initial value.
        Bundle args = getArguments();
        if (args!= null) {
            // The containsKey check means an absent key leaves queryId unchanged rather than
            // setting it to getLong's default of 0.
            if (args.containsKey(QUERY_ID_ARG)) {
                queryId = args.getLong(QUERY_ID_ARG);
            }
        }
    }

    @Override()
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before super, so the superclass sees the inflated items.
        inflater.inflate(R.menu.findresult, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override()
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_favorite and action_share are handled here and reported as consumed; any
        // other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_favorite:
                onActionFavorite();
                return true;
            case R.id.action_share:
                onActionShare();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override()
    public void showCriticalAnnounce() {
        // The superclass body is handed to UiThreadExecutor with an empty task id and zero delay,
        // so the work that touches views runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override()
            public void run() {
                FindResultListFragment_.super.showCriticalAnnounce();
            }

        }
        , 0);
    }

    // Same UI-thread hand-off as showCriticalAnnounce, applied to the superclass's optionalGps.
    @Override()
    void optionalGps() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override()
            public void run() {
                FindResultListFragment_.super.optionalGps();
            }

        }
        , 0);
    }

    @Override()
    void needGps() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override()
            public void run() {
                FindResultListFragment_.super.needGps();
            }

        }
        , 0);
    }

    @Override()
    void failedGps() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override()
            public void run() {
                FindResultListFragment_.super.failedGps();
            }

        }
        , 0);
    }

    @Override()
    void scrollCommonAnnounces(final int scrollY) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override()
            public void run() {
                FindResultListFragment_.super.scrollCommonAnnounces(scrollY);
            }

        }
        , 0);
    }

    /**
     * The fluent builder used to instantiate fragments of type FindResultListFragment.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FindResultListFragment> {


        @Override()
        public FindResultListFragment build() {
            // Creates the subclass, not the base type, so the injection and view binding above
            // take place; args is the Bundle filled by the setters.
            FindResultListFragment_ fragment_ = new FindResultListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * DBから候補を引き当てるためのID
         */
        public FragmentBuilder_ queryId(long queryId) {
            // Stored as a long under QUERY_ID_ARG, which is the key and type that
            // injectFragmentArguments_ reads back.
            args.putLong(QUERY_ID_ARG, queryId);
            return this;
        }

    }

}
