/*
 * Builds a HowToPageFragment from a title string, a body string and an image resource id passed as
 * arguments. It binds three views, then calls onAfterViews, and clears those views again in
 * onDestroyView. The notifier swap in onCreate and the builder follow the same pattern as the
 * other fragments in this package.
 */
package jp.co.privivik.busnavi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * "unchecked" covers the generic casts in internalFindViewById and getBean.
 */
@SuppressWarnings({ "unchecked", "UnusedAssignment" })
public final class HowToPageFragment_
        extends HowToPageFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    // Keys written by the builder setters and read by injectFragmentArguments_.
    public final static String TITLE_MESSAGE_ARG = "titleMessage";
    public final static String BODY_MESSAGE_ARG = "bodyMessage";
    public final static String IMAGE_RES_ID_ARG = "imageResId";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override()
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so that init_ registers on it, then restores the
        // previous one after super.onCreate.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
                // The item_pager_howto layout is inflated only if the superclass supplies no view.
                contentView_ = inflater.inflate(R.layout.item_pager_howto, container, false);
        }
        return contentView_;
    }

    @Override()
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and the three bound views so the old hierarchy is not kept;
        // onViewChanged rebinds them on the next view creation.
        contentView_ = null;
        titleMessageView = null;
        bodyMessageView = null;
        imageView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before super.onCreate, so the superclass sees titleMessage,
        // bodyMessage and imageResId.
        injectFragmentArguments_();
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

    @Override()
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; these fields are set before
        // onAfterViews runs.
        titleMessageView = ((TextView) hasViews.internalFindViewById(R.id.titleMessageView));
        bodyMessageView = ((TextView) hasViews.internalFindViewById(R.id.bodyMessageView));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(TITLE_MESSAGE_ARG)) {
                titleMessage = args.getString(TITLE_MESSAGE_ARG);
            }
            if (args.containsKey(BODY_MESSAGE_ARG)) {
                bodyMessage = args.getString(BODY_MESSAGE_ARG);
            }
            // If the key is absent, imageResId keeps its initial value instead of getInt's default
            // of 0.
            if (args.containsKey(IMAGE_RES_ID_ARG)) {
                imageResId = args.getInt(IMAGE_RES_ID_ARG);
            }
        }
    }

    /**
     * The fluent builder used to instantiate fragments of type HowToPageFragment.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, HowToPageFragment> {


        @Override()
        public HowToPageFragment build() {
            // The result is typed as the base class but is really the subclass, so injection and
            // binding still happen.
            HowToPageFragment_ fragment_ = new HowToPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ titleMessage(String titleMessage) {
            args.putString(TITLE_MESSAGE_ARG, titleMessage);
            return this;
        }

        public FragmentBuilder_ bodyMessage(String bodyMessage) {
            args.putString(BODY_MESSAGE_ARG, bodyMessage);
            return this;
        }

        /**
         * Stored as an int, which is the type injectFragmentArguments_ reads back with getInt.
         */
        public FragmentBuilder_ imageResId(int imageResId) {
            args.putInt(IMAGE_RES_ID_ARG, imageResId);
            return this;
        }

    }

}
