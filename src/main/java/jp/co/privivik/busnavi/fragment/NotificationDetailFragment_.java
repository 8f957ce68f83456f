/*
 * Fills in NotificationDetailFragment at runtime. onCreate reads the "oshirase" argument into the
 * oshirase field and registers the fragment with its own view notifier. onCreateView supplies the
 * fragment_notification_detail layout when the base class returns none, and onViewCreated fires
 * that notifier so onViewChanged binds the six widgets and wires the URL button. onDestroyView
 * releases the view and those widgets, which stay null until the next onCreateView and
 * onViewCreated. builder() creates the fragment with an Oshirase in its arguments bundle.
 */
package jp.co.privivik.busnavi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.webapi.Oshirase;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationDetailFragment_
  extends NotificationDetailFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Bundle key shared by the builder's oshirase() setter and injectFragmentArguments_, so both
   * sides must use this same string.
   */
  public final static String OSHIRASE_ARG = "oshirase";
  private View contentView_;
  /**
   * Notifier private to this instance. onCreate makes it the library's current notifier while
   * init_ registers, so notifyViewChanged reaches only this fragment's onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current, so it can be put back once init_ and
    // the base onCreate have run.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so the base class already sees oshirase filled from the
    // arguments.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends android.view.View> T internalFindViewById(int id) {
    // This is null before onCreateView and after onDestroyView, so every lookup made then yields
    // null.
    View view = contentView_;
    if (view == null) {
      return null;
    } else {
      return ((T) view.findViewById(id));
    }
  }

  @Override
  public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // attachToRoot is false because the fragment framework adds the returned view to the
      // container itself.
      contentView_ = inflater.inflate(R.layout.fragment_notification_detail, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    notificationType = null;
    notificationArea = null;
    notificationTitle = null;
    notificationBody = null;
    notificationSentAt = null;
    notificationUrl = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
  }

  @Override
  public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Children can only be found once the view exists, so binding is triggered here rather than in
    // onCreate.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static NotificationDetailFragment_.FragmentBuilder_ builder() {
    return new NotificationDetailFragment_.FragmentBuilder_();
  }

  @Override
  @SuppressWarnings(value = { "unchecked" })
  public <T extends Object> T getBean(Class<T> clazz) {
    // Returns null for a class that was never stored with putBean.
    return ((T) beans_.get(clazz));
  }

  @Override
  public <T extends Object> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    notificationType = ((TextView) hasViews.internalFindViewById(R.id.notificationType));
    notificationArea = ((TextView) hasViews.internalFindViewById(R.id.notificationArea));
    notificationTitle = ((TextView) hasViews.internalFindViewById(R.id.notificationTitle));
    notificationBody = ((TextView) hasViews.internalFindViewById(R.id.notificationBody));
    notificationSentAt = ((TextView) hasViews.internalFindViewById(R.id.notificationSentAt));
    notificationUrl = ((Button) hasViews.internalFindViewById(R.id.notificationUrl));
    // This is null when the layout has no R.id.notificationUrl, and then no click handler is set.
    if (notificationUrl!= null) {
      notificationUrl.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          notificationUrl();
        }

      }
      );
    }
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // This is null when the fragment was made without builder() or setArguments, and oshirase then
    // keeps the base class's value.
    if (args_!= null) {
      if (args_.containsKey(OSHIRASE_ARG)) {
        // A key stored with a null Oshirase sets the field to null, and a value of another type
        // fails this cast.
        oshirase = ((Oshirase) args_.getSerializable(OSHIRASE_ARG));
      }
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<NotificationDetailFragment_.FragmentBuilder_, NotificationDetailFragment >
  {


    @Override
    public NotificationDetailFragment build() {
      NotificationDetailFragment_ fragment_ = new NotificationDetailFragment_();
      // args is the builder's bundle filled by setters such as oshirase(), so call them before
      // build().
      fragment_.setArguments(args);
      return fragment_;
    }

    public NotificationDetailFragment_.FragmentBuilder_ oshirase(Oshirase oshirase) {
      args.putSerializable(OSHIRASE_ARG, oshirase);
      return this;
    }

  }

}
