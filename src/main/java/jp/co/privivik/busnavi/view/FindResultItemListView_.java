/*
 * Fills the parent list-item view's fields from its child views when inflation finishes, doing the
 * lookup only once per instance. init_ points this instance's own notifier at itself while the
 * library's static notifier is briefly swapped. onFinishInflate then fires that notifier on its
 * first call, which runs onViewChanged and assigns each field from internalFindViewById. Because a
 * direct constructor call does not reach onFinishInflate, the fields are only filled when build is
 * used or when the framework calls onFinishInflate after XML inflation.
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
 * Subclass that binds the child views of item_list_findresult, which the base constructor
 * inflates, into the parent's fields.
 */
public final class FindResultItemListView_
    extends FindResultItemListView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set before binding so that a second onFinishInflate, from build or from XML inflation,
     * binds nothing again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * A per-instance notifier, holding this view as its listener, so notifyViewChanged binds only
     * this item.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FindResultItemListView_(Context context) {
        super(context);
        // Called after the parent constructor so that the listener is registered before any
        // onFinishInflate can fire the notifier.
        init_();
    }

    /**
     * The base constructor inflates the layout; this calls onFinishInflate so the returned view
     * is also bound.
     */
    public static FindResultItemListView build(Context context) {
        FindResultItemListView_ instance = new FindResultItemListView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Binding happens once; the parent's onFinishInflate still runs on every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The base constructor has inflated the children that onViewChanged looks up by id.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate comes last, after the fields have been assigned on the
        // first call.
        super.onFinishInflate();
    }

    private void init_() {
        // The library's register call is static and targets the current notifier, so this one is
        // swapped in first and its previous value kept.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restoring the saved notifier stops registrations made later elsewhere from landing in
        // this instance's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // findViewById searches this view and its descendants; the unchecked cast defers type
        // errors to the field assignments in onViewChanged.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field depends on its id being present in the inflated layout; a missing id gives
        // null and a child of another class throws ClassCastException at that line.
        busImageView = ((ImageView) hasViews.internalFindViewById(R.id.busImageView));
        busSlopeImageView = ((ImageView) hasViews.internalFindViewById(R.id.busSlopeImageView));
        desNoView = ((TextView) hasViews.internalFindViewById(R.id.desNoView));
        operateNameView = ((TextView) hasViews.internalFindViewById(R.id.operateNameView));
        routeNameView = ((TextView) hasViews.internalFindViewById(R.id.routeNameView));
        viaView = ((TextView) hasViews.internalFindViewById(R.id.viaView));
        busNoView = ((TextView) hasViews.internalFindViewById(R.id.busNoView));
        delayView = ((TextView) hasViews.internalFindViewById(R.id.delayView));
        delayDetailView = ((TextView) hasViews.internalFindViewById(R.id.delayDetailView));
        startTimeView = ((TimeView) hasViews.internalFindViewById(R.id.startTimeView));
        distinationFromHereView = ((TextView) hasViews.internalFindViewById(R.id.distinationFromHereView));
        startBusstopNameView = ((TextView) hasViews.internalFindViewById(R.id.startBusstopNameView));
        endTimeView = ((TimeView) hasViews.internalFindViewById(R.id.endTimeView));
        endBusstopNameView = ((TextView) hasViews.internalFindViewById(R.id.endBusstopNameView));
        transferCountView = ((TextView) hasViews.internalFindViewById(R.id.transferCountView));
        arrowImageView = ((ImageView) hasViews.internalFindViewById(R.id.arrowImageView));
        funTimeView = ((TextView) hasViews.internalFindViewById(R.id.funTimeView));
        funTimeImageView = ((ImageView) hasViews.internalFindViewById(R.id.funTimeImageView));
        fareView = ((TextView) hasViews.internalFindViewById(R.id.fareView));
        detailLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.detailLayout));
        transferCountLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.transferCountLayout));
        announceLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.announceLayout));
        itemListResultTop = ((LinearLayout) hasViews.internalFindViewById(R.id.itemListResultTop));
        transfer = ((LinearLayout) hasViews.internalFindViewById(R.id.transfer));
        itemListResultBottom = ((LinearLayout) hasViews.internalFindViewById(R.id.itemListResultBottom));
        // These two have no explicit cast, so T is taken from the declared types of startGroup and
        // endGroup.
        startGroup = hasViews.internalFindViewById(R.id.startGroup);
        endGroup = hasViews.internalFindViewById(R.id.endGroup);
    }

}
