/*
 * Binds five child views of a route-step row to the parent's fields the first time onFinishInflate
 * runs. The constructor registers this view on a notifier of its own, and onFinishInflate fires it
 * so that onViewChanged can look each child up by id. Fields are not set by a direct constructor
 * call.
 */
package jp.co.privivik.busnavi.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the five rosenstep child views of item_list_findresult_rosenstep, which the
 * base constructor inflates, into the parent's fields.
 */
public final class FindResultItemRosenStepView_
    extends FindResultItemRosenStepView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the views from being bound again when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FindResultItemRosenStepView_(Context context) {
        super(context);
        init_();
    }

    public static FindResultItemRosenStepView build(Context context) {
        FindResultItemRosenStepView_ instance = new FindResultItemRosenStepView_(context);
        // The constructor alone does not bind, so this call is what sets the five fields before
        // the view is returned.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, after the one-time binding step.
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call adds to the current notifier, so this view's own notifier is
        // made current around it and then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null; a view of another type throws ClassCastException
        // here.
        rosenstepIcon = ((ImageView) hasViews.internalFindViewById(R.id.rosenstepIcon));
        rosenstepKana = ((TextView) hasViews.internalFindViewById(R.id.rosenstepKana));
        rosenstepName = ((TextView) hasViews.internalFindViewById(R.id.rosenstepName));
        rosenstepAlarm = ((ImageView) hasViews.internalFindViewById(R.id.rosenstepAlarm));
        rosenstepTime = ((TextView) hasViews.internalFindViewById(R.id.rosenstepTime));
    }

}
