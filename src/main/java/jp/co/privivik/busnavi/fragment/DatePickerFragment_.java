/*
 * Extends DatePickerFragment so that its fields are filled in before the superclass onCreate runs:
 * init_ reads the optional currentDate value from the fragment arguments and takes the app
 * singleton. The root view returned by the superclass onCreateView is kept so that
 * internalFindViewById can search it, and it is dropped again in onDestroyView. The nested builder
 * stores the date in the arguments Bundle and attaches it to a new instance, so the value is read
 * back from the same key in onCreate.
 */
package jp.co.privivik.busnavi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.AppImpl_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DatePickerFragment_
    extends DatePickerFragment
    implements BeanHolder, HasViews
{

    /**
     * Key shared by the builder's currentDate(...) and injectFragmentArguments_; the two sides
     * must use the same string.
     */
    public final static String CURRENT_DATE_ARG = "currentDate";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one while init_ and the superclass
        // onCreate run, then restores the previous one, so any listener registered in that window
        // attaches to this fragment only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // contentView_ is set only between onCreateView and onDestroyView, so lookups outside that
        // span return null instead of searching a stale view.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the superclass already sees currentDate and app set.
        injectFragmentArguments_();
        app = AppImpl_.getInstance();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Without the key, currentDate keeps whatever value it already had; a key stored with
            // a null Long yields null.
            if (args.containsKey(CURRENT_DATE_ARG)) {
                currentDate = ((Long) args.getSerializable(CURRENT_DATE_ARG));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DatePickerFragment_.FragmentBuilder_ builder() {
        return new DatePickerFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast of a map lookup; a class that was never put returns null.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DatePickerFragment_.FragmentBuilder_, DatePickerFragment>
    {


        @Override
        public DatePickerFragment build() {
            DatePickerFragment_ fragment_ = new DatePickerFragment_();
            // args is the Bundle held by the library's FragmentBuilder base, already filled by any
            // currentDate(...) calls.
            fragment_.setArguments(args);
            return fragment_;
        }

        public DatePickerFragment_.FragmentBuilder_ currentDate(Long currentDate) {
            args.putSerializable(CURRENT_DATE_ARG, currentDate);
            return this;
        }

    }

}
