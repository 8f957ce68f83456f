/*
 * Creates a feedback view with a data TextView and an ImageView, and binds both fields once its
 * layout is inflated. init_, run from the constructor, registers the view on its own notifier. The
 * first onFinishInflate, called by build(), fires that notifier so onViewChanged looks up dataView
 * and imageView by id.
 */
package jp.co.privivik.busnavi;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedbackPhotoAttachedView_
    extends FeedbackPhotoAttachedView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate and never reset, so the view lookup happens at most once
     * per instance.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier that this view registers itself on in init_, so notifying it binds
     * this view's fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FeedbackPhotoAttachedView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Views created in code never receive onFinishInflate, so build() triggers it to bind the
     * views that the base constructor inflated.
     */
    public static FeedbackPhotoAttachedView build(Context context) {
        FeedbackPhotoAttachedView_ instance = new FeedbackPhotoAttachedView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The base constructor has inflated the photo layout; a later framework call binds nothing
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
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
        // The unchecked cast is not verified here; the explicit casts in onViewChanged are where a
        // wrong view type fails.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.dataView = ((TextView) hasViews.internalFindViewById(R.id.dataView));
        this.imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
    }

}
