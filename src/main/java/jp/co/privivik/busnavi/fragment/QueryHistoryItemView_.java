/*
 * Binds the child views of a history list row. The constructor registers the row with its own
 * notifier, and the first onFinishInflate, called by the framework or by build(), fires it so
 * onViewChanged stores the three labels and the two image views.
 */
package jp.co.privivik.busnavi.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.privivik.busnavi.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of QueryHistoryItemView that binds the child views of item_history_list, which the base
 * constructor inflates, once.
 */
public final class QueryHistoryItemView_
  extends QueryHistoryItemView
  implements HasViews, OnViewChangedListener
{

  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public QueryHistoryItemView_(Context context) {
    super(context);
    init_();
  }

  /**
   * A view created in code is not inflated from XML, so the framework never calls onFinishInflate
   * on it. build() calls it here so that the fields get bound.
   */
  public static QueryHistoryItemView build(Context context) {
    QueryHistoryItemView_ instance = new QueryHistoryItemView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    // The base constructor has inflated the layout; the flag makes a second onFinishInflate call
    // bind nothing again.
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The swap sends the registration below to this row's notifier, and the restore leaves
    // whichever notifier was current before unchanged.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Searches only this row's own view hierarchy.
    return this.findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    startToEndLabel = ((TextView) hasViews.internalFindViewById(R.id.startToEndLabel));
    conditionLabel = ((TextView) hasViews.internalFindViewById(R.id.conditionLabel));
    searchedTimeLabel = ((TextView) hasViews.internalFindViewById(R.id.searchedTimeLabel));
    favoriteButton = ((ImageView) hasViews.internalFindViewById(R.id.favoriteButton));
    removeButton = ((ImageView) hasViews.internalFindViewById(R.id.removeButton));
  }

}
