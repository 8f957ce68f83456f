/*
 * Builds the feedback header view in code and binds its title TextView once the layout is in
 * place. The constructor runs init_, which registers this view as a listener on its own notifier.
 * build() then calls onFinishInflate, whose first run makes that notifier call onViewChanged,
 * which looks titleView up through internalFindViewById.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackHeaderView_
    extends FeedbackHeaderView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedbackHeaderView_(Context context) {
        super(context);
        init_();
    }

    public static FeedbackHeaderView build(Context context) {
        FeedbackHeaderView_ instance = new FeedbackHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The base constructor has inflated the layout; the flag binds its views once when both
        // build() and the framework call onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in the instance's own notifier makes the static register call add this view to
        // it, and restoring the previous notifier right after keeps other objects' registrations
        // on their own notifiers.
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
        this.titleView = ((TextView) hasViews.internalFindViewById(R.id.titleView));
    }

}
