package jp.co.privivik.busnavi;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackSpinnerDisplayView_
    extends FeedbackSpinnerDisplayView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedbackSpinnerDisplayView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Call build() rather than the constructor alone; the base constructor inflates the layout and
     * build() binds the view fields.
     */
    public static FeedbackSpinnerDisplayView build(Context context) {
        FeedbackSpinnerDisplayView_ instance = new FeedbackSpinnerDisplayView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The base constructor has inflated the layout; the flag binds its views once when
        // onFinishInflate runs from both build() and the framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap scopes registration to this instance, and the previous notifier is put
        // back right after.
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
        // spinnerView must be a Spinner and titleView a TextView in the spinner layout, or the
        // casts fail.
        this.titleView = ((TextView) hasViews.internalFindViewById(R.id.titleView));
        this.spinnerView = ((Spinner) hasViews.internalFindViewById(R.id.spinnerView));
    }

}
