/*
 * Builds a FindResultListTransferFragment from three arguments, a serializable Query, a load-time
 * string and a parcelable route, plus the preference objects and the app instance, all set before
 * super.onCreate runs. No view fields are bound here: once the view exists, onViewChanged only
 * calls onAfterViews. Two superclass methods are re-run through UiThreadExecutor, and a nested
 * builder writes the arguments under the key constants the injection step reads.
 */
package jp.co.privivik.busnavi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl_;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.Query;
import jp.co.privivik.busnavi.db.pref.CachePrefs_;
import jp.co.privivik.busnavi.db.pref.InformationPrefs_;
import jp.co.privivik.busnavi.webapi.RoutesResponce;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 *  乗換えの詳細一覧表示のフラグメント(FindResultListTransferFragment)
 *
 */
@SuppressWarnings({ "unchecked", "UnusedAssignment" })
public final class FindResultListTransferFragment_
        extends FindResultListTransferFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    // These three keys are shared by the builder setters and injectFragmentArguments_; the value
    // types must match on both sides (Serializable, String, Parcelable).
    public final static String QUERY_ARG = "query";
    public final static String LOAD_TIME_ARG = "loadTime";
    public final static String ROUTE_JSON_ARG = "routeJson";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override()
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes the registration inside init_ land on this fragment's notifier;
        // the previous one is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override()
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override()
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view wins; fragment_list_transfer_findresult is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list_transfer_findresult, container, false);
        }
        return contentView_;
    }

    @Override()
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root is cleared, because this class keeps no other view references.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        cachePref = new CachePrefs_(getActivity());
        informationPrefs = new InformationPrefs_(getActivity());
        injectFragmentArguments_();
        app = AppImpl_.getInstance();
        // Registration comes after injection here; the order does not matter, because notification
        // happens only later, in onViewCreated.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override()
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        return ((T) beans_.get(beanClass));
    }

    @Override()
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Each key is read only if present, so a missing argument leaves its field at its existing
        // value.
        if (args!= null) {
            if (args.containsKey(QUERY_ARG)) {
                // The cast holds as long as the builder's query setter, which takes a Query, is
                // what wrote this key.
                query = ((Query) args.getSerializable(QUERY_ARG));
            }
            if (args.containsKey(LOAD_TIME_ARG)) {
                loadTime = args.getString(LOAD_TIME_ARG);
            }
            if (args.containsKey(ROUTE_JSON_ARG)) {
                // The return type of getParcelable is inferred from the field it is assigned to.
                routeJson = args.getParcelable(ROUTE_JSON_ARG);
            }
        }
    }

    @Override()
    public void onViewChanged(HasViews hasViews) {
        // No view lookups take place, so once the view exists this goes straight to onAfterViews.
        onAfterViews();
    }

    @Override()
    void scrollCommonAnnounces(final int scrollY) {
        // Runs the superclass's scroll handling on the UI thread through UiThreadExecutor with
        // zero delay; the final scrollY is captured by the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override()
            public void run() {
                FindResultListTransferFragment_.super.scrollCommonAnnounces(scrollY);
            }

        }
        , 0);
    }

    @Override()
    public void showCriticalAnnounce() {
        // Same UI-thread hand-off, applied to the superclass's showCriticalAnnounce.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override()
            public void run() {
                FindResultListTransferFragment_.super.showCriticalAnnounce();
            }

        }
        , 0);
    }

    /**
     * The fluent builder used to instantiate fragments of type FindResultListTransferFragment.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FindResultListTransferFragment> {


        @Override()
        public FindResultListTransferFragment build() {
            // Creates the subclass so that argument injection happens in its onCreate.
            FindResultListTransferFragment_ fragment_ = new FindResultListTransferFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ query(Query query) {
            args.putSerializable(QUERY_ARG, query);
            return this;
        }

        public FragmentBuilder_ loadTime(String loadTime) {
            args.putString(LOAD_TIME_ARG, loadTime);
            return this;
        }

        public FragmentBuilder_ routeJson(RoutesResponce.RouteJson routeJson) {
            // The builder takes a RouteJson and putParcelable needs a Parcelable, so RouteJson
            // must implement Parcelable.
            args.putParcelable(ROUTE_JSON_ARG, routeJson);
            return this;
        }

    }

}
