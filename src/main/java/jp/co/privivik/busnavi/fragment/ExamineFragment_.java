/*
 * Extends ExamineFragment to wire its preferences, database operators and app singleton in
 * onCreate, supply the fragment_examine layout when the superclass gives no view, and bind widgets
 * once the view exists. Control runs onCreate, then init_, which registers this object with the
 * fragment's own notifier; next onCreateView keeps the root, onViewCreated fires the notifier, and
 * onViewChanged looks up each widget, attaches click handlers and ends with onAfterViews.
 * onDestroyView nulls every bound field so no widget outlives its view. setCriticalAnnounce is
 * rerouted so the superclass body runs via the main-thread executor.
 */
package jp.co.privivik.busnavi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl_;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.db.operator.BusstopOperator_;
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

public final class ExamineFragment_
    extends ExamineFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ add this object to
        // onViewChangedNotifier_, which onViewCreated later fires; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so callers must handle a missing view.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the fixed layout only when the superclass returns null; attachToRoot is
        // false because the fragment framework adds the returned view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_examine, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears each field bound in onViewChanged so the destroyed view hierarchy is not held
        // until the next onViewChanged.
        examineRootView = null;
        examineRootLayout = null;
        choiceTimeButton = null;
        fromButton = null;
        toButton = null;
        searchBusStop = null;
        includesTransferButton = null;
        otherNormalButton = null;
        slopeButton = null;
        adViewContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity is used as the Context for the preference wrappers and operator singletons;
        // it is available here because onCreate follows attachment.
        cachePref = new CachePrefs_(getActivity());
        informationPrefs = new InformationPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = AppImpl_.getInstance();
        placeOperator = PlaceOperator_.getInstance_(getActivity());
        queryOperator = QueryOperator_.getInstance_(getActivity());
        busstopOperator = BusstopOperator_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ExamineFragment_.FragmentBuilder_ builder() {
        return new ExamineFragment_.FragmentBuilder_();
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
        // Each lookup returns null if the id is absent from the view, and the cast throws if the
        // view has a different type.
        examineRootView = hasViews.internalFindViewById(R.id.examineRootView);
        examineRootLayout = hasViews.internalFindViewById(R.id.examineRootLayout);
        choiceTimeButton = ((Button) hasViews.internalFindViewById(R.id.choiceTimeButton));
        fromButton = ((Button) hasViews.internalFindViewById(R.id.fromButton));
        toButton = ((Button) hasViews.internalFindViewById(R.id.toButton));
        searchBusStop = ((Button) hasViews.internalFindViewById(R.id.searchBusStop));
        includesTransferButton = ((Button) hasViews.internalFindViewById(R.id.includesTransferButton));
        otherNormalButton = ((Button) hasViews.internalFindViewById(R.id.otherNormalButton));
        slopeButton = ((Button) hasViews.internalFindViewById(R.id.slopeButton));
        adViewContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.adViewContainer));
        // Kept in a local because it is only needed to attach its click listener.
        View view_changeStartEnd = hasViews.internalFindViewById(R.id.changeStartEnd);
        // Each null check skips the listener for a widget missing from the layout, so a layout
        // without one of these ids does not crash.
        if (choiceTimeButton!= null) {
            choiceTimeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExamineFragment_.this.onChoiceTime();
                }

            }
            );
        }
        if (view_changeStartEnd!= null) {
            view_changeStartEnd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExamineFragment_.this.changeStartEnd();
                }

            }
            );
        }
        if (includesTransferButton!= null) {
            includesTransferButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExamineFragment_.this.includesTransferButton();
                }

            }
            );
        }
        if (otherNormalButton!= null) {
            otherNormalButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExamineFragment_.this.otherNormalButton();
                }

            }
            );
        }
        if (slopeButton!= null) {
            slopeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExamineFragment_.this.slopeButton();
                }

            }
            );
        }
        // Called last so onAfterViews sees every field bound and every click listener attached.
        onAfterViews();
    }

    @Override
    public void setCriticalAnnounce() {
        // Hands the superclass call to the main thread via the library executor with an empty task
        // id and zero delay, so it can be invoked from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // ExamineFragment_.super is needed to reach the superclass method; calling
                // setCriticalAnnounce() here would re-enter this override and schedule itself
                // again.
                ExamineFragment_.super.setCriticalAnnounce();
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ExamineFragment_.FragmentBuilder_, ExamineFragment>
    {


        @Override
        public ExamineFragment build() {
            // Returns the subclass so the injection and view binding above run; args holds
            // whatever the builder collected.
            ExamineFragment_ fragment_ = new ExamineFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
