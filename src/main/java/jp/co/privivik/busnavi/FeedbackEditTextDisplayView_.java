package jp.co.privivik.busnavi;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackEditTextDisplayView_
    extends FeedbackEditTextDisplayView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedbackEditTextDisplayView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate directly because a view built in code, not from XML, never gets it
     * from the framework; it runs this class's binding of the layout the base constructor inflated.
     */
    public static FeedbackEditTextDisplayView build(Context context) {
        FeedbackEditTextDisplayView_ instance = new FeedbackEditTextDisplayView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The base constructor has inflated the layout; the flag makes the binding run once even
        // though build() calls onFinishInflate and the framework may call it again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only while registering, so the listener lands on this
        // instance and the previous global notifier is restored for other views.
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
        // The cast requires R.id.editTextView in the inflated layout to be an EditText, else a
        // ClassCastException; a missing id leaves the field null.
        this.editTextView = ((EditText) hasViews.internalFindViewById(R.id.editTextView));
    }

}
