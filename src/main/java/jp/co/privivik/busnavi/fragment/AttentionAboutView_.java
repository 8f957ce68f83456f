/*
 * Subclass that inflates the layout and binds the two annotated view fields; this is the type to
 * create. build makes an instance and calls onFinishInflate, which inflates the layout and then
 * notifies listeners. That notification makes onViewChanged look up versionView and
 * evaluationButton. init_ registers this instance with its own notifier by swapping that notifier
 * in as the current one, then putting the previous one back.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttentionAboutView_ extends AttentionAboutView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AttentionAboutView_(Context context) {
        super(context);
        init_();
    }

    public static AttentionAboutView build(Context context) {
        AttentionAboutView_ instance = new AttentionAboutView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation and binding happen once, even if onFinishInflate runs both from
        // build and from the framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_list_attention_about, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        versionView = (TextView) hasViews.internalFindViewById(R.id.versionView);
        evaluationButton = (Button) hasViews.internalFindViewById(R.id.evaluationButton);
    }
}
