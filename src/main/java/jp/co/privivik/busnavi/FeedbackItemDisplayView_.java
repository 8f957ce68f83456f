/*
 * Creates a feedback item view that shows a title and a data text, and binds both TextViews after
 * the layout is inflated. The constructor registers the view on its private notifier through
 * init_. The first onFinishInflate fires that notifier, and onViewChanged assigns titleView and
 * dataView through internalFindViewById, which returns findViewById's result cast to the caller's
 * type.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackItemDisplayView_
    extends FeedbackItemDisplayView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedbackItemDisplayView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Builds from code, so onFinishInflate is invoked by hand to bind the fields to the layout
     * that the base constructor inflated.
     */
    public static FeedbackItemDisplayView build(Context context) {
        FeedbackItemDisplayView_ instance = new FeedbackItemDisplayView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The base constructor has inflated the layout; repeated onFinishInflate calls bind it
        // only once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes through a static call that targets whichever notifier is current, so
        // the instance's own notifier is installed only for that call and the earlier one is put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
            "unchecked",
            "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and a view of another class throws
        // ClassCastException here.
        this.titleView = ((TextView) hasViews.internalFindViewById(R.id.titleView));
        this.dataView = ((TextView) hasViews.internalFindViewById(R.id.dataView));
    }

}
