/*
 * Extends FindResultDetailFragment to prepare the route detail screen: before the superclass
 * onCreate it creates three preference wrappers, takes the app and five operator singletons, reads
 * up to four arguments (chased, query, leg, loadTime) and enables the options menu. Widget binding
 * follows the view lifecycle: onCreateView keeps the root, onViewCreated fires the fragment's
 * notifier, and onViewChanged looks up nineteen widgets, wires two click handlers and ends with
 * onAfterViews. Menu presses on action_remove and action_find_with_car_number go to their handlers
 * and any other item to the superclass. The builder writes each argument under the same key
 * constants the reader uses.
 */
package jp.co.privivik.busnavi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl_;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.operator.BusstopOperator_;
import jp.co.privivik.busnavi.db.operator.FavoriteOperator_;
import jp.co.privivik.busnavi.db.operator.HyochuOperator_;
import jp.co.privivik.busnavi.db.operator.PlaceOperator_;
import jp.co.privivik.busnavi.db.operator.QueryOperator_;
import jp.co.privivik.busnavi.db.pref.BusInfoPrefs_;
import jp.co.privivik.busnavi.db.pref.CachePrefs_;
import jp.co.privivik.busnavi.db.pref.ChasePrefs_;
import jp.co.privivik.busnavi.webapi.RoutesResponce;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindResultDetailFragment_
    extends FindResultDetailFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These four keys are shared by the builder methods and injectFragmentArguments_; changing one
     * side alone makes the value silently go missing.
     */
    public final static String CHASED_ARG = "chased";
    public final static String QUERY_ARG = "query";
    public final static String LEG_ARG = "leg";
    public final static String LOAD_TIME_ARG = "loadTime";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the registration in init_ lands on it, so onViewCreated
        // reaches this fragment's onViewChanged; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the span from onCreateView to onDestroyView.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The fixed layout is used only when the superclass supplies no view; attachToRoot false
        // leaves adding it to the container to the fragment framework.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_findresult_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops every widget bound in onViewChanged so none outlives the destroyed view.
        pinLayout = null;
        hideLegend = null;
        showLegend = null;
        resultLayout = null;
        infoButton = null;
        stepButton = null;
        mapButton = null;
        infoLayout = null;
        infoContainer = null;
        stepLayout = null;
        stepScroll = null;
        stepContainer = null;
        mapLayout = null;
        bottomControl = null;
        researchButton = null;
        addFavoriteButton = null;
        startChaseButton = null;
        adLayout = null;
        adViewContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        busInfoPrefs = new BusInfoPrefs_(getActivity());
        cachePrefs = new CachePrefs_(getActivity());
        chasePrefs = new ChasePrefs_(getActivity());
        // Must run inside the notifier swap in onCreate, which holds because init_ is called only
        // from there.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate so the superclass already has chased, query,
        // leg and loadTime.
        injectFragmentArguments_();
        app = AppImpl_.getInstance();
        placeOperator = PlaceOperator_.getInstance_(getActivity());
        favoriteOperator = FavoriteOperator_.getInstance_(getActivity());
        queryOperator = QueryOperator_.getInstance_(getActivity());
        hyochuOperator = HyochuOperator_.getInstance_(getActivity());
        busstopOperator = BusstopOperator_.getInstance_(getActivity());
        // Without this the framework would not call onCreateOptionsMenu or route item presses to
        // onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FindResultDetailFragment_ .FragmentBuilder_ builder() {
        return new FindResultDetailFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; a wrong widget type throws at the
        // cast.
        pinLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.pinLayout));
        hideLegend = ((ImageView) hasViews.internalFindViewById(R.id.hideLegend));
        showLegend = ((ImageView) hasViews.internalFindViewById(R.id.showLegend));
        resultLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.resultLayout));
        infoButton = ((RadioButton) hasViews.internalFindViewById(R.id.infoButton));
        stepButton = ((RadioButton) hasViews.internalFindViewById(R.id.stepButton));
        mapButton = ((RadioButton) hasViews.internalFindViewById(R.id.mapButton));
        infoLayout = ((ScrollView) hasViews.internalFindViewById(R.id.infoLayout));
        infoContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.infoContainer));
        stepLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.stepLayout));
        stepScroll = ((ScrollView) hasViews.internalFindViewById(R.id.stepScroll));
        stepContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.stepContainer));
        mapLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.mapLayout));
        bottomControl = ((ViewGroup) hasViews.internalFindViewById(R.id.bottomControl));
        researchButton = ((Button) hasViews.internalFindViewById(R.id.researchButton));
        addFavoriteButton = ((Button) hasViews.internalFindViewById(R.id.addFavoriteButton));
        startChaseButton = ((Button) hasViews.internalFindViewById(R.id.startChaseButton));
        adLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.adLayout));
        adViewContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.adViewContainer));
        // Only these two buttons get click listeners here; the other bound widgets get no listener
        // in this class.
        if (addFavoriteButton!= null) {
            addFavoriteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FindResultDetailFragment_.this.onClickAddFavoriteButton();
                }

            }
            );
        }
        if (startChaseButton!= null) {
            startChaseButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FindResultDetailFragment_.this.onClickStartChaseButton();
                }

            }
            );
        }
        // Runs after every field is bound and both listeners are attached.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Each field is assigned only when its key is present, so an argument the builder
            // never set keeps the field's prior value.
            if (args.containsKey(CHASED_ARG)) {
                chased = args.getBoolean(CHASED_ARG);
            }
            if (args.containsKey(QUERY_ARG)) {
                // The value is cast back to Query, matching the Serializable put by the builder's
                // query(...).
                query = ((Query) args.getSerializable(QUERY_ARG));
            }
            if (args.containsKey(LEG_ARG)) {
                // Read as a Parcelable, matching the builder's leg(...); a value stored any other
                // way would fail the cast.
                leg = ((RoutesResponce.LegJson) args.getParcelable(LEG_ARG));
            }
            if (args.containsKey(LOAD_TIME_ARG)) {
                loadTime = args.getString(LOAD_TIME_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu resource is inflated first so the superclass can adjust or add items
        // afterwards.
        menuInflater.inflate(R.menu.findresult_detail, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports true for the two items handled here; for any other id the superclass's answer is
        // returned.
        boolean handled_ = false;
        switch (item.getItemId()) {
            case R.id.action_remove:
                handled_ = true;
                onActionRemove();
                break;
            case R.id.action_find_with_car_number:
                handled_ = true;
                onActionFindWithCarNumber();
                break;
            default:
                handled_ = super.onOptionsItemSelected(item);
                break;
        }
        return handled_;
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FindResultDetailFragment_ .FragmentBuilder_, FindResultDetailFragment>
    {


        @Override
        public FindResultDetailFragment build() {
            // The subclass instance receives the collected args; these are read back in its
            // onCreate.
            FindResultDetailFragment_ fragment_ = new FindResultDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FindResultDetailFragment_ .FragmentBuilder_ chased(boolean chased) {
            // Stored as a primitive boolean, so a false value is still a present key and sets
            // chased to false.
            args.putBoolean(CHASED_ARG, chased);
            return this;
        }

        public FindResultDetailFragment_ .FragmentBuilder_ query(Query query) {
            args.putSerializable(QUERY_ARG, query);
            return this;
        }

        public FindResultDetailFragment_ .FragmentBuilder_ leg(RoutesResponce.LegJson leg) {
            args.putParcelable(LEG_ARG, leg);
            return this;
        }

        public FindResultDetailFragment_ .FragmentBuilder_ loadTime(String loadTime) {
            // A null loadTime is stored under the key and read back as null.
            args.putString(LOAD_TIME_ARG, loadTime);
            return this;
        }

    }

}
