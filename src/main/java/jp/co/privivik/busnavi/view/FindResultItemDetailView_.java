/*
 * Binds the parent view's widget fields by looking up each child by id once, when the view
 * finishes inflating. The constructor registers this object as a listener on its own
 * OnViewChangedNotifier. The first onFinishInflate, reached through build or through the
 * framework, fires that notifier, which calls onViewChanged to read every child through
 * internalFindViewById and cast it to its field's type. The fields are not assigned here before
 * that first onFinishInflate, and the parent's onFinishInflate runs only after they are set.
 */
package jp.co.privivik.busnavi.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the child views of item_fragment_findresult, which the base constructor
 * inflates, into the parent's fields.
 */
public final class FindResultItemDetailView_
    extends FindResultItemDetailView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against binding twice, since onFinishInflate runs both from build and from the
     * framework when inflated from XML.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Its only listener is this view, so firing it binds this instance alone and not whatever the
     * library's static current notifier holds.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FindResultItemDetailView_(Context context) {
        super(context);
        // Registration follows super, so nothing is bound while the parent constructor runs.
        init_();
    }

    /**
     * Use this rather than the constructor alone: the base constructor inflates the layout, and
     * this class's binding runs in onFinishInflate.
     */
    public static FindResultItemDetailView build(Context context) {
        FindResultItemDetailView_ instance = new FindResultItemDetailView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call binds; later calls go straight to the parent's onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The base constructor has inflated the children that onViewChanged looks up.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // This runs after the binding step, so the parent's own onFinishInflate can rely on the
        // bound fields.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier installs this instance's notifier as the library's static current one
        // and returns the old one, and the static register call below adds to whichever notifier
        // is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Putting the previous notifier back keeps later registrations by other views out of this
        // instance's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // The cast is erased, so a child of the wrong class fails at the caller's cast in
        // onViewChanged, not here; an id with no matching view returns null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the inflated tree leaves its field null without an error, while a
        // child of another class throws ClassCastException at its cast.
        busImageView = ((ImageView) hasViews.internalFindViewById(R.id.busImageView));
        busSlopeImageView = ((ImageView) hasViews.internalFindViewById(R.id.busSlopeImageView));
        routeInfoLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.routeInfoLayout));
        desNoView = ((TextView) hasViews.internalFindViewById(R.id.desNoView));
        operateNameView = ((TextView) hasViews.internalFindViewById(R.id.operateNameView));
        routeNameView = ((TextView) hasViews.internalFindViewById(R.id.routeNameView));
        viaView = ((TextView) hasViews.internalFindViewById(R.id.viaView));
        busNoView = ((TextView) hasViews.internalFindViewById(R.id.busNoView));
        delayView = ((TextView) hasViews.internalFindViewById(R.id.delayView));
        delayDetailView = ((TextView) hasViews.internalFindViewById(R.id.delayDetailView));
        startTimeView = ((TimeView) hasViews.internalFindViewById(R.id.startTimeView));
        startBusstopNameView = ((TextView) hasViews.internalFindViewById(R.id.startBusstopNameView));
        endTimeView = ((TimeView) hasViews.internalFindViewById(R.id.endTimeView));
        endBusstopNameView = ((TextView) hasViews.internalFindViewById(R.id.endBusstopNameView));
        transferCountView = ((TextView) hasViews.internalFindViewById(R.id.transferCountView));
        arrowImageView = ((ImageView) hasViews.internalFindViewById(R.id.arrowImageView));
        funTimeView = ((TextView) hasViews.internalFindViewById(R.id.funTimeView));
        funTimeImageView = ((ImageView) hasViews.internalFindViewById(R.id.funTimeImageView));
        fareView = ((TextView) hasViews.internalFindViewById(R.id.fareView));
        fareImageView = ((ImageView) hasViews.internalFindViewById(R.id.fareImageView));
        detailLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.detailLayout));
        transferCountLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.transferCountLayout));
        // With no explicit cast, T is inferred from the type of startGroup, so the type check
        // still happens at the assignment.
        startGroup = hasViews.internalFindViewById(R.id.startGroup);
        endGroup = hasViews.internalFindViewById(R.id.endGroup);
        viaBusNoContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.viaBusNoContainer));
    }

}
