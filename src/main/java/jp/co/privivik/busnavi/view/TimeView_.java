/*
 * A TimeView subclass whose onFinishInflate fires its view-changed notifier only on the first
 * call, then hands over to TimeView. build makes one outside XML inflation and calls
 * onFinishInflate itself so the notification still happens. internalFindViewById casts the result
 * of findViewById to the requested type.
 */
package jp.co.privivik.busnavi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimeView_
    extends TimeView
    implements HasViews
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TimeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static TimeView build(Context context, AttributeSet attrs) {
        TimeView_ instance = new TimeView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one and at once puts the previous one back,
        // so no notifier stays swapped after construction.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

}
